/*
 * Checks the gate between the lite and full feature sets by what the Prefs getters return. The
 * @Before hook stores full-version settings, and each test then writes a purchase record for the
 * upgrade item through InAppUtils. With no PURCHASED record, the getters return fixed lite values
 * and opening Prefs sends the user to SettingsActivity. A later REFUNDED or CANCELED record brings
 * the lite values back. The last test alters the record's check value and expects verification to
 * fail.
 */
package com.elvodex.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;

import com.elvodex.livewallpaper.deep_space.lite.Prefs;
import com.elvodex.livewallpaper.deep_space.lite.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LiteGateTest {

	/**
	 * Key under which the purchase record keeps its check value for the upgrade item; the test
	 * reads and rewrites this value directly.
	 */
	private static final String CHECK_KEY = "check_com.elvodex.livewallpaper.deep_space." + Consts.INAPP_ITEM_UPGRADE;

	private Application app;

	@Before
	public void storeFullVersionSettings() {
		app = RuntimeEnvironment.getApplication();
		// Every stored value differs from the lite result asserted later, so each assertion shows
		// whether its getter read the store or fell back to lite. commit() writes synchronously,
		// so the values are in place before any test runs.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("orbital_path_type", "2").putString("moon_amount", "5").putString("ring_amount", "3")
				.putString("star_amount", "150").putString("star_color", "8").putString("galaxy_tilt", "15")
				.putBoolean("enable_high_quality", true).putBoolean("dynamic_moons_and_rings", false).commit();
	}

	private void purchase(Consts.PurchaseState state) {
		// Writes a record for the upgrade item with the given state; no assertion depends on the
		// remaining fixed arguments.
		InAppUtils.updateInAppPrefs(app, state, Consts.INAPP_ITEM_UPGRADE, "order", 0L, "");
	}

	@Test
	public void withoutARecordTheAppIsLiteAndPrefsSendsToTheUpsellScreen() {
		assertTrue(Prefs.isLite(app));
		assertEquals(Prefs.NO_PATH, Prefs.getOrbitalPathType(app));
		assertEquals(2, Prefs.getMoonAmount(app));
		assertEquals(1, Prefs.getRingAmount(app));
		assertEquals(25, Prefs.getStarAmount(app));
		assertEquals(Color.WHITE, Prefs.getStarColorValue(app));
		assertEquals(-75, Prefs.getGalaxyTiltValue(app));
		assertFalse(Prefs.getHighQualityEnabledPref(app));
		assertTrue(Prefs.getDynamicMoonsRingsEnabledPref(app));

		// Only create() is run, and the redirect and finish are expected to have happened within
		// it.
		ActivityController<Prefs> prefs = Robolectric.buildActivity(Prefs.class).create();
		assertEquals(SettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(prefs.get().isFinishing());
	}

	@Test
	public void aPurchaseUnlocksTheStoredSettingsUntilRefundedOrCanceled() {
		purchase(Consts.PurchaseState.PURCHASED);
		assertTrue(InAppUtils.verifiedAppUpgrade(app));
		assertFalse(Prefs.isLite(app));
		assertEquals(Prefs.COLORED_PATH, Prefs.getOrbitalPathType(app));
		assertEquals(5, Prefs.getMoonAmount(app));
		assertEquals(3, Prefs.getRingAmount(app));
		assertEquals(150, Prefs.getStarAmount(app));
		assertEquals(8, Prefs.getStarColorValue(app));
		assertEquals(15, Prefs.getGalaxyTiltValue(app));
		assertTrue(Prefs.getHighQualityEnabledPref(app));
		assertFalse(Prefs.getDynamicMoonsRingsEnabledPref(app));

		// Every call overwrites the state of the same item, so the newest state decides: PURCHASED
		// followed by CANCELED ends up lite, just as REFUNDED does.
		purchase(Consts.PurchaseState.REFUNDED);
		assertTrue(Prefs.isLite(app));
		purchase(Consts.PurchaseState.PURCHASED);
		purchase(Consts.PurchaseState.CANCELED);
		assertTrue(Prefs.isLite(app));
	}

	@Test
	public void aRecordWhoseCheckWasAlteredDoesNotVerify() {
		purchase(Consts.PurchaseState.PURCHASED);
		SharedPreferences record = InAppUtils.getInAppPrefs(app);
		String check = record.getString(CHECK_KEY, "");
		char[] altered = check.toCharArray();
		// Swaps one character for a different letter, whatever it was before, so the record and
		// its check no longer match.
		altered[2] = altered[2] == 'A' ? 'B' : 'A';
		record.edit().putString(CHECK_KEY, new String(altered)).commit();
		assertFalse(InAppUtils.verifiedAppUpgrade(app));

		// a kept key that no longer decodes the record is derived again from the device
		record.edit().putString(CHECK_KEY, check).commit();
		AESObfuscator.reset();
		new AESObfuscator("another.package", "another-device");
		assertTrue(InAppUtils.verifiedAppUpgrade(app));
	}
}
