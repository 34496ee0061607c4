package com.elvodex.ads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.MotionEvent;

import com.elvodex.livewallpaper.deep_space.lite.Prefs;
import com.elvodex.livewallpaper.deep_space.lite.R;
import com.elvodex.livewallpaper.deep_space.lite.ResourceManager;
import com.elvodex.livewallpaper.deep_space.lite.SceneRenderer;
import com.elvodex.livewallpaper.tools.FlurryUtils;

import javax.microedition.khronos.opengles.GL10;

/**
 * The lite build's own upsell banner: a strip at the top of the screen inviting the user to the
 * full version. It shows only while the app is lite and not in the preview; pressing it opens the
 * full version's store page.
 */
public class AdManager {

	private static final int BANNER_WIDTH = 512;
	private static final int BANNER_HEIGHT = 64;
	private static final int BANNER_COLOR = 0xFF1A3A7A;
	private static final int BORDER_COLOR = 0xFF5A7AC0;
	private static final int BORDER_WIDTH = 2;

	private Context context;
	private volatile TextureHolder textureHolder;
	private volatile boolean isPreview = false;
	private volatile boolean showBanner;
	private volatile boolean textureNeeded = true;
	private int left = 0;
	private int top = 0;

	public AdManager(Context context, ResourceManager rm) {
		this.context = context;
		showBanner = computeShowBanner();
	}

	public void setIsPreview(boolean isPreview) {
		this.isPreview = isPreview;
		showBanner = computeShowBanner();
	}

	/**
	 * Called on the GL thread when a new surface (and GL context) is made; the banner texture is
	 * made again at the next draw.
	 */
	public void onSurfaceCreated() {
		textureNeeded = true;
	}

	/**
	 * Places the banner's top-left corner, in touch coordinates.
	 */
	public void resetPosition(int x, int y) {
		left = x;
		top = y;
		final TextureHolder holder = textureHolder;
		if (holder != null && holder.getSprite() != null) {
			holder.getSprite().setLeft(x);
			holder.getSprite().setTop(y);
		}
	}

	public void update(float offset) {
		final TextureHolder holder = textureHolder;
		if (holder != null && holder.getSprite() != null) {
			holder.getSprite().update(offset);
		}
	}

	public void draw(GL10 gl) {
		if (!showBanner) return;
		if (textureNeeded) {
			// A fresh holder, so no texture name from a lost GL context is deleted.
			final TextureHolder holder = new TextureHolder(context);
			final Bitmap bitmap = createBannerBitmap();
			holder.createTexture(gl, bitmap);
			bitmap.recycle();
			textureHolder = holder;
			resetPosition(left, top);
			textureNeeded = false;
		}
		SceneRenderer.switchToOrtho(gl);
		SceneRenderer.prepareBlending(gl);
		// Bitmaps are uploaded with premultiplied alpha.
		SceneRenderer.setToAlternateBlendFunc(gl);
		textureHolder.draw(gl);
		SceneRenderer.setToInitialBlendFunc(gl);
		SceneRenderer.disableBlending(gl);
		SceneRenderer.switchBackToFrustum(gl);
	}

	/**
	 * Returns true when the banner shows and the press falls inside it; the full version's store
	 * page is then opened.
	 */
	public boolean handleTouch(MotionEvent event) {
		final TextureHolder holder = textureHolder;
		if (!showBanner || holder == null || holder.getSprite() == null) return false;
		if (!holder.getSprite().isWithinBounds(event.getX(), event.getY())) return false;

		FlurryUtils.logEvent("upsell_banner_pressed");
		final Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(context.getString(R.string.sku_market_prefix) + Prefs.PRO_PACKAGE_NAME));
		// The context is the wallpaper service, not an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return true;
	}

	public void onPreferenceChanged(String key) {
		showBanner = computeShowBanner();
	}

	private boolean computeShowBanner() {
		return Prefs.isLite(context) && !isPreview;
	}

	/**
	 * The upsell_message string in white bold text, centred on a solid banner with a lighter
	 * border.
	 */
	private Bitmap createBannerBitmap() {
		final Bitmap bitmap = Bitmap.createBitmap(BANNER_WIDTH, BANNER_HEIGHT, Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(BORDER_COLOR);
		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(BANNER_COLOR);
		canvas.drawRect(BORDER_WIDTH, BORDER_WIDTH, BANNER_WIDTH - BORDER_WIDTH,
				BANNER_HEIGHT - BORDER_WIDTH, paint);

		final String message = context.getString(R.string.upsell_message);
		paint.setColor(0xFFFFFFFF);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(BANNER_HEIGHT * 0.5f);
		// Shrink the text to fit the banner's width less a margin on each side.
		final float maxTextWidth = BANNER_WIDTH - 8 * BORDER_WIDTH;
		final float textWidth = paint.measureText(message);
		if (textWidth > maxTextWidth) {
			paint.setTextSize(paint.getTextSize() * maxTextWidth / textWidth);
		}
		final float baseline = BANNER_HEIGHT / 2f - (paint.ascent() + paint.descent()) / 2f;
		canvas.drawText(message, BANNER_WIDTH / 2f, baseline, paint);
		return bitmap;
	}
}
