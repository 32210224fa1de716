package com.pelbezo.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.pelbezo.diary.data.EntryDatabase;
import com.pelbezo.diary.model.DiaryEntry;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Test helper: starts the app from its launcher and follows the screens it opens. */
final class AppStart {

	private AppStart() {
	}

	/** Starts StartActivity as the launcher does and opens the screen it starts, which must be screen. */
	static <T extends Activity> T launch(Class<T> screen) {
		Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		return follow(start, screen);
	}

	/** Opens the screen that from started last (with its intent), which must be screen. */
	static <T extends Activity> T follow(Activity from, Class<T> screen) {
		Intent next = Shadows.shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen was started", next);
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	/** Starts the app (no passcode) and taps the main screen's header icon tab. */
	static MainActivity openTab(int tab) {
		MainActivity main = launch(MainActivity.class);
		main.findViewById(tab).performClick();
		return main;
	}

	/**
	 * The view kind (llDate, tvDate or vMarkedEntry) of day index day in a DiaryCalendar showing
	 * month/year: the grid cell is the weekday of the 1st (Sunday 0) plus day.
	 */
	static View dayCell(View calendar, String kind, int day, int month, int year) {
		int index = new GregorianCalendar(year, month, 1).get(Calendar.DAY_OF_WEEK) - 1 + day;
		return calendar.findViewById(calendar.getResources().getIdentifier(kind + index, "id", calendar.getContext().getPackageName()));
	}

	/** Saves an entry through the app's own database. */
	static void saveEntry(String title, int mood, int day, int month, int year) {
		DiaryEntry entry = new DiaryEntry();
		entry.setTitle(title);
		entry.setMood(mood);
		assertTrue(EntryDatabase.getInstance().saveNewEntry(RuntimeEnvironment.getApplication(), entry, day, month, year));
	}
}
