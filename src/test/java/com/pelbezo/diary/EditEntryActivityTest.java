/*
 * Drives the calendar, the day screen and the editor together under Robolectric. A tap on a
 * calendar day opens the editor or the day screen. The editor's save or delete sets a result code
 * with a date_passed array of day, month and year. The tests hand that result back to the calling
 * activity with receiveResult and check that the calendar and the day list follow. Stored data is
 * read straight through EntryDatabase from the day files of month M and year Y, which are read
 * once when the class loads. The static helpers are reused by the photo tests.
 */
package com.pelbezo.diary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.pelbezo.diary.data.EntryDatabase;
import com.pelbezo.diary.model.DiaryEntry;
import com.pelbezo.diary.model.MonthNavigator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 6 (new entry), 7 (open, edit, move, save) and 8 (delete), reached from the calendar. */
@RunWith(RobolectricTestRunner.class)
public class EditEntryActivityTest {

	static final int M = Calendar.getInstance().get(Calendar.MONTH);
	static final int Y = Calendar.getInstance().get(Calendar.YEAR);

	@Test
	public void newEntrySavesTitleContentMoodOnPickedDay() throws Exception {
		MainActivity main = AppStart.launch(MainActivity.class);
		// Day 2 has no entries, so the tap opens the editor directly instead of the day screen.
		EditEntryActivity edit = openNew(main, 2);
		((EditText) edit.findViewById(R.id.etTitle)).setText("Walk");
		((EditText) edit.findViewById(R.id.etContent)).setText("By the river");
		edit.findViewById(R.id.ivToolMood).performClick();
		RecyclerView moods = ShadowDialog.getLatestDialog().findViewById(R.id.rvMood);
		// The mood dialog's list needs a layout pass before it has view holders to click.
		lay(moods);
		moods.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.ivMoodHeader).performClick();
		assertEquals(View.VISIBLE, edit.findViewById(R.id.ivMood).getVisibility());
		// Moving the new entry to day 5 before saving means nothing is written under day 2, as
		// titles(2) confirms below.
		pickDay(edit, 5, false);
		edit.findViewById(R.id.tvSave).performClick();

		// Result code 1 comes with a new entry; the edits and moves below return 3 and deletes
		// return 4.
		assertEquals(1, shadowOf(edit).getResultCode());
		Intent result = shadowOf(edit).getResultIntent();
		assertArrayEquals(new int[] {5, M, Y}, result.getIntArrayExtra("date_passed"));
		assertNull(titles(2));
		JSONObject saved = EntryDatabase.getInstance().loadEntry(app(), 5, M, Y).getJSONArray("entry").getJSONObject(0);
		assertEquals("Walk", saved.getString("title"));
		assertEquals("By the river", saved.getString("content"));
		assertEquals(3, saved.getInt("mood"));
		// the calendar marks the new day once the result comes back
		shadowOf(main).receiveResult(edit.getIntent(), 1, result);
		View calendar = main.findViewById(R.id.mainCalendar);
		assertEquals(View.VISIBLE, AppStart.dayCell(calendar, "vMarkedEntry", 5, M, Y).getVisibility());
	}

	@Test
	public void savedEntryIsReadOnlyUntilEditModeThenUpdatesInPlace() throws Exception {
		save("Old", 3);
		EditEntryActivity edit = openEntry(openDay(3), 0);
		// A saved entry opens with its fields disabled and the footer hidden until the edit icon
		// is clicked.
		assertFalse(edit.findViewById(R.id.etTitle).isEnabled());
		assertEquals(View.GONE, edit.findViewById(R.id.llfooter).getVisibility());
		edit.findViewById(R.id.ivEditMode).performClick();
		assertTrue(edit.findViewById(R.id.etTitle).isEnabled());
		((EditText) edit.findViewById(R.id.etTitle)).setText("New");
		edit.findViewById(R.id.tvSave).performClick();

		assertEquals(3, shadowOf(edit).getResultCode());
		assertArrayEquals(new int[] {3, M, Y}, shadowOf(edit).getResultIntent().getIntArrayExtra("date_passed"));
		// One title, not two, shows that the entry was replaced rather than saved as another.
		assertEquals(Arrays.asList("New"), titles(3));
	}

	@Test
	public void savedEntryMovesToPickedDay() throws Exception {
		save("Stay", 3);
		save("Move", 3);
		MainActivity main = AppStart.launch(MainActivity.class);
		DayEntryActivity day = openDay(main, 3);
		// Position 1 is the second entry saved; the day list keeps save order here, as the titles
		// checked below show.
		EditEntryActivity edit = openEntry(day, 1);
		edit.findViewById(R.id.ivEditMode).performClick();
		pickDay(edit, 6, false);
		edit.findViewById(R.id.tvSave).performClick();

		assertEquals(3, shadowOf(edit).getResultCode());
		assertArrayEquals(new int[] {6, M, Y}, shadowOf(edit).getResultIntent().getIntArrayExtra("date_passed"));
		assertEquals(Arrays.asList("Stay"), titles(3));
		assertEquals(Arrays.asList("Move"), titles(6));

		// the day's last entry moved to the next month takes the day file and, back on the calendar, its marker
		shadowOf(day).receiveResult(edit.getIntent(), 3, shadowOf(edit).getResultIntent());
		// After the reload only Stay is left, so it is now at position 0.
		edit = openEntry(day, 0);
		edit.findViewById(R.id.ivEditMode).performClick();
		// The returned navigator gives the month and year actually picked, used below to find the
		// entry in that month's file.
		MonthNavigator next = pickDay(edit, 6, true);
		edit.findViewById(R.id.tvSave).performClick();
		// Moving the day's last entry away removes day 3's file, so titles returns null.
		assertNull(titles(3));
		assertEquals("Stay", EntryDatabase.getInstance().loadEntry(app(), 6, next.getMonth(), next.getYear())
				.getJSONArray("entry").getJSONObject(0).getString("title"));
		shadowOf(day).receiveResult(edit.getIntent(), 3, shadowOf(edit).getResultIntent());
		day.findViewById(R.id.ivBack).performClick();
		// The day screen's back result is passed on to the calendar, which must drop day 3's
		// marker; any state other than VISIBLE passes.
		shadowOf(main).receiveResult(day.getIntent(), shadowOf(day).getResultCode(), shadowOf(day).getResultIntent());
		View calendar = main.findViewById(R.id.mainCalendar);
		assertNotEquals(View.VISIBLE, AppStart.dayCell(calendar, "vMarkedEntry", 3, M, Y).getVisibility());
	}

	@Test
	public void deleteRemovesEntryThenDayFileWithTheLast() throws Exception {
		save("A", 4);
		save("B", 4);
		DayEntryActivity day = openDay(4);
		// Position 0 is A, the first entry saved.
		EditEntryActivity edit = deleteEntry(openEntry(day, 0));
		assertEquals(Arrays.asList("B"), titles(4));
		// the day screen reloads its list, and the remaining entry is deleted the same way
		shadowOf(day).receiveResult(edit.getIntent(), 4, shadowOf(edit).getResultIntent());
		deleteEntry(openEntry(day, 0));
		assertNull(titles(4));
	}

	private static EditEntryActivity deleteEntry(EditEntryActivity edit) {
		// Delete needs a confirming tap in a second dialog; the result carries code 4 and the
		// entry's date.
		edit.findViewById(R.id.ivDeleteEntry).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirmDelete).performClick();
		assertEquals(4, shadowOf(edit).getResultCode());
		assertArrayEquals(new int[] {4, M, Y}, shadowOf(edit).getResultIntent().getIntArrayExtra("date_passed"));
		return edit;
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Taps an empty day of the current month on the calendar: the editor opens for a new entry. */
	static EditEntryActivity openNew(MainActivity main, int day) {
		View calendar = main.findViewById(R.id.mainCalendar);
		AppStart.dayCell(calendar, "llDate", day, M, Y).performClick();
		return AppStart.follow(main, EditEntryActivity.class);
	}

	/** Taps a day with entries on the calendar: the day screen opens. */
	static DayEntryActivity openDay(int day) {
		return openDay(AppStart.launch(MainActivity.class), day);
	}

	static DayEntryActivity openDay(MainActivity main, int day) {
		View calendar = main.findViewById(R.id.mainCalendar);
		// The same tap as in openNew; the day screen opens here because the day already has
		// entries.
		AppStart.dayCell(calendar, "llDate", day, M, Y).performClick();
		return AppStart.follow(main, DayEntryActivity.class);
	}

	static EditEntryActivity openEntry(DayEntryActivity day, int position) {
		RecyclerView list = day.findViewById(R.id.rvListEntryInDay);
		// Without a layout pass findViewHolderForAdapterPosition returns null, since no holders
		// have been created.
		lay(list);
		list.findViewHolderForAdapterPosition(position).itemView.performClick();
		return AppStart.follow(day, EditEntryActivity.class);
	}

	/** Opens the editor's date picker, pages it to the next month if asked, and taps day there. */
	static MonthNavigator pickDay(Activity edit, int day, boolean nextMonth) {
		edit.findViewById(R.id.ivCanlendar).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		// The navigator tracks the month the picker shows and is stepped together with the
		// picker's next button, so dayCell is asked for the page actually on screen.
		MonthNavigator shown = new MonthNavigator(app(), M, Y);
		if (nextMonth) {
			picker.findViewById(R.id.ivNextMonth).performClick();
			shown.nextMonth();
		}
		AppStart.dayCell(picker.findViewById(R.id.pickDateCalender), "llDate", day, shown.getMonth(), shown.getYear()).performClick();
		return shown;
	}

	static void save(String title, int day, String... photoAndThumb) throws InterruptedException {
		DiaryEntry entry = new DiaryEntry();
		entry.setTitle(title);
		// Paths come in photo, thumb pairs; an odd count makes photoAndThumb[i + 1] run past the
		// end of the array.
		for (int i = 0; i < photoAndThumb.length; i += 2) {
			entry.addPhotoPath(photoAndThumb[i]);
			entry.addThumbPath(photoAndThumb[i + 1]);
		}
		assertTrue(EntryDatabase.getInstance().saveNewEntry(app(), entry, day, M, Y));
		// entries are told apart by their save time in milliseconds
		Thread.sleep(3);
	}

	/** Titles in the day file, or null when there is no day file. */
	static List<String> titles(int day) {
		// Day files sit under the entry dir in a folder named month, underscore, year, with the
		// day number as the file name.
		JSONObject data = EntryDatabase.getInstance().readJsonFile(
				EntryDatabase.getInstance().getEntryDir(app()) + "/" + M + "_" + Y + "/" + day);
		if (data == null) {
			return null;
		}
		List<String> titles = new ArrayList<>();
		JSONArray entries = data.optJSONArray("entry");
		for (int i = 0; i < entries.length(); i++) {
			titles.add(entries.optJSONObject(i).optString("title"));
		}
		return titles;
	}

	static void lay(View v) {
		// Exactly 1000 pixels each way gives the list room for its rows; the layout call is what
		// creates and binds the children.
		int spec = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY);
		v.measure(spec, spec);
		v.layout(0, 0, 1000, 1000);
	}
}
