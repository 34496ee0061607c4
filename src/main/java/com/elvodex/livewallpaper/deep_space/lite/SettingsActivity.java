/*
 * Shows the settings layout and wires its three buttons: one opens the full version's store page,
 * one opens the link to more live wallpapers, and one closes the screen. Both links go through
 * openUrl as ACTION_VIEW intents, and the analytics session runs from onStart to onStop.
 */
package com.elvodex.livewallpaper.deep_space.lite;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.elvodex.livewallpaper.tools.FlurryUtils;

/**
 * Settings screen for lite users: links to the full version and to more live wallpapers.
 */
public class SettingsActivity extends Activity {

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.settings_activity_layout);

		findViewById(R.id.button_full_version).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Same store link as the upsell banner
				FlurryUtils.logEvent("upgrade_pressed");
				openUrl(getString(R.string.sku_market_prefix) + Prefs.PRO_PACKAGE_NAME);
			}
		});

		findViewById(R.id.button_more_wallpapers).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FlurryUtils.logEvent("get_more_live_wallpapers_pressed");
				openUrl(getString(R.string.get_more_live_wallpapers_url));
			}
		});

		findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Started from an activity, so the intent needs no FLAG_ACTIVITY_NEW_TASK, unlike the banner's
	 * service context.
	 */
	private void openUrl(String url) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with onEndSession in onStop, so each visible period is one session.
		FlurryUtils.onStartSession(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryUtils.onEndSession(this);
	}
}
