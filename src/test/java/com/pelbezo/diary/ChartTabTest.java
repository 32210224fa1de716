package com.pelbezo.diary;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.View.MeasureSpec;

import com.pelbezo.diary.ui.MonthlyEntryChart;
import com.pelbezo.diary.ui.YearlyEntryChart;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChartTabTest {
	private final int month = Calendar.getInstance().get(Calendar.MONTH);
	private final int year = Calendar.getInstance().get(Calendar.YEAR);

	@Test
	public void chartsShowThisMonthAndStepOnTheirOwn() {
		AppStart.saveEntry("", 0, 0, month, year);
		AppStart.saveEntry("", 1, 1, month, year);
		AppStart.saveEntry("", 2, 1, month, year);
		AppStart.saveEntry("", 3, 1, month, year);
		MainActivity main = AppStart.openTab(R.id.ivHeaderChart);
		// the yearly chart counts days with entries, the monthly one entries per day
		assertEquals(2, ((YearlyEntryChart) main.findViewById(R.id.entryChart)).getMaxNumberOfEntry());
		assertEquals(3, ((MonthlyEntryChart) main.findViewById(R.id.monthlyEntryChart)).getMaxNumberOfEntry());
		int[][] charts = {
				{R.id.chartMood, R.id.tvChartMoodMissingData, R.id.ivMoodMonthPre, R.id.ivMoodMonthNext},
				{R.id.entryChart, R.id.tvEntryChartMissingData, R.id.ivChartEntryYearPre, R.id.ivChartEntryYearNext},
				{R.id.monthlyEntryChart, R.id.tvMonthlyEntryChartMissingData, R.id.ivChartEntryMonthPre, R.id.ivChartEntryMonthNext}};
		for (int[] chart : charts) {
			View view = main.findViewById(chart[0]);
			assertEquals(View.VISIBLE, view.getVisibility());
			view.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(600, MeasureSpec.EXACTLY));
			view.layout(0, 0, 1080, 600);
			view.draw(new Canvas(Bitmap.createBitmap(1080, 600, Bitmap.Config.ARGB_8888)));
		}
		// each previous step reaches an empty month or year and hides only that chart; next brings it back
		for (int[] chart : charts) {
			main.findViewById(chart[2]).performClick();
			for (int[] other : charts) {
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
		AppStart.saveEntry("", 2, 0, month, year);
		AppStart.saveEntry("", -1, 1, month, year);
		MainActivity main = AppStart.openTab(R.id.ivHeaderChart);
		assertEquals(View.GONE, main.findViewById(R.id.chartMood).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.tvChartMoodMissingData).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.entryChart).getVisibility());
	}


}
