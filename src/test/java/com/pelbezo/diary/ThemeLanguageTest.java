/*
 * Checks that picking a theme or a language in settings is stored at once and shapes screens built
 * afterwards. openRow taps a row on the main screen and gives the started screen's class to
 * AppStart.follow, so each reopen yields a new instance that reads the saved choice. The theme
 * test follows the choice into the colour attributes of a new EditEntryActivity and its date
 * picker; the language test follows it into the locale, a month title and a row label.
 */
package com.pelbezo.diary;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ThemeLanguageTest {


	/** Taps a settings row and builds the screen it starts. */
	private static <T extends Activity> T openRow(MainActivity main, int row, Class<T> screen) {
		main.findViewById(row).performClick();
		return AppStart.follow(main, screen);
	}

	@Test
	public void pickedThemeColoursNewScreensAndSelectedDay() {
		MainActivity main = AppStart.openTab(R.id.ivHeaderSetting);
		ThemeSettingActivity themes = openRow(main, R.id.llChangeTheme, ThemeSettingActivity.class);
		assertEquals(View.VISIBLE, themes.findViewById(R.id.ivThemeBlue).getVisibility());
		themes.findViewById(R.id.llThemePink).performClick();
		// The tap stores the choice at once, as 1 under "theme" in "thsettings", before any screen
		// is reopened.
		assertEquals(1, themes.getSharedPreferences("thsettings", Context.MODE_PRIVATE).getInt("theme", 0));

		ThemeSettingActivity reopened = openRow(main, R.id.llChangeTheme, ThemeSettingActivity.class);
		assertEquals(View.INVISIBLE, reopened.findViewById(R.id.ivThemeBlue).getVisibility());
		assertEquals(View.VISIBLE, reopened.findViewById(R.id.ivThemePink).getVisibility());

		// Tap the 1st on the calendar; the new entry's date picker shows it selected in pink.
		main.findViewById(R.id.ivHeaderCalendar).performClick();
		View calendar = main.findViewById(R.id.mainCalendar);
		// Only the current month and year are used, so the day cell exists on the calendar
		// whatever the run date.
		Calendar today = Calendar.getInstance();
		int month = today.get(Calendar.MONTH);
		int year = today.get(Calendar.YEAR);
		AppStart.dayCell(calendar, "llDate", 0, month, year).performClick();
		EditEntryActivity editor = AppStart.follow(main, EditEntryActivity.class);
		int pink = editor.getResources().getColor(R.color.pinkColorPrimary);
		TypedValue primary = new TypedValue();
		// With resolveRefs true, primary.data holds the final colour value, so it compares
		// directly with the pink resource colour.
		editor.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
		assertEquals(pink, primary.data);

		editor.findViewById(R.id.ivCanlendar).performClick();
		View picker = ShadowDialog.getLatestDialog().findViewById(R.id.pickDateCalender);
		// Day 0 was the tapped day, so it alone takes the pink theme colour; day 1 keeps the plain
		// calendar text colour.
		assertEquals(pink, ((TextView) AppStart.dayCell(picker, "tvDate", 0, month, year)).getCurrentTextColor());
		assertEquals(editor.getResources().getColor(R.color.calendarTextColor),
				((TextView) AppStart.dayCell(picker, "tvDate", 1, month, year)).getCurrentTextColor());
	}

	@Test
	public void pickedLanguageMovesMarkAndLocalisesNewScreens() {
		MainActivity main = AppStart.openTab(R.id.ivHeaderSetting);
		LanguageSettingActivity languages = openRow(main, R.id.llLang, LanguageSettingActivity.class);
		assertEquals(View.VISIBLE, languages.findViewById(R.id.ivLangEN).getVisibility());
		languages.findViewById(R.id.llLangFR).performClick();

		LanguageSettingActivity reopened = openRow(main, R.id.llLang, LanguageSettingActivity.class);
		assertEquals(View.INVISIBLE, reopened.findViewById(R.id.ivLangEN).getVisibility());
		assertEquals(View.VISIBLE, reopened.findViewById(R.id.ivLangFR).getVisibility());

		// A newly launched MainActivity is what picks up the stored language, so the locale is
		// read from it.
		MainActivity restarted = AppStart.launch(MainActivity.class);
		assertEquals("fr", restarted.getResources().getConfiguration().locale.getLanguage());
		// French month names all differ from the English ones, e.g. "décembre 2026".
		String month = new SimpleDateFormat("LLLL yyyy", Locale.FRENCH).format(new Date());
		assertEquals(month, ((TextView) restarted.findViewById(R.id.tvDateTitle)).getText().toString());

		// After German is picked, the settings screen opened next reads "Sprache" on its language row.
		openRow(main, R.id.llLang, LanguageSettingActivity.class).findViewById(R.id.llLangDE).performClick();
		MainActivity german = AppStart.openTab(R.id.ivHeaderSetting);
		// The first child of the language row is its label text.
		assertEquals("Sprache", ((TextView) ((ViewGroup) german.findViewById(R.id.llLang)).getChildAt(0)).getText().toString());
	}
}
