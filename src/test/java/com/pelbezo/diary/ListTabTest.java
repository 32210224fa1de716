/*
 * Tests the entry list tab. Entries are saved in this month and the previous one, and a date-range
 * filter dialog with start and end pickers changes the range. The list shown is checked after each
 * change. The list loads through an AsyncTask, so each open and each accepted filter is followed
 * by idling the main looper before titles are read. titles() binds one holder per adapter position
 * and reads its title, so it sees every item without a layout pass.
 */
package com.pelbezo.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelbezo.diary.adapter.EntryPreviewAdapter;
import com.pelbezo.diary.adapter.EntryPreviewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ListTabTest {
	private final int month = Calendar.getInstance().get(Calendar.MONTH);
	private final int year = Calendar.getInstance().get(Calendar.YEAR);

	@Before
	public void runLoaderInline() {
		// the list's AsyncTask runs its background part at once; its result still goes through the main looper
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@Test
	public void listsMonthNewestFirstAndFilterSetsRange() {
		// Previous and next month with year rollover: month 0 gives month 11 of the year before,
		// and month 11 gives month 0 of the year after.
		int pm = month == 0 ? 11 : month - 1, py = month == 0 ? year - 1 : year;
		int nm = month == 11 ? 0 : month + 1, ny = month == 11 ? year + 1 : year;
		AppStart.saveEntry("early", -1, 2, month, year);
		AppStart.saveEntry("late", -1, 10, month, year);
		// older is in the previous month, outside the range shown at first, so the first list
		// leaves it out.
		AppStart.saveEntry("older", -1, 0, pm, py);
		MainActivity main = open();
		// late is day 10 and early is day 2, so newest first puts late ahead.
		assertEquals(Arrays.asList("late", "early"), titles(main));
		assertEquals(View.GONE, main.findViewById(R.id.tvNoPreEntry).getVisibility());

		// a start after the end is refused and the dialog stays
		Dialog filter = openFilter(main);
		// Stepping the start picker forward one month and tapping its first day puts the start
		// after the end of the range.
		pick(filter, R.id.ivStartDate, R.id.ivNextMonth, nm, ny);
		filter.findViewById(R.id.tvSave).performClick();
		assertEquals(main.getString(R.string.not_valid_range), ShadowToast.getTextOfLatestToast());
		assertTrue(filter.isShowing());
		// Cancel drops the pick: the reopened dialog saves the range it shows
		filter.findViewById(R.id.tvClose).performClick();
		assertFalse(filter.isShowing());
		filter = openFilter(main);
		// Saving the range the reopened dialog shows is accepted and closes it; idle then delivers
		// the reloaded list.
		filter.findViewById(R.id.tvSave).performClick();
		assertFalse(filter.isShowing());
		idle();
		assertEquals(Arrays.asList("late", "early"), titles(main));

		// the start picker's previous month widens the range
		filter = openFilter(main);
		pick(filter, R.id.ivStartDate, R.id.ivPrevMonth, pm, py);
		filter.findViewById(R.id.tvSave).performClick();
		idle();
		assertEquals(Arrays.asList("late", "early", "older"), titles(main));
	}

	@Test
	public void emptyMonthShowsNoEntriesText() {
		MainActivity main = open();
		assertTrue(titles(main).isEmpty());
		assertEquals(View.VISIBLE, main.findViewById(R.id.tvNoPreEntry).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.fbFilterRange).getVisibility());
	}


	private static MainActivity open() {
		MainActivity main = AppStart.openTab(R.id.ivHeaderList);
		idle();
		return main;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Dialog openFilter(MainActivity main) {
		main.findViewById(R.id.fbFilterRange).performClick();
		return ShadowDialog.getLatestDialog();
	}

	/** Opens a date picker, steps its month once and taps the 1st of month/year. */
	private static void pick(Dialog filter, int opener, int step, int month, int year) {
		// The picker is the latest dialog once opener is clicked; tapping a day must close it.
		filter.findViewById(opener).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		picker.findViewById(step).performClick();
		AppStart.dayCell(picker.findViewById(R.id.pickDateCalender), "llDate", 0, month, year).performClick();
		assertFalse(picker.isShowing());
	}

	private static List<String> titles(MainActivity main) {
		RecyclerView list = main.findViewById(R.id.rvListEntry);
		EntryPreviewAdapter adapter = (EntryPreviewAdapter) list.getAdapter();
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < adapter.getItemCount(); i++) {
			// A fresh holder bound for each position yields every title without laying out the
			// RecyclerView.
			EntryPreviewHolder holder = adapter.onCreateViewHolder(list, 0);
			adapter.onBindViewHolder(holder, i);
			titles.add(holder.titleText.getText().toString());
		}
		return titles;
	}
}
