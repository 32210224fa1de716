/*
 * Robolectric tests that drive the calendar screens from the launcher with no passcode saved.
 * Entries are stored through EntryDatabase before MainActivity opens. Taps are performed on real
 * views, and activity and permission results are delivered by hand through the shadows.
 * assertMonth checks the title, the five mood counters and which day cells show a marker, and
 * writeAndSave fills in and saves an editor through its mood dialog. Each test works on the month
 * current when its test instance is built.
 */
package com.pelbezo.diary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelbezo.diary.model.DiaryEntry;
import com.pelbezo.diary.model.MonthNavigator;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

	/**
	 * JUnit builds a new instance for each test, so this is today's month and year at the start of
	 * every test.
	 */
	private final MonthNavigator now = new MonthNavigator(RuntimeEnvironment.getApplication());

	/** Job 4: markers, mood counts and title of the month; previous/next reload all three. */
	@Test
	public void calendarShowsMonthAndPagesBackAndForth() {
		// A copy stepped back one month, so January rolls over to December of the previous year.
		MonthNavigator prev = new MonthNavigator(RuntimeEnvironment.getApplication(), now.getMonth(), now.getYear());
		prev.prevMonth();
		// Two entries on day 0 (moods 0 and 4) and one on day 1 (mood 0) give happy 2 and awful 1,
		// counted per entry, with markers on days 0 and 1.
		AppStart.saveEntry("t0", 0, 0, now.getMonth(), now.getYear());
		AppStart.saveEntry("t0", 4, 0, now.getMonth(), now.getYear());
		AppStart.saveEntry("t1", 0, 1, now.getMonth(), now.getYear());
		AppStart.saveEntry("t2", 2, 2, prev.getMonth(), prev.getYear());
		MainActivity main = AppStart.launch(MainActivity.class);
		assertMonth(main, now, "2 0 0 0 1", 0, 1);
		main.findViewById(R.id.ivPrevMonth).performClick();
		// The previous month holds only the mood-2 entry on day 2, so counts are "0 0 1 0 0" with
		// one marker on day 2.
		assertMonth(main, prev, "0 0 1 0 0", 2);
		// Paging forward must reload the current month's title, counts and markers.
		main.findViewById(R.id.ivNextMonth).performClick();
		assertMonth(main, now, "2 0 0 0 1", 0, 1);
	}

	/** Job 5: an empty day opens the editor (its saved result refreshes the calendar), a day with entries the day screen. */
	@Test
	public void tappingDayOpensEditorOrDayScreenAndRefreshes() {
		AppStart.saveEntry("t1", 1, 1, now.getMonth(), now.getYear());
		MainActivity main = AppStart.launch(MainActivity.class);
		// Day 0 has no entry, so the tap should open the editor with request code 1 and that day's
		// date.
		AppStart.dayCell(main.findViewById(R.id.mainCalendar), "llDate", 0, now.getMonth(), now.getYear()).performClick();
		IntentForResult toEditor = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(1, toEditor.requestCode);
		assertEquals(EditEntryActivity.class.getName(), toEditor.intent.getComponent().getClassName());
		assertArrayEquals(new int[] { 0, now.getMonth(), now.getYear() }, toEditor.intent.getIntArrayExtra("date_passed"));
		EditEntryActivity editor = AppStart.follow(main, EditEntryActivity.class);
		writeAndSave(editor, "new", 3);
		// The editor's result is handed to main by hand. The existing mood 1 and new mood 3 give
		// "0 1 0 1 0", with markers on days 0 and 1.
		shadowOf(main).receiveResult(toEditor.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		assertMonth(main, now, "0 1 0 1 0", 0, 1);

		// Day 1 now has an entry, so this tap goes to the day screen with request code 2.
		AppStart.dayCell(main.findViewById(R.id.mainCalendar), "llDate", 1, now.getMonth(), now.getYear()).performClick();
		IntentForResult toDay = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(2, toDay.requestCode);
		assertEquals(DayEntryActivity.class.getName(), toDay.intent.getComponent().getClassName());
	}

	/** Job 10: the day screen lists the day, + adds one, an entry opens in the editor, back returns. */
	@Test
	public void dayScreenListsAddsOpensAndReturns() {
		AppStart.saveEntry("t4", 1, 4, now.getMonth(), now.getYear());
		MainActivity main = AppStart.launch(MainActivity.class);
		AppStart.dayCell(main.findViewById(R.id.mainCalendar), "llDate", 4, now.getMonth(), now.getYear()).performClick();
		// peek leaves the intent queued for follow, and the copy is kept to deliver the day
		// screen's result later.
		Intent toDay = shadowOf(main).peekNextStartedActivity();
		DayEntryActivity day = AppStart.follow(main, DayEntryActivity.class);
		RecyclerView list = day.findViewById(R.id.rvListEntryInDay);
		assertEquals(1, list.getAdapter().getItemCount());

		// Tapping the only row opens the editor in mode 1 with request code 3, carrying the entry
		// as "entry_passed".
		list.getChildAt(0).performClick();
		IntentForResult open = shadowOf(day).getNextStartedActivityForResult();
		assertEquals(3, open.requestCode);
		assertEquals(1, open.intent.getIntExtra("mode_passed", -1));
		assertEquals("t4", ((DiaryEntry) open.intent.getSerializableExtra("entry_passed")).getTitle());

		day.findViewById(R.id.fbDayEntryAdd).performClick();
		IntentForResult add = shadowOf(day).getNextStartedActivityForResult();
		assertEquals(1, add.requestCode);
		assertArrayEquals(new int[] { 4, now.getMonth(), now.getYear() }, add.intent.getIntArrayExtra("date_passed"));
		EditEntryActivity editor = AppStart.follow(day, EditEntryActivity.class);
		writeAndSave(editor, "second", 0);
		// After the add result arrives, the list must reload from storage and show both entries.
		shadowOf(day).receiveResult(add.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		assertEquals(2, list.getAdapter().getItemCount());
		// closing the other entry unchanged keeps the save's result for the calendar
		EditEntryActivity viewer = Robolectric.buildActivity(EditEntryActivity.class, open.intent).setup().get();
		// The viewer is closed without changes, and its result goes to the day screen before back
		// is pressed.
		viewer.findViewById(R.id.tvClose).performClick();
		shadowOf(day).receiveResult(open.intent, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());

		day.findViewById(R.id.ivBack).performClick();
		assertTrue(day.isFinishing());
		// The day screen finishes with result code 1, which makes main reload. Moods 1 and 0 on
		// day 4 give "1 1 0 0 0" with one marker on day 4.
		assertEquals(1, shadowOf(day).getResultCode());
		shadowOf(main).receiveResult(toDay, shadowOf(day).getResultCode(), shadowOf(day).getResultIntent());
		assertMonth(main, now, "1 1 0 0 0", 4);
	}

	/** Job 19: a granted WRITE_EXTERNAL_STORAGE runs the backup, which copies aaa.zip into testDir on external storage. */
	@Test
	public void grantedStoragePermissionRunsBackup() throws Exception {
		// Marks external storage as mounted so the backup has somewhere to write.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = AppStart.launch(MainActivity.class);
		// A two-byte file in the app's files dir, which the backup is expected to copy.
		Files.write(new File(main.getFilesDir(), "aaa.zip").toPath(), new byte[] { 1, 2 });
		File testDir = new File(Environment.getExternalStorageDirectory(), "testDir");
		String[] perms = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
		// Request code 7 with -1 (PERMISSION_DENIED) must not run the backup, so testDir stays
		// absent.
		main.onRequestPermissionsResult(7, perms, new int[] { -1 });
		assertFalse(testDir.exists());
		// 0 is PERMISSION_GRANTED, and the copied bytes must match exactly.
		main.onRequestPermissionsResult(7, perms, new int[] { 0 });
		assertArrayEquals(new byte[] { 1, 2 }, Files.readAllBytes(new File(testDir, "aaa.zip").toPath()));
	}


	/** Types a title, picks a mood in the mood picker and saves. */
	private static void writeAndSave(EditEntryActivity editor, String title, int mood) {
		((EditText) editor.findViewById(R.id.etTitle)).setText(title);
		// The mood tool opens a dialog. Idling the main looper runs pending work so the dialog's
		// list is laid out before its children are read.
		editor.findViewById(R.id.ivToolMood).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		RecyclerView moods = ShadowDialog.getLatestDialog().findViewById(R.id.rvMood);
		// Child position stands for mood index, so this relies on the picker listing moods in
		// index order with all of them laid out.
		moods.getChildAt(mood).findViewById(R.id.ivMoodHeader).performClick();
		editor.findViewById(R.id.tvSave).performClick();
		// Saving must finish the editor, which sets the result the caller delivers next.
		assertTrue(editor.isFinishing());
	}

	private static void assertMonth(Activity a, MonthNavigator m, String counts, Integer... marked) {
		// The title must equal MonthNavigator's format for the same month, so both must use the
		// same locale.
		assertEquals(m.toString(), ((TextView) a.findViewById(R.id.tvDateTitle)).getText().toString());
		int[] ids = { R.id.tvHappyNumber, R.id.tvGoodNumber, R.id.tvNormalNumber, R.id.tvBadNumber, R.id.tvAwfulNumber };
		StringBuilder shown = new StringBuilder();
		for (int id : ids) {
			// The counters are joined with single spaces in happy-to-awful order, e.g. "2 0 0 0
			// 1".
			shown.append(shown.length() > 0 ? " " : "").append(((TextView) a.findViewById(id)).getText());
		}
		assertEquals(counts, shown.toString());
		// getActualMaximum gives the month length, e.g. 28 for February 2026.
		int days = new GregorianCalendar(m.getYear(), m.getMonth(), 1).getActualMaximum(Calendar.DATE);
		for (int d = 0; d < days; d++) {
			// Every day index is checked: a marker must be visible exactly on the days listed in
			// marked.
			boolean shownMark = AppStart.dayCell(a.findViewById(R.id.mainCalendar), "vMarkedEntry", d, m.getMonth(), m.getYear()).getVisibility() == View.VISIBLE;
			assertEquals("marker on day index " + d, Arrays.asList(marked).contains(d), shownMark);
		}
	}
}
