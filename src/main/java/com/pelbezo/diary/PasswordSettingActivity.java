/*
 * Manages the app passcode and the recovery email from one settings screen. Icons open one of two
 * panels. In passCodeView a four-digit code is entered twice on a keypad; in recoveryEmailView an
 * address is typed and saved. The mode field drives the keypad: a create step hashes the first
 * entry into savedPassword in memory, and a confirm step compares the hash of the second entry.
 * Only on a match does it write "pwk" and clear "rcc" in the "pwgn" preferences. Deleting goes
 * through a confirmation dialog, and the icon visibilities track whether a passcode is stored.
 */
package com.pelbezo.diary;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbezo.diary.ui.ToastHelper;
import com.pelbezo.diary.util.AppUtils;

public class PasswordSettingActivity extends BaseThemedActivity {

    private Activity activity;
    private LinearLayout passCodeView;
    private LinearLayout recoveryEmailView;
    /**
     * Number of keypad digit views, used to index numPadIds and numPadTexts; the entered code
     * itself is capped at 4, not at this value.
     */
    private final int DIGIT_COUNT = 10;
    private View[] dots;
    private TextView[] numPadTexts;
    private LinearLayout createContainer;
    private TextView createTitle;
    private TextView introText;
    private TextView deleteNumPad;
    /**
     * Digits of the current entry, from 0 to 4 characters; its length is the index of the next dot
     * to show.
     */
    private String inputCode;
    /**
     * Holds one of the four MODE_ values below. An int field starts at 0, which equals
     * MODE_CREATE.
     */
    private int mode;
    private final int MODE_CREATE = 0;
    private final int MODE_CONFIRM = 1;
    private final int MODE_EDIT_CREATE = 2;
    private final int MODE_EDIT_CONFIRM = 3;
    /**
     * At start this holds the stored hash; during entry it holds the hash of the first entry
     * awaiting confirmation. The create and edit actions clear it without touching the stored
     * preference.
     */
    private String savedPassword;
    private EditText recoveryEmailInput;
    private LinearLayout saveRecoveryButton;
    private ImageView createPassIcon;
    private ImageView deletePassIcon;
    private ImageView editPassIcon;
    private ImageView createRecoveryIcon;
    private TextView emailText;
    /**
     * Colours for the keypad press effect; normalColor is read from the 0 key in initNumPad.
     */
    private int primaryColor;
    private int normalColor;
    /**
     * Index i holds the view for digit i, so setNumPadListeners can pass i straight to
     * appendDigit.
     */
    private int[] numPadIds = new int[]{
        R.id.tvNumPad0, R.id.tvNumPad1, R.id.tvNumPad2, R.id.tvNumPad3,
        R.id.tvNumPad4, R.id.tvNumPad5, R.id.tvNumPad6, R.id.tvNumPad7,
        R.id.tvNumPad8, R.id.tvNumPad9
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;

        setContentView(R.layout.activity_setting_password);

        passCodeView = findViewById(R.id.llPassCodeView);
        // Both panels start hidden, and the icons wired in initCreateViews open them one at a
        // time.
        passCodeView.setVisibility(View.GONE);
        recoveryEmailView = findViewById(R.id.llRecoveryEmailView);
        recoveryEmailView.setVisibility(View.GONE);

        primaryColor = getResources().getColor(R.color.blueColorPrimary);
        inputCode = "";
        savedPassword = AppUtils.getPreference(getApplicationContext(), "pwk", "", "pwgn");
        // Without a stored passcode, the keypad begins in the create step.
        if (savedPassword.isEmpty()) {
            mode = MODE_CREATE;
        }

        ImageView backButton = findViewById(R.id.ivBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) { finish(); }
        });
        backButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) { AppUtils.applyPressEffect(v, event); return false; }
        });
 
        // Order matters. initCreateViews must run before refreshRecoveryView, which needs
        // emailText and createRecoveryIcon. initNumPad must run before setNumPadListeners and
        // updateTitles, which use the keypad, dot and title views. initRecoveryViews must run
        // before setRecoverySaveListener.
        initCreateViews();
        initNumPad();
        setNumPadListeners();
        updateTitles();
        initRecoveryViews();
        setRecoverySaveListener();
        refreshRecoveryView();
    }

    private void initCreateViews() {
        createPassIcon = findViewById(R.id.ivCreatePass);
        // The create icon shows only when no passcode is stored, and the edit and delete icons
        // only when one is; later handlers keep this pairing.
        createPassIcon.setVisibility(savedPassword.isEmpty() ? View.VISIBLE : View.GONE);
        createPassIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                passCodeView.setVisibility(View.VISIBLE);
                recoveryEmailView.setVisibility(View.GONE);
                inputCode = "";
                // Clearing savedPassword drops any pending first entry, so the flow restarts from
                // the first step. The stored "pwk" preference is untouched until a confirmation
                // succeeds.
                savedPassword = "";
                mode = MODE_CREATE;
                updateTitles();
            }
        });
        createPassIcon.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) { AppUtils.applyPressEffect(v, event); return false; }
        });

        deletePassIcon = findViewById(R.id.ivDeletePass);
        deletePassIcon.setVisibility(savedPassword.isEmpty() ? View.GONE : View.VISIBLE);
        deletePassIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDeleteConfirmDialog();
            }
        });
        deletePassIcon.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) { AppUtils.applyPressEffect(v, event); return false; }
        });

        editPassIcon = findViewById(R.id.ivEditPass);
        editPassIcon.setVisibility(savedPassword.isEmpty() ? View.GONE : View.VISIBLE);
        editPassIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                inputCode = "";
                // Same reset as the create icon, but in the edit modes, which differ from the
                // create modes only in their description text.
                savedPassword = "";
                mode = MODE_EDIT_CREATE;
                updateTitles();
                passCodeView.setVisibility(View.VISIBLE);
                recoveryEmailView.setVisibility(View.GONE);
            }
        });
        editPassIcon.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) { AppUtils.applyPressEffect(v, event); return false; }
        });

        createRecoveryIcon = findViewById(R.id.ivCreateRecovery);
        // Only switches panels; the address is stored later through saveRecoveryEmail.
        createRecoveryIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                passCodeView.setVisibility(View.GONE);
                recoveryEmailView.setVisibility(View.VISIBLE);
            }
        });
        createRecoveryIcon.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) { AppUtils.applyPressEffect(v, event); return false; }
        });

        emailText = findViewById(R.id.tvEmail);
        // Hidden here and shown by refreshRecoveryView once a stored address exists; tapping it
        // reopens the email panel filled with that address.
        emailText.setVisibility(View.GONE);
        emailText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                editRecoveryEmail();
            }
        });
    }

    private void initNumPad() {
        numPadTexts = new TextView[DIGIT_COUNT];
        for(int i = 0; i < DIGIT_COUNT; i++){
            numPadTexts[i] = findViewById(numPadIds[i]);
        }
        // The unpressed colour comes from the layout's own 0 key, so the press effect restores
        // whatever colour the layout gives the keys.
        normalColor = numPadTexts[0].getCurrentTextColor();

        dots = new View[4];
        dots[0] = findViewById(R.id.vPassFilled1);
        dots[1] = findViewById(R.id.vPassFilled2);
        dots[2] = findViewById(R.id.vPassFilled3);
        dots[3] = findViewById(R.id.vPassFilled4);
        for(int i = 0; i < 4; i++){
            dots[i].setVisibility(View.INVISIBLE);
        }

        deleteNumPad = findViewById(R.id.tvNumPadDelete);

        createContainer = findViewById(R.id.llPassCodeCreate);

        createTitle = findViewById(R.id.tvPassCreate);

        introText = findViewById(R.id.tvPassIntro);
    }

    private void setNumPadListeners() {
        for(int i = 0; i < DIGIT_COUNT; i++){
            // Copied to a final local because the anonymous listener must capture a value that
            // does not change, and the loop index does change.
            final int digit = i;
            numPadTexts[i].setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    appendDigit(digit);
                }
            });
            numPadTexts[i].setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false leaves the touch unconsumed, so the click listener still
                    // appends the digit.
                    AppUtils.applyPressEffect(v, event, normalColor, primaryColor);
                    return false;
                }
            });
            deleteNumPad.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) { deleteDigit(); }
            });
        }

        // The code is not checked automatically at four digits; tapping this container submits it
        // through onPassCodeComplete.
        createContainer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) { onPassCodeComplete(); }
        });
    }

    /**
     * Sets the title and description for the current mode. Both create modes also hide all dots,
     * while the confirm modes rely on onPassCodeComplete, which clears the dots itself before
     * switching.
     */
    private void updateTitles() {
        if (mode == MODE_CREATE){
            createTitle.setText(R.string.passcode_action_create);
            introText.setText(R.string.passcode_create_desc);
            for(int i = 0; i < 4; i++){
                dots[i].setVisibility(View.INVISIBLE);
            }
        } else if (mode == MODE_CONFIRM) {
            createTitle.setText(R.string.passcode_action_confirm);
            introText.setText(R.string.passcode_confirm_desc);
        } else if (mode == MODE_EDIT_CREATE) {
            createTitle.setText(R.string.passcode_action_create);
            introText.setText(R.string.passcode_edit_create_desc);
            for(int i = 0; i < 4; i++){
                dots[i].setVisibility(View.INVISIBLE);
            }
        } else if (mode == MODE_EDIT_CONFIRM) {
            createTitle.setText(R.string.passcode_action_confirm);
            introText.setText(R.string.passcode_edit_confirm_desc);
        }
    }

    // Appends the tapped digit to the code being entered
    private void appendDigit(int digit) {
        // At 4 digits further taps are ignored; unlike the login screen, nothing is submitted from
        // here.
        if (inputCode.length() < 4) {
            dots[inputCode.length()].setVisibility(View.VISIBLE);
            inputCode += digit;
        }
    }

    private void onPassCodeComplete() {
        // A shorter entry is ignored, so tapping the container with a partial code does nothing.
        if (inputCode.length() == 4) {
            if (mode == MODE_CREATE || mode == MODE_EDIT_CREATE) {
                if (mode == MODE_CREATE) {
                    mode = MODE_CONFIRM;
                } else if (mode == MODE_EDIT_CREATE){
                    mode = MODE_EDIT_CONFIRM;
                }
                // The first entry is kept only as a hash in memory. For example, typing 1234 in
                // MODE_CREATE stores hashPassCode("1234"), moves to MODE_CONFIRM and clears the
                // dots for the second entry.
                savedPassword = AppUtils.hashPassCode(inputCode);
                inputCode = "";
                for(int i = 0; i < 4; i++){
                    dots[i].setVisibility(View.INVISIBLE);
                }
                updateTitles();
            } else if (mode == MODE_CONFIRM || mode == MODE_EDIT_CONFIRM) {
                // The match against the first entry's hash ignores case. On success that hash
                // becomes the stored "pwk", and "rcc" is emptied, discarding any earlier recovery
                // code hash.
                if (savedPassword.equalsIgnoreCase(AppUtils.hashPassCode(inputCode))) {
                    AppUtils.setPreference(getApplicationContext(), "pwk", savedPassword, "pwgn");
                    AppUtils.setPreference(getApplicationContext(), "rcc", "", "pwgn");
                    ToastHelper.showToast(activity, getString(R.string.passcod_create_success));
                    passCodeView.setVisibility(View.GONE);
                    createPassIcon.setVisibility(View.GONE);
                    editPassIcon.setVisibility(View.VISIBLE);
                    deletePassIcon.setVisibility(View.VISIBLE);
                } else {
                    // A mismatch keeps the confirm mode and its pending hash, so the user retries
                    // the second entry rather than starting over.
                    inputCode = "";
                    for(int i = 0; i < 4; i++){
                        dots[i].setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    private void deleteDigit() {
        // Does nothing when the entry is empty. Otherwise it hides the last filled dot and drops
        // the last digit: "12" becomes "1" and dot 1 is hidden.
        if (inputCode.length() > 0) {
            dots[inputCode.length() - 1].setVisibility(View.INVISIBLE);
            inputCode = inputCode.substring(0, inputCode.length() - 1);
        }
    }

    private void initRecoveryViews() {
        recoveryEmailInput = findViewById(R.id.etRecoveryEmail);
        saveRecoveryButton = findViewById(R.id.llSaveRecovery);
    }

    private void setRecoverySaveListener() {
        saveRecoveryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                saveRecoveryEmail();
            }
        });
    }

    private void showDeleteConfirmDialog() {
        // Builds a custom dialog from the confirmation layout. The transparent window background
        // lets the layout's own background show, and WRAP_CONTENT sizes the window to that layout.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.confirmation_dialog, null);
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(dialogView);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((TextView) dialogView.findViewById(R.id.tvDialogTitle)).setText(R.string.passcode_delete_title);
        ((TextView) dialogView.findViewById(R.id.tvDialogDesc)).setText(R.string.passcode_delete_desc);
        ((TextView) dialogView.findViewById(R.id.tvConfirmClose)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { dialog.dismiss(); }
        });
        ((TextView) dialogView.findViewById(R.id.tvConfirmDelete)).setOnClickListener(new View.OnClickListener() {
            // Clears the in-memory hash and both "pwk" and "rcc", then restores the no-passcode
            // icon state that initCreateViews sets up.
            public void onClick(View v) {
                dialog.dismiss();
                savedPassword = "";
                AppUtils.setPreference(getApplicationContext(), "pwk", "", "pwgn");
                AppUtils.setPreference(getApplicationContext(), "rcc", "", "pwgn");
                createPassIcon.setVisibility(View.VISIBLE);
                deletePassIcon.setVisibility(View.GONE);
                editPassIcon.setVisibility(View.GONE);
                passCodeView.setVisibility(View.GONE);
                ToastHelper.showToast(activity, getString(R.string.passcod_remove_success));
            }
        });
        dialog.show();
    }

    private void saveRecoveryEmail() {
        String recoveryEmail = recoveryEmailInput.getText().toString();
        // An empty field counts as removing the address: "" is stored and the create icon returns.
        if (recoveryEmail.isEmpty()){
            createRecoveryIcon.setVisibility(View.VISIBLE);
            recoveryEmailView.setVisibility(View.GONE);
            emailText.setVisibility(View.GONE);
            AppUtils.setPreference(getApplicationContext(), "rce", recoveryEmail, "pwgn");
        } else if (AppUtils.isValidEmail(recoveryEmail)){
            createRecoveryIcon.setVisibility(View.GONE);
            recoveryEmailView.setVisibility(View.GONE);
            emailText.setVisibility(View.VISIBLE);
            emailText.setText(recoveryEmail);
            AppUtils.setPreference(getApplicationContext(), "rce", recoveryEmail, "pwgn");
        } else {
            ToastHelper.showToast(this, "Please input correct email");
        }
    }

    /**
     * Opens the email panel filled with the stored "rce" value, so saving the unchanged text keeps
     * the same address.
     */
    private void editRecoveryEmail() {
        recoveryEmailView.setVisibility(View.VISIBLE);
        passCodeView.setVisibility(View.GONE);
        String email = AppUtils.getPreference(getApplicationContext(), "rce", "", "pwgn");
        recoveryEmailInput.setText(email);
    }

    /**
     * Shows either the stored address or the create icon, never both. Called from onCreate, so the
     * screen reflects "rce" on entry.
     */
    private void refreshRecoveryView() {
        String email = AppUtils.getPreference(getApplicationContext(), "rce", "", "pwgn");
        if (email.isEmpty()){
            emailText.setVisibility(View.GONE);
            createRecoveryIcon.setVisibility(View.VISIBLE);
        } else {
            emailText.setVisibility(View.VISIBLE);
            emailText.setText(email);
            createRecoveryIcon.setVisibility(View.GONE);
        }
    }
}
