/*
 * Tests EntryDatabase against the Robolectric app context: entries are saved for day, month and
 * year triples and read back by month, by date range and as counts. As the test names show, {4, 9,
 * 2026} is 5 October 2026, so day and month are zero-based here. save() builds a minimal entry and
 * sleeps 2 ms first so each write has its own edit time. The database comes from getInstance(), so
 * the month loaded by loadMonth is held there and read back through getCachedMonth.
 */
package com.pelbezo.diary.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pelbezo.diary.model.DiaryEntry;
import com.pelbezo.diary.model.MonthCount;
import com.pelbezo.diary.model.MonthNavigator;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EntryDatabaseTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	private final EntryDatabase db = EntryDatabase.getInstance();

	@Test
	public void writesAndReadsBackEveryField() throws Exception {
		DiaryEntry a = new DiaryEntry();
		a.setTitle("a");
		a.setContent("text");
		a.setMood(3);
		a.addPhotoPath("/p.jpg");
		a.addThumbPath("/t.jpg");
		int[] day = {4, 9, 2026};
		assertTrue(db.saveNewEntry(ctx, a, 4, 9, 2026));
		// A second entry on the same day; the read below still finds "a" first, so within a day
		// the earlier write comes first.
		save("b", -1, day);
		DiaryEntry read = entries(day).get(0);
		assertEquals(Arrays.asList("a", "text", 3, Arrays.asList("/p.jpg"), Arrays.asList("/t.jpg")),
				Arrays.asList(read.getTitle(), read.getContent(), read.getMood(), read.getPhotoPaths(), read.getThumbPaths()));
		assertTrue(read.getLastEditTime() > 0);
	}

	@Test
	public void rangeAcrossOctoberAndNovemberListsNewestFirst() throws Exception {
		save("oct5", 0, new int[] {4, 9, 2026});
		save("nov5", 0, new int[] {4, 10, 2026});
		save("nov20", 0, new int[] {19, 10, 2026});
		// an empty day file in the range is passed over
		assertTrue(new File(db.getEntryDir(ctx) + "/10_2026/7").createNewFile());
		// From 1 October to 30 November; results come newest first, so nov20 (day 19) precedes
		// nov5 and oct5.
		List<DiaryEntry> both = db.loadEntriesInRange(ctx, new int[] {0, 9, 2026}, new int[] {29, 10, 2026});
		assertEquals(Arrays.asList("nov20", "nov5", "oct5"), titles(both));
		assertArrayEquals(new int[] {19, 10, 2026}, both.get(0).getDate());
		// 1 to 10 November holds only nov5; nov20 on day 19 falls outside.
		assertEquals(Arrays.asList("nov5"),
				titles(db.loadEntriesInRange(ctx, new int[] {0, 10, 2026}, new int[] {9, 10, 2026})));
	}

	@Test
	public void countsDaysPerMonthAndMoodsPerEntry() throws Exception {
		save("x", 1, new int[] {0, 2, 2026});
		save("x", 1, new int[] {0, 2, 2026});
		save("x", 4, new int[] {3, 2, 2026});
		save("x", -1, new int[] {1, 11, 2026});
		save("x", 0, new int[] {0, 5, 2025});
		List<MonthCount> counts = db.getYearlyEntryCounts(ctx, 2026);
		int[] days = new int[counts.size()];
		for (int i = 0; i < days.length; i++) {
			days[i] = counts.get(i).getCount();
		}
		// Counts days, not entries: March has entries on days 0 and 3, giving 2 even though day 0
		// has two; December gives 1, and the 2025 entry is left out.
		assertArrayEquals(new int[] {0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 1}, days);
		db.loadMonth(ctx, 2, 2026);
		// Moods in March are 1, 1 and 4, so slot 1 holds 2 and slot 4 holds 1; the -1 entry is in
		// December and does not count.
		assertEquals(Arrays.asList(0, 2, 0, 0, 1), db.getMoodCounts(db.getCachedMonth()));
	}

	@Test
	public void monthNavigatorCrossesTheYear() {
		// Stepping back from month 0 of 2026 wraps to month 11 of 2025, and forward wraps back.
		MonthNavigator date = new MonthNavigator(ctx, 0, 2026);
		date.prevMonth();
		assertEquals(Arrays.asList(11, 2025), Arrays.asList(date.getMonth(), date.getYear()));
		date.nextMonth();
		assertEquals(Arrays.asList(0, 2026), Arrays.asList(date.getMonth(), date.getYear()));
	}

	private void save(String title, int mood, int[] date) throws Exception {
		DiaryEntry entry = new DiaryEntry();
		entry.setTitle(title);
		entry.setMood(mood);
		// Entries are told apart by their edit time in milliseconds, so each write gets its own.
		Thread.sleep(2);
		assertTrue(db.saveNewEntry(ctx, entry, date[0], date[1], date[2]));
	}

	private List<DiaryEntry> entries(int[] date) {
		// readMonth takes the month before the year; the day is then picked out of that month's
		// data.
		return db.getEntriesOfDayFrom(db.readMonth(ctx, date[1], date[2]), date[0]);
	}

	private static List<String> titles(List<DiaryEntry> entries) {
		List<String> titles = new ArrayList<>();
		for (DiaryEntry entry : entries) {
			titles.add(entry.getTitle());
		}
		return titles;
	}
}
