/*
 * Shows the NOOK start layout with three buttons: one starts the intent that
 * LaunchActivity.getLwPickerOrPreviewIntent returns, one opens the Prefs activity for this
 * wallpaper, and one closes the screen. The analytics session runs from onStart to onStop, as in
 * the settings screen.
 */
package com.elvodex.livewallpaper.nook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elvodex.livewallpaper.deep_space.lite.LaunchActivity;
import com.elvodex.livewallpaper.deep_space.lite.Prefs;
import com.elvodex.livewallpaper.deep_space.lite.R;
import com.elvodex.livewallpaper.tools.FlurryUtils;

/**
 * NOOK start screen: explains the wallpaper and opens the wallpaper menu or this wallpaper's
 * settings.
 */
public class NookMain extends Activity {

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.nook_main);

		findViewById(R.id.nook_main_open_wallpaper_menu_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// NookMain.this is passed because this, inside the anonymous listener, is the
				// listener and not a Context.
				startActivity(LaunchActivity.getLwPickerOrPreviewIntent(NookMain.this));
			}
		});

		findViewById(R.id.nook_main_open_this_lw_settings_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(NookMain.this, Prefs.class));
			}
		});

		findViewById(R.id.nook_main_close_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Ended in onStop, so the session covers only the time the screen is started.
		FlurryUtils.onStartSession(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryUtils.onEndSession(this);
	}
}
