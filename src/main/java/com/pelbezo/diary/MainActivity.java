/*
 * Runs the diary's main screen as four tabs in one activity: calendar, entry list, charts and
 * settings. Each tab switch inflates a fresh layout, so every header and content listener is
 * rebound each time. The calendar and chart tabs read month data from the EntryDatabase singleton:
 * loadMonth fills a cached month that getCachedMonth returns, while readMonth and
 * getYearlyEntryCounts serve chart paging. The list tab loads entries for a committed date range
 * on a background task, and a filter dialog edits a pending copy of that range. Edits made in
 * child activities come back through onActivityResult, which reloads and rebuilds the visible tab.
 */
package com.pelbezo.diary;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.pelbezo.diary.ads.AdManager;
import com.pelbezo.diary.adapter.EntryPreviewAdapter;
import com.pelbezo.diary.data.EntryDatabase;
import com.pelbezo.diary.model.DayCount;
import com.pelbezo.diary.model.DiaryEntry;
import com.pelbezo.diary.model.MonthCount;
import com.pelbezo.diary.model.MonthNavigator;
import com.pelbezo.diary.model.MoodPoint;
import com.pelbezo.diary.util.AppUtils;
import com.pelbezo.diary.ui.DiaryCalendar;
import com.pelbezo.diary.ui.MonthlyEntryChart;
import com.pelbezo.diary.ui.MoodChart;
import com.pelbezo.diary.ui.ToastHelper;
import com.pelbezo.diary.ui.YearlyEntryChart;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.json.JSONObject;

public class MainActivity extends BaseThemedActivity {
	/**
	 * Month shown on the calendar tab. Chart navigators copy it and then move on their own, so
	 * paging a chart never changes this month.
	 */
	private MonthNavigator currentDate;
	/**
	 * Reference to this activity for the anonymous listeners, where "this" names the listener
	 * instead.
	 */
	private AppCompatActivity activity;
	// 1 = calendar, 2 = list, 3 = chart, 4 = settings
	private int currentTab;
	/**
	 * Committed list filter range as {day index from 0, month, year}. It stays null until
	 * initDateRange first runs, and after that it survives tab switches.
	 */
	private int startDate[];
	private int endDate[];
	/**
	 * Picks made in the open filter dialog. They reach startDate and endDate only when Save
	 * accepts the range.
	 */
	private int pendingStartDate[];
	private int pendingEndDate[];

	/**
	 * Adapter from the latest list load. Each load replaces it with a new adapter over the loaded
	 * entries.
	 */
	private EntryPreviewAdapter entryAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;

		currentDate = new MonthNavigator(this);
		// The month has to be in the cache before showCalendar runs, because showCalendar reads it
		// through getCachedMonth.
		EntryDatabase.getInstance().loadMonth(getApplicationContext(), currentDate.getMonth(), currentDate.getYear());

		// AdManager gets the activity before the interstitial is set up.
		AdManager.setActivity(this);
		AdManager.initInterstitialAd();
		showCalendar();

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void showCalendar() {
		setContentView(R.layout.activity_main_calendar);
		currentTab = 1;
		// Must follow setContentView, because highlightTabIcon looks up the header icons in the layout
		// just inflated. Each tab switch replaces the whole view tree along with its listeners.
		highlightTabIcon(currentTab);

		final DiaryCalendar calendar = (DiaryCalendar) findViewById(R.id.mainCalendar);
		// Map keyed by day index, filled by the last loadMonth call. Markers, mood counts and
		// day-tap routing on this tab all read it.
		final HashMap<Integer, JSONObject> entriesMap = EntryDatabase.getInstance().getCachedMonth();

		// Moves the widget only when its month differs from currentDate, for example after the
		// month was paged before leaving and coming back to this tab.
		if (calendar.getCurrentMonth() != currentDate.getMonth() || calendar.getCurrentYear() != currentDate.getYear()) {
			calendar.changeMonth(currentDate.getMonth(), currentDate.getYear());
		}
		calendar.showMarkers(entriesMap);

		// The five count views run from happy to awful, and showEntryCounts writes count i into
		// view i.
		ArrayList<Integer> counts = EntryDatabase.getInstance().getMoodCounts(entriesMap);
		int[] countIds = new int[] { R.id.tvHappyNumber, R.id.tvGoodNumber, R.id.tvNormalNumber, R.id.tvBadNumber,
				R.id.tvAwfulNumber };
		final TextView[] countViews = new TextView[5];

		for (int i = 0; i < 5; i++) {
			countViews[i] = (TextView) findViewById(countIds[i]);
		}
		showEntryCounts(counts, countViews);

		final TextView dateTitle = (TextView) findViewById(R.id.tvDateTitle);
		dateTitle.setText(currentDate.toString());

		// Routes a tapped day by whether the map captured when the tab was built has its day key.
		// A day with entries opens DayEntryActivity under request code 2. An empty day opens
		// EditEntryActivity under request code 1. Both receive the tag array as date_passed.
		calendar.setOnClickListener(new DiaryCalendar.OnDayClickListener() {

			@Override
			public void onDayClick(View v) {

				int[] date = (int[]) v.getTag();

				Bundle bundle = new Bundle();
				bundle.putIntArray("date_passed", date);

				if (entriesMap.containsKey(date[0])) {
					Intent intent = new Intent(activity, DayEntryActivity.class);
					intent.putExtras(bundle);
					startActivityForResult(intent, 2);

				} else {
					Intent intent = new Intent(activity, EditEntryActivity.class);
					intent.putExtras(bundle);
					startActivityForResult(intent, 1);
				}

			}
		});

		ImageView prevButton = (ImageView) findViewById(R.id.ivPrevMonth);
		ImageView nextButton = (ImageView) findViewById(R.id.ivNextMonth);

		prevButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The new month is loaded before getCachedMonth is read, because the cache holds
				// whichever month was loaded last. Markers and mood counts then come from that
				// same map.
				currentDate.prevMonth();

				dateTitle.setText(currentDate.toString());
				EntryDatabase.getInstance().loadMonth(getApplicationContext(), currentDate.getMonth(),
						currentDate.getYear());
				HashMap<Integer, JSONObject> monthMap = EntryDatabase.getInstance().getCachedMonth();

				calendar.changeMonth(currentDate.getMonth(), currentDate.getYear());
				calendar.showMarkers(monthMap);

				ArrayList<Integer> monthCounts = EntryDatabase.getInstance().getMoodCounts(monthMap);
				showEntryCounts(monthCounts, countViews);

			}
		});

		// Returning false leaves the touch unconsumed, so the press effect runs and the click
		// listener still fires. Every header and paging button in this class repeats this pattern.
		prevButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				AppUtils.applyPressEffect(v, event);

				return false;
			}
		});

		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				currentDate.nextMonth();

				dateTitle.setText(currentDate.toString());
				EntryDatabase.getInstance().loadMonth(getApplicationContext(), currentDate.getMonth(),
						currentDate.getYear());

				HashMap<Integer, JSONObject> monthMap = EntryDatabase.getInstance().getCachedMonth();
				calendar.changeMonth(currentDate.getMonth(), currentDate.getYear());
				calendar.showMarkers(monthMap);

				ArrayList<Integer> monthCounts = EntryDatabase.getInstance().getMoodCounts(monthMap);
				showEntryCounts(monthCounts, countViews);

			}
		});

		nextButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				AppUtils.applyPressEffect(v, event);

				return false;
			}
		});

		// The calendar tab wires the three other tab icons. Its own icon gets no listener here, so
		// tapping it does nothing.
		ImageView settingButton = (ImageView) findViewById(R.id.ivHeaderSetting);
		settingButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showSettings();
			}
		});

		settingButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				AppUtils.applyPressEffect(v, event);

				return false;
			}
		});

		ImageView listButton = (ImageView) findViewById(R.id.ivHeaderList);
		listButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showList();
			}
		});

		listButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				AppUtils.applyPressEffect(v, event);

				return false;
			}
		});

		ImageView chartButton = (ImageView) findViewById(R.id.ivHeaderChart);
		chartButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showChart();
			}
		});

		chartButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				AppUtils.applyPressEffect(v, event);

				return false;
			}
		});

		// The banner is registered with AdManager only when ads are not removed, and it starts
		// invisible.
		if (!AppUtils.isAdsRemoved(getApplicationContext())) {
			AdManager.setBannerAd((AdView) findViewById(R.id.adViewCalendar));
			AdManager.setBannerVisibility(View.INVISIBLE);
		}

	}

	private void showList() {
		setContentView(R.layout.activity_main_list);
		currentTab = 2;
		highlightTabIcon(currentTab);

		// The progress layout stays up until the loader's onPostExecute hides it.
		RelativeLayout progressLayout = (RelativeLayout) findViewById(R.id.llProgressBar);

		ImageView settingButton = (ImageView) findViewById(R.id.ivHeaderSetting);
		settingButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showSettings();
			}
		});

		settingButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				AppUtils.applyPressEffect(v, event);

				return false;
			}
		});

		ImageView chartButton = (ImageView) findViewById(R.id.ivHeaderChart);
		chartButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showChart();
			}
		});

		chartButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				AppUtils.applyPressEffect(v, event);

				return false;
			}
		});

		ImageView calendarButton = (ImageView) findViewById(R.id.ivHeaderCalendar);
		calendarButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showCalendar();
			}
		});

		calendarButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				AppUtils.applyPressEffect(v, event);

				return false;
			}
		});

		RecyclerView entryRecycler = (RecyclerView) findViewById(R.id.rvListEntry);
		// Vertical scrolling is off in the layout manager, and nested scrolling is disabled once
		// the adapter is set, so the recycler never scrolls the list by itself.
		LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(),
				LinearLayoutManager.VERTICAL, false) {
			@Override
			public boolean canScrollVertically() {

				return false;
			}

		};

		entryRecycler.setLayoutManager(layoutManager);

		final TextView emptyView = (TextView) findViewById(R.id.tvNoPreEntry);

		FloatingActionButton filterButton = (FloatingActionButton) findViewById(R.id.fbFilterRange);
		// Kept hidden until the loader finishes, so the range cannot be changed while a load is
		// reading startDate and endDate.
		filterButton.setVisibility(View.INVISIBLE);

		filterButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDateFilterDialog();

			}
		});

		// Has to run before the loader starts, because the background load reads startDate and
		// endDate, and both are null on the first visit.
		initDateRange();

		// A new loader runs on each visit to this tab and after each saved filter.
		new EntryListLoader(progressLayout, emptyView, entryRecycler, filterButton).execute(new Void[0]);

	}

	private void showChart() {

		// Mood points and year counts are computed before setContentView. They come from the
		// calendar tab's cached month and from currentDate's year.
		ArrayList<MoodPoint> points = buildMoodPoints(EntryDatabase.getInstance().getCachedMonth());

		// Each of the three charts gets its own navigator copied from currentDate. Paging one
		// chart leaves the other charts and the calendar tab's month where they were.
		final MonthNavigator moodDate = new MonthNavigator(this);
		moodDate.setMonth(currentDate.getMonth());
		moodDate.setYear(currentDate.getYear());

		ArrayList<MonthCount> yearCounts = EntryDatabase.getInstance().getYearlyEntryCounts(getApplicationContext(),
				currentDate.getYear());

		setContentView(R.layout.activity_main_chart);
		currentTab = 3;
		highlightTabIcon(currentTab);

		ImageView settingButton = (ImageView) findViewById(R.id.ivHeaderSetting);
		settingButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showSettings();
			}
		});

		settingButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				AppUtils.applyPressEffect(v, event);

				return false;
			}
		});

		ImageView listButton = (ImageView) findViewById(R.id.ivHeaderList);
		listButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showList();
			}
		});

		listButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				AppUtils.applyPressEffect(v, event);

				return false;
			}
		});

		ImageView calendarButton = (ImageView) findViewById(R.id.ivHeaderCalendar);
		calendarButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showCalendar();
			}
		});

		calendarButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				AppUtils.applyPressEffect(v, event);

				return false;
			}
		});

		final TextView moodDateView = (TextView) findViewById(R.id.tvChartMoodDate);
		moodDateView.setText(currentDate.formatMonthYear(currentDate.getMonth(), currentDate.getYear()));

		final TextView moodMissingView = (TextView) findViewById(R.id.tvChartMoodMissingData);
		final MoodChart moodChart = (MoodChart) findViewById(R.id.chartMood);

		// A mood line needs at least two days with a mood. With fewer, the missing-data text
		// replaces the chart.
		if (points.size() < 2) {
			moodChart.setVisibility(View.GONE);
			moodMissingView.setVisibility(View.VISIBLE);

		} else {
			moodChart.setVisibility(View.VISIBLE);
			moodMissingView.setVisibility(View.GONE);
			moodChart.setMoodPoints(points);
			moodChart.invalidate();
		}

		ImageView moodPrev = (ImageView) findViewById(R.id.ivMoodMonthPre);
		moodPrev.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				moodDate.prevMonth();
				moodDateView.setText(moodDate.formatMonthYear(moodDate.getMonth(), moodDate.getYear()));
				updateMoodChart(moodChart, moodMissingView, moodDate.getMonth(), moodDate.getYear());

			}
		});

		moodPrev.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				AppUtils.applyPressEffect(v, event);

				return false;
			}
		});

		ImageView moodNext = (ImageView) findViewById(R.id.ivMoodMonthNext);
		moodNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				moodDate.nextMonth();
				moodDateView.setText(moodDate.formatMonthYear(moodDate.getMonth(), moodDate.getYear()));
				updateMoodChart(moodChart, moodMissingView, moodDate.getMonth(), moodDate.getYear());
			}
		});

		moodNext.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				AppUtils.applyPressEffect(v, event);

				return false;
			}
		});

		final TextView yearText = (TextView) findViewById(R.id.tvChartYear);
		yearText.setText("" + currentDate.getYear());

		// Only the year is set, because this navigator is paged with prevYear and nextYear.
		final MonthNavigator yearNavigator = new MonthNavigator(this);
		yearNavigator.setYear(currentDate.getYear());

		final TextView yearMissingView = (TextView) findViewById(R.id.tvEntryChartMissingData);
		final YearlyEntryChart yearlyChart = (YearlyEntryChart) findViewById(R.id.entryChart);

		yearlyChart.setChartData(yearCounts);

		// A maximum of zero means no month of the year has an entry, so the text is shown instead
		// of the chart.
		if (yearlyChart.getMaxNumberOfEntry() == 0) {
			yearlyChart.setVisibility(View.GONE);
			yearMissingView.setVisibility(View.VISIBLE);
		} else {
			yearlyChart.setVisibility(View.VISIBLE);
			yearMissingView.setVisibility(View.GONE);
			yearlyChart.invalidate();
		}

		ImageView yearPrev = (ImageView) findViewById(R.id.ivChartEntryYearPre);
		yearPrev.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				yearNavigator.prevYear();
				yearText.setText("" + yearNavigator.getYear());
				updateYearlyChart(yearlyChart, yearMissingView, yearNavigator.getYear());
			}
		});

		yearPrev.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				AppUtils.applyPressEffect(v, event);

				return false;
			}
		});

		ImageView yearNext = (ImageView) findViewById(R.id.ivChartEntryYearNext);
		yearNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				yearNavigator.nextYear();
				yearText.setText("" + yearNavigator.getYear());
				updateYearlyChart(yearlyChart, yearMissingView, yearNavigator.getYear());
			}
		});

		yearNext.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				AppUtils.applyPressEffect(v, event);

				return false;
			}
		});

		final TextView monthlyText = (TextView) findViewById(R.id.tvChartMonthly);
		monthlyText.setText(currentDate.formatMonthYear(currentDate.getMonth(), currentDate.getYear()));

		moodDateView.setText(currentDate.formatMonthYear(currentDate.getMonth(), currentDate.getYear()));

		final TextView monthlyMissingView = (TextView) findViewById(R.id.tvMonthlyEntryChartMissingData);

		final MonthNavigator monthNavigator = new MonthNavigator(this);
		monthNavigator.setMonth(currentDate.getMonth());
		monthNavigator.setYear(currentDate.getYear());

		final MonthlyEntryChart monthlyChart = (MonthlyEntryChart) findViewById(R.id.monthlyEntryChart);
		// The monthly chart is first drawn through updateMonthlyChart, which reads the month with
		// readMonth rather than from the cache.
		updateMonthlyChart(monthlyChart, monthlyMissingView, currentDate.getMonth(), currentDate.getYear());

		ImageView monthPrev = (ImageView) findViewById(R.id.ivChartEntryMonthPre);
		monthPrev.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				monthNavigator.prevMonth();
				monthlyText.setText(monthNavigator.formatMonthYear(monthNavigator.getMonth(), monthNavigator.getYear()));
				updateMonthlyChart(monthlyChart, monthlyMissingView, monthNavigator.getMonth(), monthNavigator.getYear());

			}
		});

		monthPrev.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				AppUtils.applyPressEffect(v, event);

				return false;
			}
		});

		ImageView monthNext = (ImageView) findViewById(R.id.ivChartEntryMonthNext);
		monthNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				monthNavigator.nextMonth();
				monthlyText.setText(monthNavigator.formatMonthYear(monthNavigator.getMonth(), monthNavigator.getYear()));
				updateMonthlyChart(monthlyChart, monthlyMissingView, monthNavigator.getMonth(), monthNavigator.getYear());
			}
		});

		monthNext.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				AppUtils.applyPressEffect(v, event);

				return false;
			}
		});

	}

	private void showSettings() {
		setContentView(R.layout.activity_main_setting);
		currentTab = 4;
		highlightTabIcon(currentTab);

		ImageView listButton = (ImageView) findViewById(R.id.ivHeaderList);
		listButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showList();
			}
		});

		listButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				AppUtils.applyPressEffect(v, event);

				return false;
			}
		});

		ImageView chartButton = (ImageView) findViewById(R.id.ivHeaderChart);
		chartButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showChart();
			}
		});

		chartButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				AppUtils.applyPressEffect(v, event);

				return false;
			}
		});

		ImageView calendarButton = (ImageView) findViewById(R.id.ivHeaderCalendar);
		calendarButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showCalendar();
			}
		});

		calendarButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				AppUtils.applyPressEffect(v, event);

				return false;
			}
		});

		// Password, theme and language open their own activities with no result expected. Coming
		// back does not rebuild this tab.
		LinearLayout pwLayout = (LinearLayout) findViewById(R.id.llPassword);
		pwLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(activity, PasswordSettingActivity.class);
				startActivity(intent);
			}
		});

		LinearLayout themeLayout = (LinearLayout) findViewById(R.id.llChangeTheme);
		themeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(activity, ThemeSettingActivity.class);
				startActivity(intent);
			}
		});

		LinearLayout langLayout = (LinearLayout) findViewById(R.id.llLang);
		langLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(activity, LanguageSettingActivity.class);
				startActivity(intent);
			}
		});

		LinearLayout moreAppLayout = (LinearLayout) findViewById(R.id.llMoreApp);
		moreAppLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// If no installed app can handle the view intent, the click is ignored.
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/developer?id=ExampleStudio")));

				} catch (ActivityNotFoundException ex) {
					// no app can open the store page
				}

			}
		});

		LinearLayout rateLayout = (LinearLayout) findViewById(R.id.llRate);
		rateLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Tries the store app's market scheme first. If no activity handles it, the same
				// listing is opened over https.
				try {
					Uri uri = Uri.parse("market://details?id=" + getPackageName());
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				} catch (ActivityNotFoundException anfe) {
					Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);

				}

			}
		});

		ImageView adsRemovedIcon = (ImageView) findViewById(R.id.ivAdsRemoved);
		boolean isAdsRemoved = AppUtils.isAdsRemoved(getApplicationContext());

		// The check mark reflects the ad state read once when the tab is built.
		if (isAdsRemoved) {

			adsRemovedIcon.setVisibility(View.VISIBLE);

		}

		LinearLayout removeAdsLayout = (LinearLayout) findViewById(R.id.llRemoveAds);
		removeAdsLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Checks the ad state again at click time, and does nothing when ads are already
				// removed. Otherwise it opens ShopActivity only with a network connection, and
				// shows a centered toast without one.
				boolean isAdsRemoved = AppUtils.isAdsRemoved(getApplicationContext());
				if (!isAdsRemoved) {
					boolean isConnected = AppUtils.isNetworkAvailable(activity);
					if (!isConnected) {
						ToastHelper.showToast(activity, activity.getString(R.string.no_connection), Gravity.CENTER);
					} else {

						Intent intent = new Intent(activity, ShopActivity.class);
						startActivity(intent);
					}
				}

			}
		});

		if (!AppUtils.isAdsRemoved(getApplicationContext())) {
			AdManager.setBannerAd((AdView) findViewById(R.id.adViewSetting));
			AdManager.setBannerVisibility(View.INVISIBLE);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Updates a tab only while the tab that shows the change is current. Request 1, a new
		// entry from the calendar, needs result 1. Request 2, the day view, accepts 1, 3 or 4.
		// Request 4 rebuilds the list tab on 1, 3 or 4. Any other code or tab is ignored.
		if (requestCode == 1) {
			if (resultCode == 1 && currentTab == 1) {
				handleEntryResult(intent);
			}

		} else if (requestCode == 2) {
			if ((resultCode == 1 || resultCode == 3 || resultCode == 4)
					&& currentTab == 1) {
				handleEntryResult(intent);
			}

		} else if (requestCode == 4) {
			if ((resultCode == 1 || resultCode == 3 || resultCode == 4)
					&& currentTab == 2) {
				showList();
			}

		}

	}

	private void handleEntryResult(Intent intent) {
		// Expects extras holding date_passed. When it is present, this reloads currentDate's month
		// rather than the returned date's month, then rebuilds the calendar tab.
		Bundle bundle = intent.getExtras();
		int[] date = bundle.getIntArray("date_passed");

		if (date != null) {
			// reload on every change: an entry moved out of the displayed month leaves its old day here
			EntryDatabase.getInstance().loadMonth(getApplicationContext(), currentDate.getMonth(),
					currentDate.getYear());
			showCalendar();

		}

	}

	private void highlightTabIcon(int currentTab) {

		// Icons are looked up in the current layout, so this must be called after setContentView.
		// The current tab's icon gets its colored drawable and the other three get gray ones. A
		// value outside 1 to 4 leaves the icons as inflated.
		ImageView calendarIcon = (ImageView) findViewById(R.id.ivHeaderCalendar);
		ImageView listIcon = (ImageView) findViewById(R.id.ivHeaderList);
		ImageView chartIcon = (ImageView) findViewById(R.id.ivHeaderChart);
		ImageView settingIcon = (ImageView) findViewById(R.id.ivHeaderSetting);

		if (currentTab == 1) {
			calendarIcon.setImageResource(R.drawable.ic_tab_calendar);
			listIcon.setImageResource(R.drawable.ic_tab_list_gray);
			chartIcon.setImageResource(R.drawable.ic_tab_chart_gray);
			settingIcon.setImageResource(R.drawable.ic_tab_setting_gray);

		} else if (currentTab == 2) {
			calendarIcon.setImageResource(R.drawable.ic_tab_calendar_gray);
			listIcon.setImageResource(R.drawable.ic_tab_list);
			chartIcon.setImageResource(R.drawable.ic_tab_chart_gray);
			settingIcon.setImageResource(R.drawable.ic_tab_setting_gray);

		} else if (currentTab == 3) {
			calendarIcon.setImageResource(R.drawable.ic_tab_calendar_gray);
			listIcon.setImageResource(R.drawable.ic_tab_list_gray);
			chartIcon.setImageResource(R.drawable.ic_tab_chart);
			settingIcon.setImageResource(R.drawable.ic_tab_setting_gray);

		} else if (currentTab == 4) {
			calendarIcon.setImageResource(R.drawable.ic_tab_calendar_gray);
			listIcon.setImageResource(R.drawable.ic_tab_list_gray);
			chartIcon.setImageResource(R.drawable.ic_tab_chart_gray);
			settingIcon.setImageResource(R.drawable.ic_tab_setting);

		}

	}

	/**
	 * Builds one point per day key from 0 to 30 whose entries carry a mood. Entries with a
	 * negative mood are skipped, and a day left with none is omitted. The x value is the day
	 * index.
	 */
	private ArrayList<MoodPoint> buildMoodPoints(HashMap<Integer, JSONObject> entryMap) {
		ArrayList<MoodPoint> result = new ArrayList<MoodPoint>();

		for (int i = 0; i < 31; i++) {
			if (entryMap.containsKey(i)) {
				ArrayList<DiaryEntry> dayEntries = EntryDatabase.getInstance().getEntriesOfDayFrom(entryMap, i);
				if (dayEntries.size() > 0) {

					int validMoodCount = 0;
					float totalMood = 0;

					for (DiaryEntry entry : dayEntries) {
						if (entry.getMood() >= 0) {
							totalMood += entry.getMood();
							validMoodCount++;
						}
					}

					if (validMoodCount > 0) {
						// y coord is inverse of mood range
						float averageMood = 4.0F - totalMood / validMoodCount;
						MoodPoint mp = new MoodPoint(i, averageMood);
						result.add(mp);
					}

				}
			}
		}

		return result;
	}

	private void updateMoodChart(MoodChart moodChart, TextView moodMissingView, int month, int year) {
		// Same display rule as in showChart, but the month comes from readMonth for the
		// navigator's month instead of from loadMonth and getCachedMonth.
		ArrayList<MoodPoint> points = buildMoodPoints(EntryDatabase.getInstance().readMonth(getApplicationContext(),
				month, year));
		if (points.size() < 2) {
			moodChart.setVisibility(View.GONE);
			moodMissingView.setVisibility(View.VISIBLE);

		} else {
			moodChart.setVisibility(View.VISIBLE);
			moodMissingView.setVisibility(View.GONE);
			moodChart.setMoodPoints(points);
			moodChart.invalidate();
		}

	}

	private void updateYearlyChart(YearlyEntryChart yearlyChart, TextView yearMissingView, int year) {
		ArrayList<MonthCount> yearCounts = EntryDatabase.getInstance().getYearlyEntryCounts(getApplicationContext(),
				year);
		// The counts go into the chart first, because getMaxNumberOfEntry is asked of the chart
		// afterwards.
		yearlyChart.setChartData(yearCounts);

		if (yearlyChart.getMaxNumberOfEntry() == 0) {
			yearlyChart.setVisibility(View.GONE);
			yearMissingView.setVisibility(View.VISIBLE);
		} else {
			yearlyChart.setVisibility(View.VISIBLE);
			yearMissingView.setVisibility(View.GONE);
			yearlyChart.invalidate();
		}

	}

	private void updateMonthlyChart(MonthlyEntryChart monthlyChart, TextView monthlyMissingView, int month, int year) {

		HashMap<Integer, JSONObject> entryMap = EntryDatabase.getInstance().readMonth(getApplicationContext(), month, year);
		Calendar calendar = Calendar.getInstance();
		int currentDay = calendar.get(Calendar.DATE);
		int currentMonth = calendar.get(Calendar.MONTH);
		int currentYear = calendar.get(Calendar.YEAR);

		// Setting the first of the given month and asking for its actual maximum gives the month's
		// length. For example, month index 1 of 2024 gives 29.
		calendar.set(year, month, 1);
		int days = calendar.getActualMaximum(Calendar.DATE);

		calendar.set(currentYear, currentMonth, currentDay);
		ArrayList<DayCount> monthCounts = buildMonthlyEntryCounts(entryMap, days);

		boolean hasData = false;
		// The scan stops at the first day with a positive count. A month with no entries shows the
		// missing-data text.
		for (int i = 0; i < monthCounts.size() && !hasData; i++) {
			DayCount dayCount = monthCounts.get(i);
			if (dayCount.getCount() > 0) {
				hasData = true;
			}
		}

		if (hasData) {
			monthlyChart.setVisibility(View.VISIBLE);
			monthlyMissingView.setVisibility(View.GONE);
			monthlyChart.setChartData(monthCounts);
			monthlyChart.invalidate();
		} else {
			monthlyChart.setVisibility(View.GONE);
			monthlyMissingView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Returns exactly numberOfDays counts, one per day index, with zero for days missing from the
	 * map, so the chart always gets a full month. For example, 30 days with entries only on index
	 * 4 give 29 zeros and one count.
	 */
	private ArrayList<DayCount> buildMonthlyEntryCounts(HashMap<Integer, JSONObject> entryMap, int numberOfDays) {
		ArrayList<DayCount> result = new ArrayList<DayCount>();

		for (int i = 0; i < numberOfDays; i++) {
			if (entryMap.containsKey(i)) {
				ArrayList<DiaryEntry> dayEntries = EntryDatabase.getInstance().getEntriesOfDayFrom(entryMap, i);
				DayCount count = new DayCount(i, dayEntries.size());
				result.add(count);
			} else {
				DayCount count = new DayCount(i, 0);
				result.add(count);
			}
		}

		return result;
	}

	private void showDateFilterDialog() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View popupView = inflater.inflate(R.layout.popup_filter_date, null);

		// A full-screen dialog with a transparent background, which a tap outside cannot close.
		final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.setContentView(popupView);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		dialog.setCanceledOnTouchOutside(false);
		// Picks left by a cancelled dialog are dropped, so Save starts from the range shown.
		pendingStartDate = startDate;
		pendingEndDate = endDate;

		final TextView startDateView = (TextView) popupView.findViewById(R.id.tvStartDate);
		setDateText(startDateView, startDate);

		final TextView endDateView = (TextView) popupView.findViewById(R.id.tvEndDate);
		setDateText(endDateView, endDate);

		TextView saveButton = (TextView) popupView.findViewById(R.id.tvSave);
		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Save commits only a range whose start is not after its end. The pending fields
				// alias the committed arrays, but the pickers replace them with new arrays rather
				// than writing into them, so the committed range changes only here.
				boolean isNotAfter = isNotAfter(pendingStartDate, pendingEndDate);
				if (isNotAfter) {
					startDate = pendingStartDate;
					endDate = pendingEndDate;
					// showList rebuilds the tab and starts a new load with the new range, and the
					// dialog closes after that.
					showList();
					dialog.dismiss();
				} else {
					ToastHelper.showToast(activity, getString(R.string.not_valid_range));
				}

			}
		});

		TextView cancelButton = (TextView) popupView.findViewById(R.id.tvClose);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel only dismisses. Pending picks are reset the next time the dialog opens.
				dialog.dismiss();
			}
		});

		ImageView editStartDate = (ImageView) popupView.findViewById(R.id.ivStartDate);
		editStartDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The picker opens on the committed start date, not on an earlier pick made in
				// this dialog. The chosen date updates only pendingStartDate and its label.
				showDatePicker(startDate, new OnDateSelectedListener() {

					@Override
					public void onDateSelected(int[] date) {
						pendingStartDate = date;
						setDateText(startDateView, pendingStartDate);

					}
				});

			}
		});

		ImageView editEndDate = (ImageView) popupView.findViewById(R.id.ivEndDate);
		editEndDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Same as the start picker: it opens on the committed end date and updates only
				// pendingEndDate and its label.
				showDatePicker(endDate, new OnDateSelectedListener() {

					@Override
					public void onDateSelected(int[] date) {
						pendingEndDate = date;
						setDateText(endDateView, pendingEndDate);

					}
				});

			}
		});

		dialog.show();

	}

	private void showDatePicker(final int[] date, final OnDateSelectedListener listener) {
		LayoutInflater inflater = LayoutInflater.from(this);
		View popupView = inflater.inflate(R.layout.popup_pickdate, null);
		// Starts the picker on date's month and year, with date marked as selected. Tapping a day
		// passes its tag array to the listener and closes the picker. Close dismisses without
		// calling the listener.
		final MonthNavigator newDate = new MonthNavigator(this, date[1], date[2]);

		final Dialog dialog = new Dialog(this);
		dialog.setContentView(popupView);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		dialog.setCanceledOnTouchOutside(false);

		final DiaryCalendar calendar = (DiaryCalendar) popupView.findViewById(R.id.pickDateCalender);
		calendar.setSelectedDate(date);
		calendar.changeMonth(date[1], date[2]);
		calendar.setOnClickListener(new DiaryCalendar.OnDayClickListener() {

			@Override
			public void onDayClick(View v) {
				int[] newDate = (int[]) v.getTag();
				listener.onDateSelected(newDate);
				dialog.dismiss();

			}
		});

		final TextView dateTitle = (TextView) popupView.findViewById(R.id.tvDateTitle);
		dateTitle.setText(newDate.toString());

		ImageView prevButton = (ImageView) popupView.findViewById(R.id.ivPrevMonth);
		ImageView nextButton = (ImageView) popupView.findViewById(R.id.ivNextMonth);

		prevButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				newDate.prevMonth();

				// The selection is set again before each month change, so the picked date stays
				// marked when its month comes back into view.
				calendar.setSelectedDate(date);
				calendar.changeMonth(newDate.getMonth(), newDate.getYear());
				dateTitle.setText(newDate.toString());

			}
		});

		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				newDate.nextMonth();

				calendar.setSelectedDate(date);
				calendar.changeMonth(newDate.getMonth(), newDate.getYear());
				dateTitle.setText(newDate.toString());

			}
		});

		TextView closeButton = (TextView) popupView.findViewById(R.id.tvPickDateClose);
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();

	}

	// default filter range: the whole current month
	private void initDateRange() {
		// Runs only while endDate is null, which is the first list visit of this activity
		// instance. For example, March 2024 is month index 2 with 31 days, so the range becomes
		// start {0, 2, 2024} and end {30, 2, 2024}.
		if (endDate == null) {
			endDate = new int[3];
			startDate = new int[3];

			endDate[1] = currentDate.getMonth();
			endDate[2] = currentDate.getYear();
			startDate[0] = 0;
			startDate[1] = currentDate.getMonth();
			startDate[2] = currentDate.getYear();

			Calendar calendar = new GregorianCalendar(currentDate.getYear(), currentDate.getMonth(), 1);
			int lastDay = calendar.getActualMaximum(Calendar.DATE);
			endDate[0] = lastDay - 1;

			// The pending arrays get separate copies here, while showDateFilterDialog later
			// aliases them to the committed arrays.
			pendingStartDate = new int[3];
			pendingEndDate = new int[3];

			for (int i = 0; i < 3; i++) {
				pendingStartDate[i] = startDate[i];
				pendingEndDate[i] = endDate[i];

			}

		}
	}

	/**
	 * Turns the 0-based day index back into a day of the month by adding 1, in the default locale.
	 * For example, {0, 0, 2024} prints as "Mon, 1 Jan 2024" in an English locale. Time fields keep
	 * the current time, and only the date is formatted.
	 */
	private void setDateText(TextView dateView, int[] date) {

		GregorianCalendar calendar = new GregorianCalendar();
		SimpleDateFormat dateFormat = new SimpleDateFormat("E, d MMM yyyy");
		calendar.set(date[2], date[1], date[0] + 1);

		String dateText = dateFormat.format(calendar.getTime());

		dateView.setText(dateText);

	}

	/**
	 * Compares year first, then month, then day index, and treats equal dates as not after. For
	 * example, start {5, 2, 2023} and end {1, 3, 2023} share a year, and month 2 is before 3, so
	 * the result is true even though day 5 is after day 1.
	 */
	private boolean isNotAfter(int[] startDate, int[] endDate) {
		boolean isNotAfter = false;
		if (startDate[2] > endDate[2]) {

		} else if (startDate[2] == endDate[2]) {

			if (startDate[1] > endDate[1]) {

			} else if (startDate[1] == endDate[1]) {
				if (startDate[0] > endDate[0]) {

				} else {
					isNotAfter = true;

				}

			} else {
				isNotAfter = true;

			}

		} else {
			isNotAfter = true;

		}

		return isNotAfter;
	}

	/**
	 * Loads the filtered entries off the UI thread and keeps the views of the list layout it was
	 * created for.
	 */
	private class EntryListLoader extends AsyncTask<Void, Void, Void> {

		ArrayList<DiaryEntry> entries;
		RelativeLayout progressLayout;
		TextView emptyView;
		RecyclerView recyclerView;
		FloatingActionButton filterButton;

		public EntryListLoader(RelativeLayout progressLayout, TextView emptyView, RecyclerView recyclerView,
				FloatingActionButton filterButton) {

			this.progressLayout = progressLayout;
			this.emptyView = emptyView;
			this.recyclerView = recyclerView;
			this.filterButton = filterButton;

		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			// Runs on a background thread. The result is always null, and the entries reach
			// onPostExecute through the entries field.
			return loadEntries(arg0);
		}

		@Override
		protected void onPostExecute(Void result) {

			showEntries(result);

		}

		@Override
		protected void onProgressUpdate(Void... values) {

			updateProgress(values);

		}

		protected Void loadEntries(Void... params) {
			// Reads the outer startDate and endDate when the background step runs, not when the
			// task is created.
			entries = EntryDatabase.getInstance().loadEntriesInRange(getApplicationContext(), startDate, endDate);

			return null;
		}

		/**
		 * Runs on the UI thread after the load. A null or empty result shows the empty text, and
		 * only at this point does the filter button become usable.
		 */
		protected void showEntries(Void result) {
			progressLayout.setVisibility(View.GONE);
			entryAdapter = new EntryPreviewAdapter(activity, entries, true);
			recyclerView.setAdapter(entryAdapter);

			ViewCompat.setNestedScrollingEnabled(recyclerView, false);

			if (entries == null || entries.size() == 0) {
				emptyView.setVisibility(View.VISIBLE);
			} else {
				emptyView.setVisibility(View.GONE);
			}
			filterButton.setVisibility(View.VISIBLE);
		}

		protected void updateProgress(Void... values) {

		}

	}

	private void showEntryCounts(ArrayList<Integer> counts, TextView[] textViewCounts) {
		// Writes count i into view i and skips any view missing from the layout.
		for (int i = 0; i < counts.size(); i++) {
			if (textViewCounts[i] != null) {
				textViewCounts[i].setText(String.valueOf(counts.get(i)));

			}
		}

	}

	/**
	 * Copies aaa.zip from the app's internal files directory into testDir on external storage.
	 * mkdirs returns false both when creation fails and when the directory already exists, and the
	 * copy runs only when it returns true. Copy exceptions are logged and swallowed.
	 */
	private void backupToSdCard() {
		if (AppUtils.isSdCardWritable()) {
			DebugLog.log("backupDiary", "----can write to sd card------");

			File testDir = new File(Environment.getExternalStorageDirectory(), "testDir");
			boolean isMade = testDir.mkdirs();
			if (!isMade) {
				// we need to make sure we actually created our directory
				DebugLog.log("backupDiary", "---- we couldn't find your sd card");

			} else {
				try {
					AppUtils.copyFile(new File(getApplicationContext().getFilesDir().toString() + "/aaa.zip"), new File(
							Environment.getExternalStorageDirectory() + "/testDir/aaa.zip"));

				} catch (Exception e) {
					DebugLog.log("", "backupDiary Exception" + e.toString());
				}

			}

		} else {
			DebugLog.log("backupDiary", "----can not write to sd card------");
		}

	}

	/**
	 * Callback for showDatePicker, given the tapped day's tag array of day index, month and year.
	 */
	interface OnDateSelectedListener {
		void onDateSelected(int[] date);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Logs every permission result and runs the backup for each granted write-external-storage
		// permission, whatever the requestCode.
		DebugLog.log("MainActivity", "onRequestPermissionsResult requestCode=" + requestCode);

		// permissions and grantResults are parallel arrays.
		for (int i = 0; i < permissions.length; i++) {
			DebugLog.log("MainActivity onRequestPermissionsResult",
					"Permission: " + permissions[i] + " is " + ((grantResults[i] == PackageManager.PERMISSION_GRANTED) ? "ALLOWED" : "DENIED")
							+ "requestCode=" + requestCode);

			if (permissions[i].equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {

					backupToSdCard();
				}
			}

		}
	}

}
