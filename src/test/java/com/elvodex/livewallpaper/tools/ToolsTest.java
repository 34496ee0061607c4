/*
 * Tests the tools helpers. They cover OffsetsChangedHelper's animated move between launcher
 * offsets, timed by the shadow system clock. They also cover FlurryUtils event parameters and
 * session tracking, the id that Installation keeps, and ACRA writing one crash report. The clock
 * tests advance ShadowSystemClock, then call offsetsChanged(), which updates the current offset
 * and reports whether it still moves.
 */
package com.elvodex.livewallpaper.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.MotionEvent;

import com.elvodex.livewallpaper.deep_space.lite.SettingsActivity;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.acra.ACRA;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

	/** Starts the helper on firstOffset, then sends the launcher's move to target. */
	private static OffsetsChangedHelper scrolled(boolean preview, float firstOffset, float target) {
		// Uses a factor of 1 and the given preview flag; the y offset 0.5 and step 0.25 stay fixed
		// throughout.
		OffsetsChangedHelper helper = new OffsetsChangedHelper(1f, preview);
		helper.onOffsetsChanged(firstOffset, 0.5f, 0.25f, 0f, 0, 0);
		// The first offset sets the starting point and must report a change; the second call sets
		// the target.
		assertTrue(helper.offsetsChanged());
		helper.onOffsetsChanged(target, 0.5f, 0.25f, 0f, 0, 0);
		return helper;
	}

	/** Runs the animation in 100 ms steps; returns the lowest and highest offsets passed. */
	private static float[] run(OffsetsChangedHelper helper) {
		// Starts with an inverted range, so the first sample sets both ends.
		float[] range = { Float.MAX_VALUE, -Float.MAX_VALUE };
		// Runs 60 steps of 100 ms, 6 s in all, after which the tests expect the move to have
		// ended.
		for (int i = 0; i < 60; i++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(100));
			helper.offsetsChanged();
			range[0] = Math.min(range[0], helper.getCurrentOffsetX());
			range[1] = Math.max(range[1], helper.getCurrentOffsetX());
		}
		return range;
	}

	@Test
	public void scrollingMovesTheOffsetTowardTheTargetAndEndsOnIt() {
		OffsetsChangedHelper helper = scrolled(false, 0.5f, 0.75f);
		ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
		assertTrue(helper.offsetsChanged());
		assertTrue(helper.getCurrentOffsetX() > 0.5f && helper.getCurrentOffsetX() < 0.75f);
		float[] range = run(helper);
		// Moving right never passes the 0.75 target; the move toward 0 below is expected to
		// overshoot.
		assertTrue(range[1] <= 0.75f);
		assertFalse(helper.offsetsChanged());
		assertEquals(0.75f, helper.getCurrentOffsetX(), 0f);
	}

	@Test
	public void aPressStartsTheMoveAgainFromWhereTheOffsetIs() {
		OffsetsChangedHelper helper = scrolled(false, 0.5f, 0.75f);
		ShadowSystemClock.advanceBy(Duration.ofMillis(4000));
		helper.offsetsChanged();
		float pressedAt = helper.getCurrentOffsetX();
		// A press restarts the move from the current offset, so 2000 ms later the offset lies
		// between the press point and the target.
		helper.onTouchChangeOffsets(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		ShadowSystemClock.advanceBy(Duration.ofMillis(2000));
		assertTrue(helper.offsetsChanged());
		assertTrue(helper.getCurrentOffsetX() > pressedAt && helper.getCurrentOffsetX() < 0.75f);
	}

	@Test
	public void pullingTowardTheFirstScreenSlingsPastTheEdgeAndBack() {
		OffsetsChangedHelper helper = scrolled(false, 0.25f, 0f);
		float[] range = run(helper);
		// The lowest offset passed goes below 0 before the move settles exactly on 0.
		assertTrue(range[0] < 0f);
		assertEquals(0f, helper.getCurrentOffsetX(), 0f);
	}

	@Test
	public void aPreviewStaysCentred() {
		OffsetsChangedHelper helper = scrolled(true, 0f, 1f);
		run(helper);
		// A preview stays at 0.5 even with a target of 1.
		assertEquals(0.5f, helper.getCurrentOffsetX(), 0f);
	}

	@Test
	public void eventsCarryTheSkuAndTheUpgradeAndSessionsFollowTheActivities() {
		FlurryUtils.logEvent("tested");
		FlurryAgent.Event event = FlurryAgent.events.get(FlurryAgent.events.size() - 1);
		assertEquals("tested", event.name);
		// With no purchase record, the sku parameter is mk and the upgrade parameter is NO.
		assertEquals("mk", event.parameters.get(FlurryUtils.BEME_SKU));
		assertEquals("NO", event.parameters.get(FlurryUtils.BEME_UPGRADE_PRO));

		ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class).setup();
		// Sessions are keyed by the activity: setup starts one and stop ends it.
		assertTrue(FlurryAgent.sessions.contains(screen.get()));
		screen.pause().stop();
		assertFalse(FlurryAgent.sessions.contains(screen.get()));

		FlurryUtils.logEvent("tested");
		event = FlurryAgent.events.get(FlurryAgent.events.size() - 1);
		// Events logged afterwards carry the Installation id and the version name 1.0 (1).
		assertEquals(Installation.id(), event.userId);
		assertEquals("1.0 (1)", event.versionName);
	}

	@Test
	public void theInstallationIdIsKeptAcrossStarts() {
		// each test has its own files folder
		ReflectionHelpers.setStaticField(Installation.class, "sID", null);
		String id = Installation.id();
		assertEquals(id, Installation.id());
		// Clearing the cached id forces another read; getting the same id back shows that it was
		// stored.
		ReflectionHelpers.setStaticField(Installation.class, "sID", null);
		assertEquals(id, Installation.id());
	}

	@Test
	public void aCrashLeavesOneReportAndNoCrashOfTheReporter() throws Exception {
		try {
			ACRA.getErrorReporter().handleSilentException(new IllegalStateException("tested crash"));
			// Waits up to 20 s for ACRA's sending thread to finish before the reports are counted.
			long end = System.currentTimeMillis() + 20000;
			while (System.currentTimeMillis() < end && Thread.getAllStackTraces().keySet().stream()
					.anyMatch(t -> t.getClass().getName().equals("org.acra.SendWorker"))) {
				Thread.sleep(100);
			}
		} finally {
			// Disables the reporter even on failure, so that it does not act during later tests.
			ACRA.getErrorReporter().setEnabled(false);
		}
		// ACRA keeps the application of its first start, the first test's in this run
		Application reporting = ReflectionHelpers.callStaticMethod(ACRA.class, "getApplication");
		// Exactly one report file must exist, and its text must not mention NoClassDefFoundError.
		File[] reports = reporting.getFilesDir().listFiles((dir, name) -> name.endsWith(".stacktrace"));
		assertEquals(1, reports.length);
		assertFalse(new String(Files.readAllBytes(reports[0].toPath())).contains("NoClassDefFoundError"));
	}
}
