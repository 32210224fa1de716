/*
 * Lists the diary entries of one day and tracks whether child screens changed them. onCreate loads
 * the day's entries from the EntryDatabase singleton into a list that does not scroll by itself,
 * and wires the add and back buttons. Results from children go through onActivityResult to
 * refreshEntries, which reloads the database and rebuilds the list. The last relevant result code
 * and returned date are kept in fields, and finishWithResult hands them back on both the back
 * button and system back.
 */
package com.pelbezo.diary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbezo.diary.adapter.EntryPreviewAdapter;
import com.pelbezo.diary.data.EntryDatabase;
import com.pelbezo.diary.model.DiaryEntry;
import com.pelbezo.diary.util.AppUtils;

import java.util.ArrayList;

public class DayEntryActivity extends BaseThemedActivity {

    private Activity activity;

    /**
     * datePassed comes from the caller: element 0 selects the day's entries, and elements 1 and 2
     * are passed to loadMonth. returnedDate stays null until a child result reaches
     * refreshEntries, and finishWithResult sends it as it stands.
     */
    private int[] datePassed, returnedDate;
    int resultCode;

    RecyclerView recyclerView;

    private TextView noEntryView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // Stays RESULT_OK until a child result that changed an entry is handled below.
        resultCode = RESULT_OK;

        //Data from calling activity
        Bundle extras = getIntent().getExtras();
        // The calling intent must carry extras holding date_passed, since both the bundle and the
        // array are used without a null check.
        datePassed = extras.getIntArray("date_passed");

        //View
        setContentView(R.layout.activity_entry_of_day);
        noEntryView = (TextView) findViewById(R.id.tvNoEntry);
        noEntryView.setVisibility(View.GONE);


        recyclerView = (RecyclerView) findViewById(R.id.rvListEntryInDay);
        // Vertical scrolling is turned off here, and nested scrolling is turned off below.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerView.setLayoutManager(layoutManager);

        ArrayList<DiaryEntry> entryForDisplay = EntryDatabase.getInstance().getEntriesOfDay(datePassed[0]);
        // Each entry gets the full displayed date array, although the lookup used only element 0.
        for (DiaryEntry entry : entryForDisplay) {
            entry.setDate(datePassed);
        }
        EntryPreviewAdapter adapter = new EntryPreviewAdapter(this, entryForDisplay, false);
        recyclerView.setAdapter(adapter);
        ViewCompat.setNestedScrollingEnabled(recyclerView, false);
        // The no-entry message starts hidden and is shown only for an empty day.
        if (entryForDisplay.size() == 0) {
            noEntryView.setVisibility(View.VISIBLE);
        }



        FloatingActionButton fabAdd = (FloatingActionButton) findViewById(R.id.fbDayEntryAdd);
        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the editor for this date in mode 0 under request code 1, whose result
                // onActivityResult handles.
                Intent intent = new Intent(activity, EditEntryActivity.class);
                final Bundle bundleToSend = new Bundle();
                bundleToSend.putIntArray("date_passed", datePassed);
                bundleToSend.putInt("mode_passed", 0);
                intent.putExtras(bundleToSend);
                startActivityForResult(intent, 1);
            }
        });

        ImageView backButton = (ImageView) findViewById(R.id.ivBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
        backButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                AppUtils.applyPressEffect(v, event);
                // Returning false leaves the event unconsumed, so the click listener still runs
                // after the press effect.
                return false;
            }
        });


    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    private void finishWithResult() {
        Intent intent = new Intent();
        final Bundle bundleToSend = new Bundle();
        bundleToSend.putIntArray("date_passed", returnedDate);
        intent.putExtras(bundleToSend);
        // The code passed back is that of the last result that changed an entry, or RESULT_OK for none.
        setResult(resultCode, intent);
        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DebugLog.log("DayEntryActivity", "requestCode=" + requestCode + "resultCode=" + resultCode);
        // Request 1 needs result 1 with data, and request 3 accepts result 3 with data or result
        // 4. Any other pair leaves both the list and this.resultCode unchanged. For example,
        // result 1 for request 1 reloads the list only if the returned date matches, yet
        // this.resultCode becomes 1 either way.
        if (requestCode == 1) {
            if (resultCode == 1) {
                if (data != null) {
                    refreshEntries(data, false);
                    this.resultCode = 1;
                }
            }
        } else if (requestCode == 3) {
            if (resultCode == 3) {
                if (data != null) {
                    refreshEntries(data, true);
                    this.resultCode = 3;
                }
            } else if (resultCode == 4) {
                // data must be non-null here, because refreshEntries reads its extras straight
                // away.
                refreshEntries(data, true);
                this.resultCode = 4;
            }
        }
    }

    /**
     * Reloads when the returned date equals the shown one, or whenever hasDelete is set, so
     * request 3 results reload as soon as any date is returned. The list is rebuilt for the shown
     * date, not the returned one, and a new adapter replaces the old one.
     */
    private void refreshEntries(Intent data, boolean hasDelete) {
        Bundle extras = data.getExtras();
        returnedDate = extras.getIntArray("date_passed");
        if (returnedDate != null) {
            if (AppUtils.datesEqual(datePassed, returnedDate) || hasDelete) {
                //Reload month data
                EntryDatabase.getInstance().loadMonth(getApplicationContext(), datePassed[1], datePassed[2]);

                ArrayList<DiaryEntry> entryForDisplay = EntryDatabase.getInstance().getEntriesOfDay(datePassed[0]);
                for (DiaryEntry entry : entryForDisplay) {
                    entry.setDate(datePassed);
                }
                EntryPreviewAdapter adapter = new EntryPreviewAdapter(this, entryForDisplay, false);
                recyclerView.setAdapter(adapter);

                //show/hide the no-entry message
                if (entryForDisplay.size() > 0) {
                    noEntryView.setVisibility(View.GONE);
                } else {
                    noEntryView.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
