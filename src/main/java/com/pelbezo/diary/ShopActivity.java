/*
 * Shop screen with a back button and one remove-ads offer. Tapping the offer calls
 * BillingService.purchase with "remove_ads". When that returns true, the boolean "ads_removed" is
 * written to prefs "shop", which is the flag AppUtils.isAdsRemoved reads, and the status line
 * shows the done text. Otherwise it shows the failed text and nothing is saved.
 */
package com.pelbezo.diary;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbezo.diary.util.AppUtils;

import billing.BillingService;

public class ShopActivity extends BaseThemedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate applies the saved theme, so it must run before setContentView inflates
        // the layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);

        final TextView status = findViewById(R.id.tvShopStatus);

        ImageView backButton = findViewById(R.id.ivBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { finish(); }
        });
        // Returning false leaves the tap unconsumed, so the click listener above still finishes
        // the screen after the press dim.
        backButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) { AppUtils.applyPressEffect(v, event); return false; }
        });

        findViewById(R.id.llRemoveAdsOffer).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (BillingService.purchase("remove_ads")) {
                    // apply updates the in-memory prefs at once, so a later isAdsRemoved in this
                    // process already sees true.
                    getSharedPreferences("shop", MODE_PRIVATE).edit().putBoolean("ads_removed", true).apply();
                    status.setText(R.string.shop_purchase_done);
                } else {
                    status.setText(R.string.shop_purchase_failed);
                }
            }
        });
    }
}
