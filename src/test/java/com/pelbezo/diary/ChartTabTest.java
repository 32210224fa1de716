/*
 * Robolectric tests of the chart tab. Each test saves entries for the current month and opens the
 * tab. It then checks which of the three charts are visible, the maximum each chart reports and
 * what it draws. The previous and next buttons are clicked to reach periods with no entries. A
 * Canvas subclass records the coordinates the monthly chart passes to drawLine, drawText and
 * drawRect, so each bar's end can be matched against the x of a labelled grid line. Month and year
 * are read from the clock when the test object is built.
 */
package com.pelbezo.diary;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.View.MeasureSpec;

import com.pelbezo.diary.model.MonthNavigator;
import com.pelbezo.diary.ui.MonthlyEntryChart;
import com.pelbezo.diary.ui.YearlyEntryChart;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChartTabTest {
	private final int month = Calendar.getInstance().get(Calendar.MONTH);
	private final int year = Calendar.getInstance().get(Calendar.YEAR);

	@Test
	public void chartsShowThisMonthAndStepOnTheirOwn() {
		// Four entries on two days: day 0 holds one and day 1 holds three, which gives the maxima
		// 2 and 3 asserted below.
		AppStart.saveEntry("", 0, 0, month, year);
		AppStart.saveEntry("", 1, 1, month, year);
		AppStart.saveEntry("", 2, 1, month, year);
		AppStart.saveEntry("", 3, 1, month, year);
		MainActivity main = AppStart.openTab(R.id.ivHeaderChart);
		// the yearly chart counts days with entries, the monthly one entries per day
		assertEquals(2, ((YearlyEntryChart) main.findViewById(R.id.entryChart)).getMaxNumberOfEntry());
		assertEquals(3, ((MonthlyEntryChart) main.findViewById(R.id.monthlyEntryChart)).getMaxNumberOfEntry());
		// Each row holds a chart, its missing-data text, its previous button and its next button,
		// read below as indexes 0 to 3.
		int[][] charts = {
				{R.id.chartMood, R.id.tvChartMoodMissingData, R.id.ivMoodMonthPre, R.id.ivMoodMonthNext},
				{R.id.entryChart, R.id.tvEntryChartMissingData, R.id.ivChartEntryYearPre, R.id.ivChartEntryYearNext},
				{R.id.monthlyEntryChart, R.id.tvMonthlyEntryChartMissingData, R.id.ivChartEntryMonthPre, R.id.ivChartEntryMonthNext}};
		for (int[] chart : charts) {
			View view = main.findViewById(chart[0]);
			assertEquals(View.VISIBLE, view.getVisibility());
			// Drawing at full size only checks that onDraw runs with this data; nothing is
			// asserted about the pixels.
			draw(view, new Canvas(Bitmap.createBitmap(1080, 600, Bitmap.Config.ARGB_8888)));
		}
		// each previous step reaches an empty month or year and hides only that chart; next brings it back
		for (int[] chart : charts) {
			main.findViewById(chart[2]).performClick();
			for (int[] other : charts) {
				// Rows are compared by reference, so only the row whose button was just clicked
				// expects GONE.
				assertEquals(other == chart ? View.GONE : View.VISIBLE, main.findViewById(other[0]).getVisibility());
			}
			assertEquals(View.VISIBLE, main.findViewById(chart[1]).getVisibility());
			main.findViewById(chart[3]).performClick();
			assertEquals(View.VISIBLE, main.findViewById(chart[0]).getVisibility());
			assertEquals(View.GONE, main.findViewById(chart[1]).getVisibility());
		}
	}

	@Test
	public void oneDayWithMoodShowsMoodMissingText() {
		// Only the first entry gets a non-negative second argument. With one such day the mood
		// chart gives way to its missing-data text, while the entry chart still shows.
		AppStart.saveEntry("", 2, 0, month, year);
		AppStart.saveEntry("", -1, 1, month, year);
		MainActivity main = AppStart.openTab(R.id.ivHeaderChart);
		assertEquals(View.GONE, main.findViewById(R.id.chartMood).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.tvChartMoodMissingData).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.entryChart).getVisibility());
	}

	/** The monthly chart's bars and grid share one scale from the y axis: each bar ends on the line labelled with its count. */
	@Test
	public void monthlyBarsEndOnTheGridLineOfTheirCount() {
		// The navigator gives the month and year one step back, the period that one click of the
		// monthly chart's previous button reaches below.
		MonthNavigator prev = new MonthNavigator(RuntimeEnvironment.getApplication(), month, year);
		prev.prevMonth();
		// counts 2 and 12 put lines every 2 entries; 13 has no divisor up to 9, so lines step down by 4 from it
		int[][] months = {{2, 12, month, year}, {5, 13, prev.getMonth(), prev.getYear()}};
		for (int[] m : months) {
			for (int day = 0; day < 2; day++) {
				for (int n = 0; n < m[day]; n++) {
					AppStart.saveEntry("", -1, day, m[2], m[3]);
				}
			}
		}
		MainActivity main = AppStart.openTab(R.id.ivHeaderChart);
		// Rows are checked in order. The click at the end of each pass moves the chart from the
		// current month to the second row's month.
		for (int[] m : months) {
			Recorder canvas = new Recorder();
			draw(main.findViewById(R.id.monthlyEntryChart), canvas);
			assertEquals(2, canvas.bars.size());
			for (int day = 0; day < 2; day++) {
				// A count with no matching grid label falls back to -1, which no bar end equals,
				// so the check fails instead of throwing.
				assertEquals(canvas.lines.getOrDefault("" + m[day], -1f), canvas.bars.get(day), 0.01f);
			}
			main.findViewById(R.id.ivChartEntryMonthPre).performClick();
		}
	}

	private static void draw(View view, Canvas canvas) {
		// Exact 1080 by 600 specs and a matching layout give the view a size; without them onDraw
		// would see zero width and height.
		view.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(600, MeasureSpec.EXACTLY));
		view.layout(0, 0, 1080, 600);
		view.draw(canvas);
	}

	/** Keeps the x of each labelled vertical line (a label follows its line) and the right end of each bar. */
	private static class Recorder extends Canvas {
		/**
		 * Maps label text to the x of the line drawn just before it.
		 */
		final Map<String, Float> lines = new HashMap<>();
		final List<Float> bars = new ArrayList<>();
		float lineX;

		Recorder() {
			super(Bitmap.createBitmap(1080, 600, Bitmap.Config.ARGB_8888));
		}

		@Override
		public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
			// Only the start x is kept, for the next drawText to read.
			lineX = startX;
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			// putIfAbsent keeps the first x recorded for a label, so later text with the same
			// string leaves it unchanged.
			lines.putIfAbsent(text, lineX);
		}

		@Override
		public void drawRect(float left, float top, float right, float bottom, Paint paint) {
			// Every rectangle counts as a bar, which is why the test expects exactly two, one per
			// day with entries.
			bars.add(right);
		}
	}
}
