/*
 * Gates entry to MainActivity behind a four-digit code typed on an on-screen keypad. onCreate
 * loads the saved code hash ("pwk") and any recovery code hash ("rcc") from the "pwgn"
 * preferences. Each digit tap fills one of four dots, and on the fourth digit the typed code is
 * hashed and compared with both hashes. A forgot-password action mails a fresh recovery code to
 * the stored address on a background thread and keeps only its hash, which then also unlocks the
 * screen.
 */
package com.pelbezo.diary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelbezo.diary.mail.MailSender;
import com.pelbezo.diary.ui.ToastHelper;
import com.pelbezo.diary.util.AppUtils;

public class LoginActivity extends BaseThemedActivity {

    /**
     * Held so the anonymous Runnable in clickForgotPassword can pass this activity to ToastHelper.
     */
    private Activity activity;
    /**
     * Digits typed so far, from 0 to 4 characters; its length is also the index of the next dot to
     * fill.
     */
    private String enteredCode;
    private View[] passwordDots;
    private String savedPassword;
    /**
     * Hash of the latest recovery code, or "" when no "rcc" preference exists; a match with either
     * this or savedPassword unlocks.
     */
    private String recoveryCode;
    private ImageButton deleteButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;
        enteredCode = "";
        savedPassword = AppUtils.getPreference(getApplicationContext(), "pwk", "", "pwgn");
        recoveryCode = AppUtils.getPreference(getApplicationContext(), "rcc", "", "pwgn");

        setContentView(R.layout.activity_login);

        initViews();
    }

    private void initViews() {
        passwordDots = new View[4];
        passwordDots[0] = findViewById(R.id.vLoginFilled1);
        passwordDots[1] = findViewById(R.id.vLoginFilled2);
        passwordDots[2] = findViewById(R.id.vLoginFilled3);
        passwordDots[3] = findViewById(R.id.vLoginFilled4);
        // All dots start hidden, matching the empty enteredCode.
        for(int i = 0; i < 4; i++){
            passwordDots[i].setVisibility(View.INVISIBLE);
        }

        deleteButton = findViewById(R.id.buttonDelete);
        // Stays hidden until the first digit is entered, at which point appendDigit reveals it.
        deleteButton.setVisibility(View.INVISIBLE);

        ((TextView) findViewById(R.id.tv_forgot)).setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Swaps the text colour between white and the primary blue while pressed;
                // returning false lets a click handler still receive the tap.
                AppUtils.applyPressEffect(
                        v, event, getResources().getColor(R.color.white), getResources().getColor(R.color.blueColorPrimary));
                return false;
            }
        });
    }

    /**
     * These are public and take a single View, the form Android needs for handlers named in a
     * layout's onClick attribute; nothing in this class calls them directly.
     */
    public void clickButton0(View v) { appendDigit(0); }
    public void clickButton1(View v) { appendDigit(1); }
    public void clickButton2(View v) { appendDigit(2); }
    public void clickButton3(View v) { appendDigit(3); }
    public void clickButton4(View v) { appendDigit(4); }
    public void clickButton5(View v) { appendDigit(5); }
    public void clickButton6(View v) { appendDigit(6); }
    public void clickButton7(View v) { appendDigit(7); }
    public void clickButton8(View v) { appendDigit(8); }
    public void clickButton9(View v) { appendDigit(9); }

    public void clickButtonDelete(View v) {
        // Does nothing on an empty code. Otherwise the last filled dot is the one at length - 1:
        // with "123", dot 2 is hidden and the code becomes "12".
        if (enteredCode.length() > 0) {
            passwordDots[enteredCode.length() - 1].setVisibility(View.INVISIBLE);
            enteredCode = enteredCode.substring(0, enteredCode.length() - 1);
        }
    }

    public void clickForgotPassword(View v) {
        // A network connection and a non-empty recovery address are both required before any code
        // is generated, and each failure shows its own toast.
        if (AppUtils.isNetworkAvailable(this)) {
            final String recoveryEmail = AppUtils.getPreference(getApplicationContext(), "rce", "", "pwgn");
            if (!recoveryEmail.isEmpty()){
                // The send runs on a new thread because Android forbids network access on the main
                // thread.
                new Thread(new Runnable(){public void run(){
                        try {
                            String rcc = AppUtils.generateRecoveryCode();
                            // Only the hash is kept; the plain code goes out in the mail. The
                            // field is set before sending, so on this screen the new code unlocks
                            // even if send throws, while the "rcc" preference is written only
                            // after a successful send.
                            recoveryCode = AppUtils.hashPassCode(rcc);
                            MailSender sender = new MailSender(
                                    new String(DiaryConstants.encodedA),
                                    new String(DiaryConstants.encodedB));
                            sender.send("recovery number", rcc, new String(DiaryConstants.encodedA), recoveryEmail);
                            AppUtils.setPreference(getApplicationContext(), "rcc", recoveryCode, "pwgn");
                            // Any exception from generating, sending or storing skips this toast
                            // and lands in the catch, which reports failure instead.
                            ToastHelper.showToast(activity, getResources().getString(R.string.email_send_success), Gravity.BOTTOM);
                        } catch (Exception e) {
                            ToastHelper.showToast(activity, getResources().getString(R.string.email_send_failed), Gravity.BOTTOM);
                        }
                    }}
                ).start();
            } else ToastHelper.showToast(activity, getResources().getString(R.string.email_missing), Gravity.BOTTOM);
        } else ToastHelper.showToast(activity, getResources().getString(R.string.no_connection), Gravity.BOTTOM);
    }

    // Appends the tapped digit and checks the code once four digits are entered
    private void appendDigit(int digit) {
        // Guards the dot index, so the code never grows past the four dots.
        if (enteredCode.length() < 4) {
            passwordDots[enteredCode.length()].setVisibility(View.VISIBLE);
            enteredCode += digit;
        }
        if (enteredCode.length() > 0){
            deleteButton.setVisibility(View.VISIBLE);
        }
        // Hashed on every tap, but the result is used only once the length reaches 4.
        String newPass = AppUtils.hashPassCode(enteredCode);
        if (enteredCode.length() == 4) {
            // The comparison ignores case and is made against both stored hashes, so either the
            // regular code or the latest recovery code unlocks.
            if (savedPassword.equalsIgnoreCase(newPass) || recoveryCode.equalsIgnoreCase(newPass)) {
                Intent mainActivity = new Intent(this, MainActivity.class);
                startActivity(mainActivity);
                // finish() removes the login screen, so Back from MainActivity does not return to
                // it.
                finish();
            } else {
                ToastHelper.showToast(this, getString(R.string.login_wrong_pass));
                // A wrong code clears the input and all four dots, so the next attempt starts at
                // the first dot; the delete button stays visible.
                enteredCode = "";
                for(int i = 0; i < 4; i++){
                    passwordDots[i].setVisibility(View.INVISIBLE);
                }
            }
        }
    }
}
