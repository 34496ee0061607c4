/*
 * Builds each activity under Robolectric and checks where its buttons and preferences lead: the
 * upsell screen, the launch activity that asks for the live wallpaper preview, the Nook screen and
 * the full-version settings. Intents the app starts are read back one at a time from the shadow
 * application. Analytics events are read from the list FlurryAgent keeps in memory.
 */
package com.elvodex.livewallpaper.deep_space.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.elvodex.billing.Consts;
import com.elvodex.billing.InAppUtils;
import com.elvodex.livewallpaper.nook.NookMain;
import com.flurry.android.FlurryAgent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * Store page of the full version, built from the package name that Prefs declares.
	 */
	private static final String STORE_PAGE = "market://details?id=" + Prefs.PRO_PACKAGE_NAME;
	private static final String MORE_URL = "market://search?q=pub:Elvodex";

	/**
	 * Takes the oldest started intent not yet read, or null when there is none; each call consumes
	 * one.
	 */
	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Clicks the view with the given id and returns the next unread started intent. That intent
	 * belongs to the click only if earlier intents were already read.
	 */
	private static Intent press(Activity activity, int button) {
		activity.findViewById(button).performClick();
		return nextStarted();
	}

	/**
	 * The last event FlurryAgent recorded; this fails with an index error if nothing has been
	 * logged yet.
	 */
	private static FlurryAgent.Event lastEvent() {
		return FlurryAgent.events.get(FlurryAgent.events.size() - 1);
	}

	@Test
	public void theUpsellScreenLinksToTheFullVersionAndMoreWallpapers() {
		Activity upsell = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals(STORE_PAGE, press(upsell, R.id.button_full_version).getDataString());
		Intent more = press(upsell, R.id.button_more_wallpapers);
		assertEquals(Intent.ACTION_VIEW, more.getAction());
		assertEquals(MORE_URL, more.getDataString());
		// The close button starts nothing, so only finishing is checked.
		press(upsell, R.id.button_close);
		assertTrue(upsell.isFinishing());
	}

	@Test
	public void launchAsksForThePreviewOfThisWallpaperAndFinishesOnItsResult() {
		Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		Intent preview = nextStarted();
		assertEquals("android.service.wallpaper.CHANGE_LIVE_WALLPAPER", preview.getAction());
		assertEquals(new ComponentName(launch, CustomWallpaperService.class),
				preview.getParcelableExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT"));
		assertFalse(launch.isFinishing());
		// A canceled result is enough to finish, so the activity does not wait for a successful
		// preview.
		shadowOf(launch).receiveResult(preview, Activity.RESULT_CANCELED, null);
		assertTrue(launch.isFinishing());
	}

	@Test
	public void launchShowsItsErrorDialogWhenNothingHandlesThePreview() {
		// With activity checking on, starting an intent that no activity resolves throws, which
		// makes the preview request fail.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Problem Loading Live Wallpaper", shadowOf(dialog).getTitle().toString());
		assertFalse(launch.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dialog's button handler is posted to the main looper, so the looper must run before
		// the finish becomes visible.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(launch.isFinishing());
	}

	@Test
	public void theNookScreenOpensThePickerAndTheSettings() {
		Activity nook = Robolectric.buildActivity(NookMain.class).setup().get();
		// The open-wallpaper button must start the same action that LaunchActivity builds for the
		// picker or preview.
		assertEquals(LaunchActivity.getLwPickerOrPreviewIntent(nook).getAction(),
				press(nook, R.id.nook_main_open_wallpaper_menu_button).getAction());
		assertEquals(Prefs.class.getName(), press(nook, R.id.nook_main_open_this_lw_settings_button).getComponent().getClassName());
		press(nook, R.id.nook_main_close_button);
		assertTrue(nook.isFinishing());
	}

	@Test
	public void theFullVersionSettingsScreenLogsChangesAndOpensMoreWallpapers() {
		// Records the upgrade so that Prefs shows its screen instead of redirecting to the upsell.
		InAppUtils.updateAzInAppPrefs(RuntimeEnvironment.getApplication(), Consts.INAPP_ITEM_UPGRADE);
		Prefs prefs = Robolectric.buildActivity(Prefs.class).setup().get();
		assertFalse(prefs.isFinishing());
		assertEquals("Deep Space Settings", prefs.getTitle().toString());
		for (String key : new String[] { "orbital_path_type", "moon_amount", "ring_amount", "star_amount",
				"star_color", "galaxy_tilt", "enable_high_quality", "dynamic_moons_and_rings" }) {
			assertNotNull(key, prefs.findPreference(key));
		}

		// Changing the stored value alone makes the screen log an event: value 2 is logged as
		// Colored, and upgrade_pro is YES because of the recorded upgrade.
		PreferenceManager.getDefaultSharedPreferences(prefs).edit().putString("orbital_path_type", "2").commit();
		assertEquals("orbital_path_type", lastEvent().name);
		assertEquals("Colored", lastEvent().parameters.get("value"));
		assertEquals("YES", lastEvent().parameters.get("upgrade_pro"));

		// The box is stored as checked before the click, and the event the click logs is expected
		// to carry enabled.
		PreferenceManager.getDefaultSharedPreferences(prefs).edit().putBoolean("enable_high_quality", true).commit();
		prefs.findPreference("enable_high_quality").performClick(prefs.getPreferenceScreen());
		assertEquals("high_quality", lastEvent().name);
		assertEquals("enabled", lastEvent().parameters.get("value"));

		Preference more = prefs.findPreference("get_more_live_wallpapers_button");
		// This preference opens the publisher search in the store and logs its own event.
		more.performClick(prefs.getPreferenceScreen());
		assertEquals(MORE_URL, nextStarted().getDataString());
		List<FlurryAgent.Event> events = FlurryAgent.events;
		assertEquals("get_more_live_wallpapers_pressed", events.get(events.size() - 1).name);
	}
}
