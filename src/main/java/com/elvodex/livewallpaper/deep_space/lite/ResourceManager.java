/*
 * Measures the display and loads, rescales and frees bitmaps, keeping its results in static
 * fields. Constructing an instance stores the Resources statically and runs setDimensions, which
 * fills in the screen sizes, density, orientation and scaleDownTo. The static loaders read those
 * fields, so an instance must exist before loadBitmap, getBitmapSize or loadBitmaps are called.
 * loadBitmap decodes a resource and can shrink or grow it through createSmallerBitmap by
 * scaleDownTo, so the 1900x1280 base background matches the display's largest dimension.
 */
package com.elvodex.livewallpaper.deep_space.lite;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class ResourceManager {

    // Constants //////////////////////////////////////////////////////////////////////////////////

    // UI
    public static final float BASE_BG_WIDTH = 1900f;
    /**
     * The base background size; setDimensions multiplies both values by scaleDownTo to fill
     * SCALED_BG_WIDTH and SCALED_BG_HEIGHT.
     */
    public static final float BASE_BG_HEIGHT = 1280f;
    /**
     * Zero until a ResourceManager has been constructed.
     */
    public static float SCALED_BG_WIDTH;
    public static float SCALED_BG_HEIGHT;

    // Debugging
    private static final String LOGTAG = Prefs.createLogtag("ResourceManager");

    // Bitmaps
    public static final Bitmap.Config BITMAP_CONFIG_LOW = Bitmap.Config.ARGB_4444;
    /**
     * ARGB_4444 and RGB_565 use 2 bytes per pixel, against 4 for ARGB_8888, and RGB_565 keeps no
     * alpha.
     */
    public static final Bitmap.Config BITMAP_CONFIG_DEFAULT = Bitmap.Config.ARGB_8888;
    public static final Bitmap.Config FAST_BITMAP_CONFIG = Bitmap.Config.RGB_565;

    // Runtime variables //////////////////////////////////////////////////////////////////////////

    public static int screenWidth;
    /**
     * These fields are static, so all callers share the last measurement; each new instance or
     * setDimensions call overwrites them.
     */
    public static int screenHeight;
    public static int minDimension;
    public static int maxDimension;
    public static int smallestScreenWidth;
    public static int smallestScreenHeight;
    public static int largestScreenWidth;
    public static int largestScreenHeight;
    public static float scale;
    public static int densityDpi;
    public static int orientation;
    /**
     * maxDimension divided by BASE_BG_HEIGHT; loadBitmap uses it as the base resize factor.
     */
    public static float scaleDownTo;
    public boolean bitmapsLoaded = false;

    /////////////////////////////////////////////////////////////////////////////////////////////

    private Context context;
    /**
     * Static but assigned from each instance's context in the constructor; the static decoders
     * read it, so it must be set before they run.
     */
    private static Resources resources;

    /////////////////////////////////////////////////////////////////////////////////////////////

    public ResourceManager(final Context context) {
        this.context = context;
        this.resources = context.getResources();
        bitmapsLoaded = false;
        // Measuring during construction means the static size fields are filled as soon as an
        // instance exists.
        setDimensions();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////

    public static boolean isPortrait() {
        // Anything but landscape and square, including 0 (undefined), counts as portrait.
        return orientation != Configuration.ORIENTATION_LANDSCAPE && orientation != Configuration.ORIENTATION_SQUARE;
    }

    public static boolean isTablet() {
        // Compares pixels, not dp, so a 1080x1920 screen passes both this check and isXoom.
        if (screenWidth >= 600 && screenHeight >= 600) return true;
        else                                           return false;
    }

    public static boolean isXoom() {
        if (screenWidth >= 800 && screenHeight >= 800) return true;
        else                                           return false;
    }

    ////////////////////////////////

    public static BitmapFactory.Options getBitmapDimensions(final Context context, final int resId) {
        final BitmapFactory.Options bmd =  new BitmapFactory.Options();
        // With inJustDecodeBounds only the out fields such as outWidth and outHeight are filled;
        // no pixels are allocated and the decode returns null.
        bmd.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, bmd);
        return bmd;
    }

    public static BitmapFactory.Options getBitmapDimensions(final String filepath) {
        final BitmapFactory.Options bmd =  new BitmapFactory.Options();
        bmd.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filepath, bmd);
        return bmd;
    }

    public static String getResourceName(final int resourceId) {
    	// Returns only the entry name, without the package or type prefix.
    	return CustomApplication.getContext().getResources().getResourceEntryName(resourceId);
    }

    ////////////////////////////////

    public void loadResources() {
    	// Sets the flag only; nothing is decoded here.
    	bitmapsLoaded = true;
    }

    public static Bitmap loadBitmap(final int resourceId, final Bitmap.Config config,
    								 final boolean scaleDown, final float factor) throws OutOfMemoryError {
    	Bitmap retBitmap = null;
    	BitmapFactory.Options options = new BitmapFactory.Options();
    	options.inPreferredConfig = config;
    	options.inDither=false;                     //Disable Dithering mode
        // Pre-scaling is off when scaleDown is set, so the decode keeps the resource's stored
        // pixel size, which createSmallerBitmap then rescales; otherwise the platform's density
        // scaling applies.
        if (scaleDown) options.inScaled = false;    //Disable Pre-scaling
        else           options.inScaled = true;
        retBitmap = BitmapFactory.decodeResource(resources, resourceId, options);
       	if (scaleDown) {
            // A factor of 0 means no extra factor. With scaleDownTo 1.5, factor 0.5 resizes by
            // 0.75, while factor 0 resizes by 1.5.
            final float scale = (factor != 0) ? scaleDownTo * factor : scaleDownTo;
            retBitmap = createSmallerBitmap(retBitmap, resourceId, scale, config);
       	}
        return retBitmap;
    }

    /**
     * Sizes the output from the resource's stored bounds times scale, then draws the decoded
     * bitmap centred and stretched by the output-to-decoded ratio, so it fills the output even if
     * the decode was density-scaled. For example, a 1900x1280 resource at scale 0.75 yields
     * 1425x960. The input bitmap is recycled and must not be used afterwards.
     */
    public static Bitmap createSmallerBitmap(final Bitmap bitmap, final int resourceId, final float scale, final Bitmap.Config config) {
       	final int[] size = getBitmapSize(resourceId);
        // The cast truncates, so 1900 * 0.333 gives 632 rather than 632.7.
        final int newWidth = (int)(size[0] * scale);
        final int newHeight = (int)(size[1] * scale);
        final Bitmap outputBm = Bitmap.createBitmap(newWidth, newHeight, config);
        final float ratioX = newWidth / (float) bitmap.getWidth();
        final float ratioY = newHeight / (float) bitmap.getHeight();
        final float middleX = newWidth / 2.0f;
        final float middleY = newHeight / 2.0f;
        final Matrix scaleMatrix = new Matrix();
        // Scaling about the output centre, while the source is drawn centred on that point, keeps
        // the image centred as it is resized.
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);
        final Canvas canvas = new Canvas(outputBm);
        canvas.setMatrix(scaleMatrix);
        // FILTER_BITMAP_FLAG turns on bilinear sampling while the matrix resizes the bitmap.
        canvas.drawBitmap(bitmap, middleX - bitmap.getWidth() / 2, middleY - bitmap.getHeight() / 2, new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        bitmap.recycle();
        System.gc();    // Recycle memory
        return outputBm;
    }

    public static int[] getBitmapSize(final int resourceId) {
    	int[] size = new int[2];
    	BitmapFactory.Options options = new BitmapFactory.Options();
    	options.inJustDecodeBounds=true;   //Disable Bitmap creation
    	// Disabling scaling reports the resource's stored size rather than a density-adjusted one,
    	// which matches what loadBitmap decodes when scaleDown is set.
    	options.inScaled = false;
    	BitmapFactory.decodeResource(resources, resourceId, options);
    	size[0] = options.outWidth;
    	size[1] = options.outHeight;
    	return size;
    }

    private static Bitmap[] loadBitmaps(final int resourceId, final Bitmap.Config config,
                                        final boolean scaleDown, final float factor) throws OutOfMemoryError {
    	// resourceId names an array resource of drawables, and each entry is loaded with the same
    	// config and resize settings; getResourceId yields -1 for an entry that is not a resource
    	// reference.
    	final TypedArray bmpArray = resources.obtainTypedArray(resourceId);
    	final Bitmap[] outputBm = new Bitmap[bmpArray.length()];
    	for (int i = 0; i < bmpArray.length(); i++) {
    		outputBm[i] = loadBitmap(bmpArray.getResourceId(i, -1), config, scaleDown, factor);
    	}
        return outputBm;
    }

    public static void unloadBitmaps(final Bitmap[] bitmaps) {
        // Recycles each element but leaves the references in the array; unloadBitmap skips null
        // entries.
        for (int i=0; i < bitmaps.length; i++) unloadBitmap(bitmaps[i]);
    }

    public static Bitmap unloadBitmap(final Bitmap bitmap) {
        if (bitmap != null) bitmap.recycle();
        return null;	// Return null, assign to bitmap
    }

    public void unloadResources() {
        // Only clears the flag and requests a collection; bitmaps have to be recycled separately
        // through unloadBitmap or unloadBitmaps.
        bitmapsLoaded = false;
        System.gc();    // Recycle memory
    }

    //////////////////////////////////////////////////////////////////////////////////////////////

    public void setDimensions() {
        // calculateMinMaxValues must run first, because scaleDownTo is derived from maxDimension.
        // For example, maxDimension 1920 gives scaleDownTo 1920/1280 = 1.5 and a scaled background
        // of 2850x1920.
        final WindowManager wm = (WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        calculateMinMaxValues(display);
        scale = resources.getDisplayMetrics().density;
        densityDpi = resources.getDisplayMetrics().densityDpi;
        // Read only here, so isPortrait reflects a later rotation only after setDimensions runs
        // again.
        orientation = resources.getConfiguration().orientation;
        ResourceManager.scaleDownTo = maxDimension / BASE_BG_HEIGHT;
        ResourceManager.SCALED_BG_WIDTH = BASE_BG_WIDTH * scaleDownTo;
        ResourceManager.SCALED_BG_HEIGHT = BASE_BG_HEIGHT * scaleDownTo;
    }

    private static void calculateMinMaxValues(final Display display) {
        // From API 13, tries the hidden getRawWidth and getRawHeight through reflection, then
        // getSize, then DisplayMetrics; any exception moves on to the next source.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            try {
                final Method getRawWidthHiddenMethod = Display.class.getMethod("getRawWidth");
                final Method getRawHeightHiddenMethod = Display.class.getMethod("getRawHeight");
                final int hiddenRawWidth = (Integer)getRawWidthHiddenMethod.invoke(display);
                final int hiddenRawHeight = (Integer)getRawHeightHiddenMethod.invoke(display);
                screenWidth = hiddenRawWidth;
                screenHeight = hiddenRawHeight;
            } catch (final Exception hiddenError) {
                try {
                    final Point size = new Point();
                    final Method getSizeMethod = display.getClass().getMethod("getSize", Point.class);
                    getSizeMethod.invoke(display, size);
                    screenWidth = size.x;
                    screenHeight = size.y;
                } catch (Exception e) {
                    screenWidth = resources.getDisplayMetrics().widthPixels;
                    screenHeight = resources.getDisplayMetrics().heightPixels;
                }
            }
        } else {
            screenWidth = resources.getDisplayMetrics().widthPixels;
            screenHeight = resources.getDisplayMetrics().heightPixels;
        }
        // From API 16, getCurrentSizeRange supplies the smallest and largest sizes the display
        // reports. Otherwise, or if reflection fails, both ranges fall back to the single size
        // measured above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            try {
                final Point smallestSize = new Point();
                final Point largestSize = new Point();
                final Method getCurrentSizeRangeMethod = display.getClass().getMethod("getCurrentSizeRange", Point.class, Point.class);
                getCurrentSizeRangeMethod.invoke(display, smallestSize, largestSize);
                smallestScreenWidth = smallestSize.x;
                smallestScreenHeight = smallestSize.y;
                largestScreenWidth = largestSize.x;
                largestScreenHeight = largestSize.y;
            } catch (final Exception hiddenError1) {
                smallestScreenWidth = screenWidth;
                smallestScreenHeight = screenHeight;
                largestScreenWidth = screenWidth;
                largestScreenHeight = screenHeight;
            }
        } else {
            smallestScreenWidth = screenWidth;
            smallestScreenHeight = screenHeight;
            largestScreenWidth = screenWidth;
            largestScreenHeight = screenHeight;
        }
        // screenWidth and screenHeight are overwritten with DisplayMetrics here, so the raw or
        // getSize values above only feed the fallback ranges. The min and max dimensions come from
        // those ranges: a smallest size of 1080x1008 and a largest of 1920x1848 give minDimension
        // 1008 and maxDimension 1920.
        screenWidth = resources.getDisplayMetrics().widthPixels;
        screenHeight = resources.getDisplayMetrics().heightPixels;
        maxDimension = Math.max(largestScreenWidth, largestScreenHeight);
        minDimension = Math.min(smallestScreenWidth, smallestScreenHeight);
    }
}
