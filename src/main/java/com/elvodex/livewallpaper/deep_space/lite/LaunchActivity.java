/*
 * Entry activity that sends the user on to set this live wallpaper and then closes. When
 * Prefs.isBnSku is true it starts NookMain instead. Otherwise, Jelly Bean and later open the
 * system preview for CustomWallpaperService, while older versions show a Toast naming the
 * wallpaper and open the general chooser. A launch that throws clears okToFinish and shows an
 * error dialog, whose Ok button or cancel then ends the activity; otherwise onActivityResult
 * finishes once the picker returns. onStart and onStop bracket a FlurryUtils session.
 */
package com.elvodex.livewallpaper.deep_space.lite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.widget.Toast;

import com.elvodex.livewallpaper.nook.NookMain;
import com.elvodex.livewallpaper.tools.FlurryUtils;

public class LaunchActivity extends Activity {
	
    private static final String MY_ACTION_CHANGE_LIVE_WALLPAPER = "android.service.wallpaper.CHANGE_LIVE_WALLPAPER";
	private static final String MY_EXTRA_LIVE_WALLPAPER_COMPONENT = "android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT";
	
	/**
	 * The wallpaper service named in the preview intent, both in onCreate and in
	 * getLwPickerOrPreviewIntent.
	 */
	private static final Class MAIN_LW_CLASS = CustomWallpaperService.class;
	
    /**
     * Matches the code onActivityResult checks, so only the picker's result finishes this
     * activity.
     */
    private int REQUEST_CODE = 1;
	
	/**
	 * Cleared when a launch fails, so onActivityResult leaves the error dialog up; its Ok button
	 * or cancelling the dialog finishes instead.
	 */
	private boolean okToFinish = true;

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        if (Prefs.isBnSku(this)) {
        	// NOOK SKU: start the NOOK screen instead of the live wallpaper picker
        	Intent in = new Intent(this, NookMain.class);
    		startActivity(in);
            // Finishing right away keeps this activity off the back stack behind NookMain.
            finish();
        } else{
        	// All other Android SKUs go here...
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			    // Show the native live wallpaper preview for this wallpaper;
			    // if that fails, show an error dialog.
			    try {
			        ComponentName baseLiveWallpaperComponentName = 
			        		new ComponentName(this, MAIN_LW_CLASS);
			        
			        Intent intent = new Intent();
			        intent.setAction(MY_ACTION_CHANGE_LIVE_WALLPAPER);
			        intent.putExtra(MY_EXTRA_LIVE_WALLPAPER_COMPONENT,
			        		baseLiveWallpaperComponentName);
			        
			        // Waits for a result instead of finishing now; onActivityResult closes the
			        // activity when the preview returns.
			        startActivityForResult(intent, REQUEST_CODE);
			            
			    } catch(Exception e) {
			    	okToFinish = false;
			    	printErrorAlert();
			    }
			} else {
				// This simple message displays to tell you which wallpaper to select:

				String appName = getResources().getString(R.string.service_name);
				
		        final Spanned toastMessage = Html.fromHtml("<br/><br/><big><big>You are now in the <b>Live Wallpaper Menu</b>.<br/><br/><br/>" +
		        		"Choose <i>\"" + appName + "\"</i> to start the live wallpaper.</big></big><br/><br/>");
		        final Toast toast = Toast.makeText(getApplicationContext(), toastMessage, Toast.LENGTH_LONG);
		        // Shown at the bottom, offset 5 pixels on x and y, before the chooser opens over
		        // it.
		        toast.setGravity(Gravity.BOTTOM, 5, 5);
		        toast.show();
		        
		        // Older versions can only open the general live wallpaper chooser.
		        try {
			        Intent intent = new Intent();
			        intent.setAction("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
			        startActivityForResult(intent, REQUEST_CODE);
			        
				} catch (Exception e) {
					okToFinish = false;
					// Otherwise the toast would keep telling the user to pick the wallpaper while
					// the error dialog is up.
					toast.cancel();
			    	printErrorAlert();
				}
			}
        }
    }
    
    /**
     * Builds the intent onCreate starts, the preview on Jelly Bean and later and the general
     * chooser before that, without launching it, so another screen can start it itself.
     */
    public static Intent getLwPickerOrPreviewIntent(Context context) {
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ComponentName baseLiveWallpaperComponentName = 
            		new ComponentName(context, MAIN_LW_CLASS); 
            
            intent.setAction(MY_ACTION_CHANGE_LIVE_WALLPAPER);
            intent.putExtra(MY_EXTRA_LIVE_WALLPAPER_COMPONENT,
                    baseLiveWallpaperComponentName);
        } else {
        	intent.setAction("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
        }
        return intent;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Results for other request codes pass through without finishing.
    	if(requestCode == REQUEST_CODE) {
    		if(okToFinish) {
    			finish();
    		}
    	}
    }

	private void printErrorAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Problem Loading Live Wallpaper");
		builder.setMessage(
				"Your device might not support live wallpapers."
						+ " Check to see if your device supports live wallpapers by doing the following:\n\n" 
						+ "Home > Menu > Wallpaper > Live Wallpapers\n"
						);
		// Cancelable, so back dismisses the dialog; the cancel listener then finishes the
		// activity, as Ok does.
		builder.setCancelable(true);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				LaunchActivity.this.finish();
			}
		});
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				LaunchActivity.this.finish();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	protected void onStart() {
	    super.onStart();
	    // Start Flurry
        FlurryUtils.onStartSession( this );
	}
	
	@Override
	protected void onStop() {
	  super.onStop();
	  FlurryUtils.onEndSession( this );
	}
}
