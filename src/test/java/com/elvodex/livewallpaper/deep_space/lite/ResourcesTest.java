/*
 * Uses reflection to check every field of every nested R class. Each id must equal what the built
 * resources give for that name, type and Prefs.PACKAGE_NAME, and must map back to the same entry
 * name.
 */
package com.elvodex.livewallpaper.deep_space.lite;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	@Test
	public void everyIdOfTheCommittedRMatchesTheBuiltResources() throws Exception {
		final Resources res = RuntimeEnvironment.getApplication().getResources();
		int count = 0;
		for (Class<?> type : R.class.getDeclaredClasses()) {
			for (Field field : type.getDeclaredFields()) {
				final int id = field.getInt(null);
				assertEquals(field.getName(), id, res.getIdentifier(field.getName(), type.getSimpleName(), Prefs.PACKAGE_NAME));
				assertEquals(field.getName(), res.getResourceEntryName(id));
				count++;
			}
		}
		// Pins the total at 61 fields, so adding or removing a resource means updating this
		// number.
		assertEquals(61, count);
	}
}
