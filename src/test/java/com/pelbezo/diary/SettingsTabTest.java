/*
 * Exercises the settings tab of MainActivity: each row is checked by the intent its click starts,
 * the remove-ads row against network and purchase state, and AdManager's banners against
 * connectivity. network() swaps the active NetworkInfo on the shadowed ConnectivityManager and
 * returns the previous one, so a test can cut the connection and later restore it. The purchase
 * answer is held statically in BillingService, so unpaid() resets it after each test to keep a
 * paid answer from reaching the next one.
 */
package com.pelbezo.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pelbezo.diary.ads.AdManager;
import com.pelbezo.diary.util.AppUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import billing.BillingService;

@RunWith(RobolectricTestRunner.class)
public class SettingsTabTest {

	@After
	public void unpaid() {
		BillingService.setPaidForTesting(false);
	}

	/** Sets the active network (null: none) and returns the one before. */
	private static NetworkInfo network(NetworkInfo info) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The value in place before the change; tests hand it back to restore the network the app
		// treats as connected.
		NetworkInfo before = manager.getActiveNetworkInfo();
		shadowOf(manager).setActiveNetworkInfo(info);
		return before;
	}


	private static String started(ShadowActivity shadow) {
		// getNextStartedActivity takes the intent off the queue, so successive calls check
		// successive clicks; callers use this only after a click that starts a screen.
		return shadow.getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void settingsRowsOpenScreensStoreLinksAndShop() {
		MainActivity main = AppStart.openTab(R.id.ivHeaderSetting);
		ShadowActivity shadow = shadowOf(main);
		main.findViewById(R.id.llPassword).performClick();
		assertEquals(PasswordSettingActivity.class.getName(), started(shadow));
		main.findViewById(R.id.llChangeTheme).performClick();
		assertEquals(ThemeSettingActivity.class.getName(), started(shadow));
		main.findViewById(R.id.llLang).performClick();
		assertEquals(LanguageSettingActivity.class.getName(), started(shadow));

		main.findViewById(R.id.llMoreApp).performClick();
		// Store rows open ACTION_VIEW intents on links rather than an activity of the app, so
		// their action and data are checked instead of a class name.
		Intent store = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getDataString().startsWith("http://play.google.com/store/apps/developer"));
		main.findViewById(R.id.llRate).performClick();
		store = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=" + main.getPackageName(), store.getDataString());

		assertEquals(View.GONE, main.findViewById(R.id.ivAdsRemoved).getVisibility());
		// With no active network, remove-ads is refused with a toast and starts nothing.
		NetworkInfo connected = network(null);
		main.findViewById(R.id.llRemoveAds).performClick();
		// Runs pending main-looper work so anything the click posted has happened before the toast
		// and the start queue are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(main.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
		assertNull(shadow.getNextStartedActivity());
		network(connected);
		main.findViewById(R.id.llRemoveAds).performClick();
		assertEquals(ShopActivity.class.getName(), started(shadow));
	}

	@Test
	public void shopRemovesAdsOnlyWhenPaid() {
		MainActivity main = AppStart.openTab(R.id.ivHeaderSetting);
		main.findViewById(R.id.llRemoveAds).performClick();
		ShopActivity shop = AppStart.follow(main, ShopActivity.class);
		TextView status = shop.findViewById(R.id.tvShopStatus);
		// While purchases answer unpaid, the offer shows the failure text and the ads flag stays
		// off.
		shop.findViewById(R.id.llRemoveAdsOffer).performClick();
		assertEquals(shop.getString(R.string.shop_purchase_failed), status.getText().toString());
		assertFalse(AppUtils.isAdsRemoved(shop));

		BillingService.setPaidForTesting(true);
		shop.findViewById(R.id.llRemoveAdsOffer).performClick();
		assertEquals(shop.getString(R.string.shop_purchase_done), status.getText().toString());
		// Read through the main screen's context, showing the flag is stored where any screen sees
		// it rather than held by the shop.
		assertTrue(AppUtils.isAdsRemoved(main));
		shop.findViewById(R.id.ivBack).performClick();
		assertTrue(shop.isFinishing());

		// The calendar now binds no banner: AdManager still holds the old one, so hiding it
		// leaves the calendar's untouched.
		main.findViewById(R.id.ivHeaderCalendar).performClick();
		AdManager.setBannerVisibility(View.GONE);
		assertNotEquals(View.GONE, main.findViewById(R.id.adViewCalendar).getVisibility());

		main.findViewById(R.id.ivHeaderSetting).performClick();
		// Once paid, the tab marks ads as removed and the row starts nothing on a further tap.
		assertEquals(View.VISIBLE, main.findViewById(R.id.ivAdsRemoved).getVisibility());
		main.findViewById(R.id.llRemoveAds).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void bannerFollowsNetworkAndInterstitialStaysUnloaded() {
		// The network is cut before launch so the first banner set-up runs offline.
		NetworkInfo connected = network(null);
		MainActivity main = AppStart.launch(MainActivity.class);
		assertEquals(View.INVISIBLE, main.findViewById(R.id.adViewCalendar).getVisibility());
		assertFalse(AdManager.isInterstitialLoaded());
		// Called with nothing loaded; the test only needs it to return without failing.
		AdManager.showInterstitialAd();

		main.findViewById(R.id.ivHeaderSetting).performClick();
		View banner = main.findViewById(R.id.adViewSetting);
		assertEquals(View.INVISIBLE, banner.getVisibility());
		// With a network the banner is forced visible, whatever visibility is asked.
		network(connected);
		AdManager.setBannerVisibility(View.INVISIBLE);
		assertEquals(View.VISIBLE, banner.getVisibility());
	}
}
