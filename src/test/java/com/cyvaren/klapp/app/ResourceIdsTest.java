/*
 * Walks every nested class of R by reflection and, for each static int field outside R.styleable,
 * asks the packaged Resources for the identifier of that name and type. Each identifier that
 * resolves must equal the field's value; names that do not resolve are skipped, but at least one
 * must match.
 */
package com.cyvaren.klapp.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The packaged resources keep the numbers of the committed R.java, which the code is compiled against. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

	@Test
	public void everyPackagedResourceHasItsNumberFromRJava() throws Exception {
		Resources resources = RuntimeEnvironment.getApplication().getResources();
		int packaged = 0;
		for (Class<?> type : R.class.getDeclaredClasses()) {
			for (Field field : type.getDeclaredFields()) {
				if (field.getType() != int.class || !Modifier.isStatic(field.getModifiers()) || type == R.styleable.class) {
					continue;
				}
				String name = field.getName();
				int id = resources.getIdentifier(name, type.getSimpleName(), "com.cyvaren.klapp.app");
				// A style whose resource name has dots appears in R with underscores, so a failed
				// style lookup retries with each "_" turned into ".", e.g. Theme_App is looked up
				// as Theme.App.
				if (id == 0 && type == R.style.class) {
					id = resources.getIdentifier(name.replace('_', '.'), "style", "com.cyvaren.klapp.app");
				}
				if (id != 0) {
					assertEquals(type.getSimpleName() + "/" + name, field.getInt(null), id);
					packaged++;
				}
			}
		}
		assertTrue("no resource was packaged", packaged > 0);
	}
}
