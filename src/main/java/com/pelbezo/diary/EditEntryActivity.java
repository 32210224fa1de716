/*
 * Screen for creating, viewing and editing one diary entry with a title, text, mood, date and
 * attached photos. It starts from intent extras: a date array in day, month, year order, a mode,
 * and an optional serialized entry. In mode 1 it shows the stored entry read-only until the edit
 * button is tapped. It lets the user pick a mood, move the entry to another day in a calendar
 * dialog, attach camera or gallery photos, and delete the entry. Save, update and delete go
 * through the EntryDatabase singleton, and each outcome finishes the activity with a numeric
 * result code, plus the affected date on success. Photo files are tracked in two lists: files made
 * in this session are deleted when the edit is abandoned, while removals of already stored files
 * take effect only after a successful save.
 */
package com.pelbezo.diary;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbezo.diary.adapter.MoodAdapter;
import com.pelbezo.diary.adapter.ThumbAdapter;
import com.pelbezo.diary.adapter.ThumbDeleteListener;
import com.pelbezo.diary.ads.AdManager;
import com.pelbezo.diary.data.EntryDatabase;
import com.pelbezo.diary.model.DiaryEntry;
import com.pelbezo.diary.model.MonthNavigator;
import com.pelbezo.diary.model.MoodItem;
import com.pelbezo.diary.util.AppUtils;
import com.pelbezo.diary.util.PermissionHelper;
import com.pelbezo.diary.ui.DiaryCalendar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ThumbDeleteListener so the preview strip can report a removed thumbnail back through
 * onDelete.
 */
public class EditEntryActivity extends BaseThemedActivity implements ThumbDeleteListener {

    private EditText titleInput;
    private EditText contentInput;
    private ImageView editModeButton;
    private ImageView moodButton;
    private ImageView moodImage;
    private ImageView calendarButton;
    private ImageView insertPictureButton;
    private ImageView deleteButton;
    private LinearLayout editControl;
    private LinearLayout footer;
    private TextView dateTitle;
    private View imageSplit;
    /**
     * Preview strip adapter, built over the entry's thumbnail and photo path lists.
     */
    private ThumbAdapter previewAdapter;
    /**
     * Holds this activity so anonymous listeners, where this means the listener, can pass it to
     * dialogs, adapters and permission calls.
     */
    private Activity activity;
    /**
     * Full-size image file currently being attached. createImageFile sets it before the camera
     * starts, and the gallery branch sets it to the copy's path. createThumbnail reads it, so it
     * must be set before any thumbnail is made.
     */
    private String photoPath;
    /**
     * Icon resources indexed by mood number, looked up with getResourceId(mood, -1).
     */
    private TypedArray moodImages;
    /**
     * Rows for the mood picker. loadMoodItems clears and refills this same list object, and it is
     * the list handed to MoodAdapter.
     */
    private ArrayList<MoodItem> moodItems = new ArrayList<>();
    /**
     * Photo and thumbnail paths created in this session. Close and back delete them from disk, and
     * onDelete deletes a single one at once.
     */
    private ArrayList<String> addedPhotos;
    /**
     * Paths of files that belonged to the entry before this session and were removed in the
     * preview. They are deleted only after a successful save or update.
     */
    private ArrayList<String> removedPhotos;

    // variables passed to this activity
    private int[] passedDate;   // day, month, year
    /**
     * Date the entry will be saved under. It starts as the very same array as passedDate and is
     * replaced by a new array only when a day is picked in the calendar dialog.
     */
    private int[] selectedDate;
    private int mode;           // 0: new entry, 1: existing entry
    private DiaryEntry entry;
    /**
     * Selected mood index, or -1 for none. It is copied from the entry at start, and written back
     * to the entry only on save.
     */
    private int mood;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        addedPhotos = new ArrayList<>();
        removedPhotos = new ArrayList<>();
        moodImages = getResources().obtainTypedArray(R.array.mood_array_image_small_hl);

        // Order matters: readArguments sets mode and entry, which initViews and updateViews read,
        // and the listeners are attached only after the views exist.
        readArguments();
        initViews();
        updateViews();
        setClickListeners();

        // Built last, after readArguments has made sure entry is not null. The fourth argument is
        // true for every mode except 1.
        RecyclerView rvPreview = findViewById(R.id.rvPreviewImg);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        rvPreview.setLayoutManager(linearLayoutManager);
        previewAdapter = new ThumbAdapter(this, entry.getThumbPaths(), entry.getPhotoPaths(), mode != 1, true);
        // Thumbnail removals in the strip come back to onDelete.
        previewAdapter.setDeleteListener(this);
        rvPreview.setAdapter(previewAdapter);
    }

    /**
     * Copies the form values into the entry and stores it as a new entry under the given day,
     * month and year. On success it deletes the files queued in removedPhotos and returns result
     * code 1 with the date under "date_passed". On failure it returns code 2 with no data. Either
     * way the activity finishes.
     */
    private void saveEntry(int day, int month, int year) {
        if (entry == null) {
            entry = new DiaryEntry();
        }
        entry.setTitle(titleInput.getText().toString());
        entry.setContent(contentInput.getText().toString());
        entry.setMood(mood);

        // save the new entry
        EntryDatabase entryDatabase = EntryDatabase.getInstance();
        boolean success = entryDatabase.saveNewEntry(getApplicationContext(), entry, day, month, year);
        if (success) {
            // Queued deletions run only after the store succeeded, so a failed save leaves the
            // stored entry's files in place.
            discardRemovedPhotos();
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // let the calling activity know the date that was created
            int[] datePassed = new int[] {day, month, year};
            bundle.putIntArray("date_passed", datePassed);
            intent.putExtras(bundle);
            setResult(1, intent);
            finish();
        } else {
            setResult(2);
            finish();
        }
    }

    /**
     * Copies the form values into the existing entry and asks the database to update it from
     * datePassed to newDate. On success it runs the queued file deletions and returns result code
     * 3 with the entry's current date. On failure it finishes without calling setResult, so the
     * caller gets the default canceled result and the queued files stay.
     */
    private void updateEntry(int[] datePassed, int[] newDate) {
        entry.setTitle(titleInput.getText().toString());
        entry.setContent(contentInput.getText().toString());
        entry.setMood(mood);

        EntryDatabase entryDatabase = EntryDatabase.getInstance();
        boolean success = entryDatabase.updateEntry(getApplicationContext(), entry, datePassed, newDate);
        if (success) {
            DebugLog.log("EditEntryActivity", "updateExistedEntry success");
            discardRemovedPhotos();
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // pass the entry's date back to the calling activity
            if (newDate == null) {
                bundle.putIntArray("date_passed", datePassed);
            } else {    // date changed
                bundle.putIntArray("date_passed", newDate);
            }
            intent.putExtras(bundle);
            setResult(3, intent);
            finish();
        } else {
            DebugLog.log("EditEntryActivity", "updateExistedEntry failed");
            finish();
        }
    }

    /**
     * Fills the header date, and for mode 1 the read-only fields, mood icon and photo divider.
     * Calendar gets the stored month unchanged but the day plus one, so the stored day counts from
     * zero. For example, {0, 2, y} becomes the first of March of year y, since Calendar months
     * start at zero.
     */
    private void updateViews() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(passedDate[2], passedDate[1], passedDate[0] + 1);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("E, d MMM yyyy");
        dateTitle.setText(simpleDateFormat.format(calendar.getTime()));

        if (mode == 1) {
            titleInput.setText(entry.getTitle());
            // title and content are read-only until edit mode is turned on
            titleInput.setEnabled(false);

            contentInput.setText(entry.getContent());
            contentInput.setEnabled(false);

            // A mood of -1 means none, so the icon keeps its layout visibility.
            if (mood >= 0) {
                moodImage.setVisibility(View.VISIBLE);
                moodImage.setImageResource(moodImages.getResourceId(mood, -1));
            }

            // The divider above the preview strip shows only when the entry has at least one
            // thumbnail.
            ArrayList<String> thumbnails = entry.getThumbPaths();
            if (thumbnails != null && thumbnails.size() != 0) {
                imageSplit.setVisibility(View.VISIBLE);
            } else {
                imageSplit.setVisibility(View.INVISIBLE);
            }
        } else {
            moodImage.setVisibility(View.INVISIBLE);
            imageSplit.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Wires the toolbar. Each icon also gets a touch listener that applies the press effect and
     * returns false. The touch is then not consumed, so the click listener still fires.
     */
    private void setClickListeners() {
        TextView tvClose = findViewById(R.id.tvClose);
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close deletes only files created in this session. Photos removed from a stored
                // entry are kept, since nothing was saved.
                discardAddedPhotos();
                finish();
            }
        });

        TextView tvSave = findViewById(R.id.tvSave);
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 0 saves a new entry at selectedDate. Any other mode updates the entry
                // stored at passedDate, moving it when selectedDate differs. Both save methods
                // call finish before the ad check below runs.
                if (mode == 0) {
                    if (selectedDate != null) {
                        saveEntry(selectedDate[0], selectedDate[1], selectedDate[2]);
                    }
                } else {
                    updateEntry(passedDate, selectedDate);
                }
                // randomly show an Interstitial ad
                if (!AppUtils.isAdsRemoved(getApplicationContext())) {
                    // nextInt(4) returns 0 to 3, and only 0 passes n % 4 == 0. So each save has a
                    // one in four chance of showing the ad when ads are not removed.
                    Random rand = new Random();
                    int n = rand.nextInt(4);
                    if (n % 4 == 0) {
                        AdManager.showInterstitialAd();
                    }
                }
            }
        });

        editModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches a read-only entry into editing. It hides the edit button, shows the
                // toolbar and footer, enables both fields and calls enableDelete on the preview
                // adapter, then refreshes the adapter so the thumbnails rebind.
                editModeButton.setVisibility(View.GONE);
                editControl.setVisibility(View.VISIBLE);
                footer.setVisibility(View.VISIBLE);
                titleInput.setEnabled(true);
                contentInput.setEnabled(true);
                previewAdapter.enableDelete();
                previewAdapter.notifyDataSetChanged();
            }
        });

        editModeButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                AppUtils.applyPressEffect(v, event);
                return false;
            }
        });

        moodButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoodPicker();
            }
        });

        moodButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                AppUtils.applyPressEffect(v, event);
                return false;
            }
        });

        calendarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        calendarButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                AppUtils.applyPressEffect(v, event);
                return false;
            }
        });

        insertPictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhotoSourceDialog();
            }
        });

        insertPictureButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                AppUtils.applyPressEffect(v, event);
                return false;
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });

        deleteButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                AppUtils.applyPressEffect(v, event);
                return false;
            }
        });
    }

    /**
     * Reads the intent extras. passedDate and selectedDate start as one shared array. When no
     * entry was passed, a blank one with mood -1 is created, so later code uses entry without null
     * checks. A missing mode extra reads as 0, the default of Bundle.getInt.
     */
    private void readArguments() {
        Bundle extras = getIntent().getExtras();
        passedDate = extras.getIntArray("date_passed");
        selectedDate = passedDate;
        mode = extras.getInt("mode_passed");
        entry = (DiaryEntry) extras.getSerializable("entry_passed");
        // If no entry was passed, start a new one
        if (entry != null) {
            mood = entry.getMood();
        } else {
            entry = new DiaryEntry();
            mood = -1;
        }
    }

    /**
     * Inflates the layout and caches the views. Mode 1 hides the toolbar and footer and leaves the
     * edit and delete buttons showing. Any other mode hides edit and delete, so a new entry has no
     * delete button.
     */
    private void initViews() {
        setContentView(R.layout.activity_edit_entry);
        dateTitle = findViewById(R.id.tvEditDateTitle);
        titleInput = findViewById(R.id.etTitle);
        contentInput = findViewById(R.id.etContent);
        editModeButton = findViewById(R.id.ivEditMode);
        moodButton = findViewById(R.id.ivToolMood);
        moodImage = findViewById(R.id.ivMood);
        calendarButton = findViewById(R.id.ivCanlendar);
        insertPictureButton = findViewById(R.id.ivInsertPicture);
        deleteButton = findViewById(R.id.ivDeleteEntry);
        imageSplit = findViewById(R.id.vImageSplit);

        footer = findViewById(R.id.llfooter);
        editControl = findViewById(R.id.llEditControl);

        // in view only mode, the bottom bar is hidden
        if (mode == 1) {
            editControl.setVisibility(View.GONE);
            footer.setVisibility(View.GONE);
        } else {
            editModeButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
        }
    }

    /**
     * Opens a full-screen calendar dialog on the month of selectedDate, which touching outside
     * does not close. Tapping a day replaces selectedDate with that day's tag and updates the
     * header. The new date reaches storage only when Save is pressed.
     */
    private void showDatePicker() {
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.popup_pickdate, null);
        // The navigator tracks only the month on screen, so browsing months leaves selectedDate
        // unchanged.
        final MonthNavigator navigator = new MonthNavigator(this, selectedDate[1], selectedDate[2]);
        final Dialog dateDialog = new Dialog(this);
        dateDialog.setContentView(dialogView);
        dateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dateDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dateDialog.setCanceledOnTouchOutside(false);

        final DiaryCalendar pickDateCalendar = dialogView.findViewById(R.id.pickDateCalender);
        pickDateCalendar.setSelectedDate(selectedDate);
        pickDateCalendar.changeMonth(selectedDate[1], selectedDate[2]);
        pickDateCalendar.setOnClickListener(new DiaryCalendar.OnDayClickListener() {
            @Override
            public void onDayClick(View dayView) {
                // The tag holds day, month and year in the same order as passedDate, and the day
                // gets the same plus-one conversion as in updateViews.
                selectedDate = (int[]) dayView.getTag();
                Calendar cal = Calendar.getInstance();
                cal.set(selectedDate[2], selectedDate[1], selectedDate[0] + 1);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("E, d MMM yyyy");
                dateTitle.setText(simpleDateFormat.format(cal.getTime()));
                dateDialog.dismiss();
            }
        });

        final TextView monthTitle = dialogView.findViewById(R.id.tvDateTitle);
        monthTitle.setText(navigator.toString());
        ImageView previousMonth = dialogView.findViewById(R.id.ivPrevMonth);
        previousMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Browsing moves only the navigator. selectedDate is handed to the calendar again
                // before each redraw, as when the dialog opened, and the title follows the
                // navigator.
                navigator.prevMonth();
                pickDateCalendar.setSelectedDate(selectedDate);
                pickDateCalendar.changeMonth(navigator.getMonth(), navigator.getYear());
                monthTitle.setText(navigator.toString());
            }
        });

        ImageView nextMonth = dialogView.findViewById(R.id.ivNextMonth);
        nextMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigator.nextMonth();
                pickDateCalendar.setSelectedDate(selectedDate);
                pickDateCalendar.changeMonth(navigator.getMonth(), navigator.getYear());
                monthTitle.setText(navigator.toString());
            }
        });

        TextView tvDateClose = dialogView.findViewById(R.id.tvPickDateClose);
        tvDateClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateDialog.dismiss();
            }
        });
        dateDialog.show();
    }

    /**
     * Shows the five moods in a fixed row inside a full-screen dialog. Tapping the current mood
     * clears it to -1 and hides the icon. Tapping another mood sets it and shows its icon. Either
     * way the dialog closes. Only the mood field and icon change here; the entry gets the value on
     * save.
     */
    private void showMoodPicker() {
        View moodDialogView = LayoutInflater.from(this).inflate(R.layout.popup_pickmood, null);
        // Rebuilds the rows so the current mood is marked before the adapter is created.
        loadMoodItems(mood);

        final Dialog moodDialog = new Dialog(this);
        moodDialog.setContentView(moodDialogView);
        moodDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        moodDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        RecyclerView rvMood = moodDialogView.findViewById(R.id.rvMood);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };

        rvMood.setLayoutManager(linearLayoutManager);
        final MoodAdapter moodAdapter = new MoodAdapter(activity, moodItems);
        moodAdapter.setMoodListener(new MoodAdapter.OnMoodClickListener() {
            @Override
            public void onMoodClick(int position) {
                if (mood == position) { // if clicked on the selected mood, toggle off the icon
                    mood = -1;
                    // In the clearing branch the rows are rebuilt with nothing selected and the
                    // adapter is notified before the dialog closes. The other branch leaves the
                    // rows alone, because the next opening rebuilds them.
                    loadMoodItems(mood);
                    moodImage.setVisibility(View.INVISIBLE);
                    moodAdapter.notifyDataSetChanged();
                } else {    // when clicked on a different mood, toggle on the icon
                    mood = position;
                    moodImage.setVisibility(View.VISIBLE);
                    moodImage.setImageResource(moodImages.getResourceId(mood, -1));
                }
                moodDialog.dismiss();
            }
        });

        rvMood.setAdapter(moodAdapter);
        FloatingActionButton fbClose = moodDialogView.findViewById(R.id.fbClose);
        fbClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moodDialog.dismiss();
            }
        });

        moodDialog.show();
    }

    /**
     * Refills moodItems with five rows, each with id i and the i-th label of mood_array. Only the
     * row whose index equals selectedIndex is marked selected, so 3 marks the fourth row and -1
     * marks none.
     */
    private void loadMoodItems(int selectedIndex) {
        moodItems.clear();
        for (int i = 0; i < 5; i++) {
            MoodItem moodItem = new MoodItem(i, getResources().getStringArray(R.array.mood_array)[i], false);
            if (selectedIndex >= 0) {
                if (selectedIndex == i) {
                    moodItem.setSelected(true);
                }
            }
            moodItems.add(moodItem);
        }
    }

    /**
     * Shows a confirmation dialog. Cancel only closes it. Confirm deletes the stored entry and
     * returns result code 4 with passedDate on success, or code 5 on failure, finishing the
     * activity either way.
     */
    private void showDeleteDialog() {
        if (entry != null) {
            View deleteDialogView = LayoutInflater.from(this).inflate(R.layout.confirmation_dialog, null);
            final Dialog deleteDialog = new Dialog(this);
            deleteDialog.setContentView(deleteDialogView);
            deleteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            deleteDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            TextView tvDeleteClose = deleteDialogView.findViewById(R.id.tvConfirmClose);
            tvDeleteClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteDialog.dismiss();
                }
            });

            TextView tvDelete = deleteDialogView.findViewById(R.id.tvConfirmDelete);
            tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteDialog.dismiss();
                    if (deleteEntryFromStorage()) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putIntArray("date_passed", passedDate);  // send the day, month, year
                        intent.putExtras(bundle);
                        setResult(4, intent);
                        finish();
                    } else {
                        setResult(5);
                        finish();
                    }
                }
            });
            deleteDialog.show();
        }
    }

    /**
     * Deletes the entry at passedDate, the date it was opened with, even if another day was
     * picked. It loads that day's JSON record. When the "entry" array holds more than one entry,
     * only this entry is removed from it; otherwise the whole day is deleted. Returns false when
     * the day has no record or its JSON lacks the array.
     */
    private boolean deleteEntryFromStorage() {
        boolean success = false;

        JSONObject dayRecord = EntryDatabase.getInstance().loadEntry(getApplicationContext(), passedDate[0], passedDate[1], passedDate[2]);
        if (dayRecord != null) {
            try {
                JSONArray entryArray = dayRecord.getJSONArray("entry");
                if (entryArray.length() > 1) {
                    success = EntryDatabase.getInstance().removeEntryFromArray(getApplicationContext(), entryArray, entry, passedDate);
                } else {
                    success = EntryDatabase.getInstance().deleteDay(getApplicationContext(), passedDate[0], passedDate[1], passedDate[2]);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return success;
    }

    /**
     * Asks whether to take a photo or pick one. Each choice closes the dialog and then goes
     * through its permission check. Touching outside cancels.
     */
    private void showPhotoSourceDialog() {
        View sourceDialogView = LayoutInflater.from(this).inflate(R.layout.picture_source_dialog, null);
        final Dialog sourceDialog = new Dialog(this);
        sourceDialog.setContentView(sourceDialogView);
        sourceDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        sourceDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        sourceDialog.setCanceledOnTouchOutside(true);

        LinearLayout cameraButton = sourceDialogView.findViewById(R.id.llCamera);
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sourceDialog.dismiss();
                requestCameraPermission();
            }
        });

        LinearLayout galleryButton = sourceDialogView.findViewById(R.id.llGallery);
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sourceDialog.dismiss();
                requestGalleryPermission();
            }
        });

        sourceDialog.show();
    }

    /**
     * Checks the camera permission through PermissionHelper. Granted opens the camera, and denied
     * shows the settings dialog. Both the rationale and the plain request ask the system with code
     * 100, and the answer arrives in onRequestPermissionsResult.
     */
    private void requestCameraPermission() {
        PermissionHelper.checkPermission(activity, Manifest.permission.CAMERA,
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onPermissionGranted() {
                        openCamera();
                    }

                    @Override
                    public void onPermissionDenied() {
                        showPermissionDeniedDialog();
                    }

                    @Override
                    public void onShowRationale() {
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA},
                                100);
                    }

                    @Override
                    public void onRequestPermission() {
                        // just request permission
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA},
                                100);
                    }
                });
    }

    /**
     * Same flow as requestCameraPermission, for READ_EXTERNAL_STORAGE with code 101. A grant leads
     * to openGallery.
     */
    private void requestGalleryPermission() {
        PermissionHelper.checkPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE,
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onPermissionGranted() {
                        openGallery();
                    }

                    @Override
                    public void onPermissionDenied() {
                        showPermissionDeniedDialog();
                    }

                    @Override
                    public void onShowRationale() {
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                101);
                    }

                    @Override
                    public void onRequestPermission() {
                        // just request permission
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                101);
                    }
                });
    }

    /**
     * Creates an empty .jpg in the images directory for the camera to write into. createTempFile
     * puts a generated part between prefix and suffix, so names look like
     * JPEG_yyyyMMdd_HHmmss_<generated>.jpg and two shots in one second still get distinct files.
     * It also records photoPath, which onActivityResult reads after the camera returns.
     */
    private File createImageFile() throws IOException {
        // create a uniquely named image file in the images directory
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String fileName = "JPEG_" + timeStamp + "_";
        String imagesDirPath = EntryDatabase.getInstance().getImagesDir(getApplicationContext());
        File image = File.createTempFile(fileName, ".jpg", new File(imagesDirPath));
        photoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Starts the camera app with request code 1, telling it to write into a new file. If creating
     * the file throws, photoFile stays null and nothing is launched or shown.
     */
    private void openCamera() {
        File photoFile = null;
        try {
            photoFile = createImageFile();
        } catch (IOException ex) {
            // Error occurred while creating the File
        }

        // Continue only if the File was successfully created
        if (photoFile != null) {
            Uri photoURI;
            // Above KitKat the file is shared through a FileProvider content URI under the app's
            // provider authority. On KitKat and older a plain file URI is passed.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                photoURI = FileProvider.getUriForFile(this,
                        "com.pelbezo.diary.provider",
                        photoFile);
            } else {
                photoURI = Uri.fromFile(photoFile);
            }
            DebugLog.log("openCamera", "photoURI=" + photoURI.toString() + " path=" + photoURI.getPath());
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            startActivityForResult(takePictureIntent, 1);
        }
    }

    /**
     * Starts the system picker with request code 2. setType allows any image, and EXTRA_MIME_TYPES
     * narrows the choice to JPEG and PNG.
     */
    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        String[] mimeTypes = {"image/jpeg", "image/png"};
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        startActivityForResult(intent, 2);
    }

    /**
     * Answers to both permission requests land here. The request code is only logged; each
     * permission is matched by name instead. A granted camera opens the camera, a granted storage
     * permission opens the gallery, and denials are only logged.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        DebugLog.log("EditEntryActivity", "onRequestPermissionsResult requestCode=" + requestCode);
        for (int i = 0; i < permissions.length; i++) {
            DebugLog.log("EditEntryActivity onRequestPermissionsResult", "Permission: " + permissions[i]
                    + " is " + (grantResults[i] == PackageManager.PERMISSION_GRANTED ? "ALLOWED"
                    : "DENIED") + "requestCode=" + requestCode);

            if (permissions[i].equalsIgnoreCase(Manifest.permission.CAMERA) &&
                    grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                // requested permission is granted
                openCamera();
            } else if (permissions[i].equalsIgnoreCase(Manifest.permission.READ_EXTERNAL_STORAGE) &&
                    grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                // requested permission to read storage is granted
                openGallery();
            }
        }
    }

    /**
     * Only RESULT_OK proceeds. Code 1 means the camera wrote to the photoPath set by
     * createImageFile. Code 2 resolves the picked image to a file path and copies it. Both paths
     * then make a 40 by 40 thumbnail and attach photo and thumbnail to the entry's parallel lists.
     * They also show the divider and record both paths in addedPhotos, so Close or back removes
     * them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DebugLog.log("EditEntryActivity", "onActivityResult requestCode=" + requestCode
                + " resultCode=" + resultCode);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                String thumbPath = createThumbnail(40, 40);
                if (!thumbPath.isEmpty()) {
                    entry.addPhotoPath(photoPath);
                    entry.addThumbPath(thumbPath);
                    previewAdapter.notifyDataSetChanged();
                    imageSplit.setVisibility(View.VISIBLE);
                    addedPhotos.add(photoPath);
                    addedPhotos.add(thumbPath);
                }
            } else if (requestCode == 2) {
                Uri uri = data.getData();

                // The file path comes from the MediaStore DATA column of the cursor's first row.
                String[] projection = { MediaStore.Images.Media.DATA };
                Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
                if (cursor == null) {
                    return;
                }
                cursor.moveToFirst();
                String columnName = projection[0];
                String originFilePath = cursor.getString(cursor.getColumnIndex(columnName));
                cursor.close();
                // A provider that gives no file path leaves nothing to copy.
                if (originFilePath == null) {
                    return;
                }
                // For example, /x/y/IMG_1.jpg gives IMG_1.jpg, which is stored as
                // yyyyMMdd_HHmmss_IMG_1.jpg in the images directory.
                String fileName = originFilePath.substring(originFilePath.lastIndexOf("/") + 1);
                // The gallery file is copied under a timestamp-prefixed name into the images
                // directory, so the entry owns its own file and deleting it never touches the
                // gallery original.
                String destFileName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_" + fileName;
                String destFilePath = EntryDatabase.getInstance().getImagesDir(getApplicationContext()) + "/" + destFileName;
                File originFile = new File(originFilePath);
                File destFile = new File(destFilePath);
                // photoPath must point at the copy before createThumbnail runs, since that method
                // reads it.
                photoPath = destFilePath;
                try {
                    // A failed copy is only printed, and the code goes on to the thumbnail step.
                    AppUtils.copyFile(originFile, destFile);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String thumbPath = createThumbnail(40, 40);
                // The photo is attached only with a non-empty thumbnail path. Both lists then grow
                // by one, keeping their indexes aligned.
                if (!thumbPath.isEmpty()) {
                    entry.addPhotoPath(photoPath);
                    entry.addThumbPath(thumbPath);
                    previewAdapter.notifyDataSetChanged();
                    imageSplit.setVisibility(View.VISIBLE);
                    addedPhotos.add(photoPath);
                    addedPhotos.add(thumbPath);
                }
            }
        }
    }

    /**
     * Makes a small JPEG thumbnail of photoPath. The first pass with inJustDecodeBounds reads only
     * the dimensions. The sample size is the smaller of the two integer ratios: a 4000 by 3000
     * photo at 40 by 40 gives min(100, 75) = 75. The second pass decodes through
     * AppUtils.decodeSampledBitmap with those options.
     */
    private String createThumbnail(int width, int height) {
        Bitmap bitmapThumb;
        // Stays empty when the bitmap cannot be decoded or the thumbnail cannot be written.
        // Callers treat an empty path as "no photo attached" and add nothing.
        String thumbnailPath = "";

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photoPath, options);
        int oWidth = options.outWidth;
        int oHeight = options.outHeight;
        int inSampleSize = Math.min(oWidth / width, oHeight / height);

        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        options.inPurgeable = true;
        bitmapThumb = AppUtils.decodeSampledBitmap(photoPath, options);
        if (bitmapThumb != null) {
            try {
                String thumbsDir = EntryDatabase.getInstance().getThumbsDir(getApplicationContext());
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                String imageFileName = "thumb" + "_" + timeStamp + "_";
                // The thumbnail is named by timestamp, has no extension and goes to the thumbs
                // directory, while the full photo lives in the images directory.
                thumbnailPath = thumbsDir + "/" + imageFileName;
                File thumbFile = new File(thumbnailPath);
                FileOutputStream out = new FileOutputStream(thumbFile);
                // Written at JPEG quality 90. Any exception while opening or writing resets the
                // path to empty, so nothing is attached.
                bitmapThumb.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
                thumbnailPath = "";
            }
            // The bitmap is recycled whether or not the write succeeded.
            bitmapThumb.recycle();
        }
        return thumbnailPath;
    }

    /**
     * Shows a dialog that neither back nor an outside touch can dismiss. It offers a shortcut to
     * this app's details page in system settings, opened in a new task, or a plain close.
     */
    private void showPermissionDeniedDialog() {
        View permissionDialogView = LayoutInflater.from(this).inflate(R.layout.permission_dialog, null);
        final Dialog permissionDialog = new Dialog(this);
        permissionDialog.setContentView(permissionDialogView);
        permissionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        permissionDialog.setCancelable(false);
        permissionDialog.setCanceledOnTouchOutside(false);

        TextView tvSetting = permissionDialog.findViewById(R.id.tvPermissionSetting);
        TextView tvClose = permissionDialog.findViewById(R.id.tvPermissionClose);

        tvSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionDialog.dismiss();
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }
        });

        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionDialog.dismiss();
            }
        });

        permissionDialog.show();
    }

    /**
     * Called by the preview adapter with the index of the thumbnail to remove. The photo and
     * thumbnail lists share indexes, so both paths are read at index before removePhoto drops
     * them. A path listed in addedPhotos is deleted from disk at once and unlisted. Any other path
     * is queued in removedPhotos. Empty or null paths are skipped.
     */
    @Override
    public void onDelete(int index) {
        DebugLog.log("****EditEntryActivity****", " onDeletePhoto position=" + index);

        // photos added in this session are deleted now, others only when the entry is saved
        String photoPath = entry.getPhotoPaths().get(index);
        if (photoPath != null && !photoPath.isEmpty()) {
            if (addedPhotos.indexOf(photoPath) >= 0) {
                AppUtils.deleteFile(photoPath);
                addedPhotos.remove(photoPath);
            } else {
                removedPhotos.add(photoPath);
            }
        }

        String thumbPath = entry.getThumbPaths().get(index);
        if (thumbPath != null && !thumbPath.isEmpty()) {
            if (addedPhotos.indexOf(thumbPath) >= 0) {
                AppUtils.deleteFile(thumbPath);
                addedPhotos.remove(thumbPath);
            } else {
                removedPhotos.add(thumbPath);
            }
        }

        entry.removePhoto(index);
        previewAdapter.notifyDataSetChanged();
        // The divider is hidden once the last thumbnail is gone.
        if (entry.getThumbPaths() != null && entry.getThumbPaths().size() == 0) {
            imageSplit.setVisibility(View.GONE);
        }
    }

    /**
     * Deletes every queued file and empties the queue. Only saveEntry and updateEntry call it,
     * after the store succeeded.
     */
    private void discardRemovedPhotos() {
        // remove the removed photos from storage
        if (removedPhotos.size() > 0) {
            for (int i = 0; i < removedPhotos.size(); i++) {
                AppUtils.deleteFile(removedPhotos.get(i));
            }
            removedPhotos.clear();
        }
    }

    /**
     * Deletes every file created in this session and empties the list. Close and back call it.
     */
    private void discardAddedPhotos() {
        if (addedPhotos.size() > 0) {
            for (int i = 0; i < addedPhotos.size(); i++) {
                AppUtils.deleteFile(addedPhotos.get(i));
            }
            addedPhotos.clear();
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity, and the cleanup below still runs in the same
        // call.
        super.onBackPressed();
        // Like Close: photos removed from a stored entry stay, since the removal was never saved.
        discardAddedPhotos();
    }
}
