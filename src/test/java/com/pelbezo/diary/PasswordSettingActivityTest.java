/*
 * Drives the passcode settings screen through its UI under Robolectric, reaching it each time from
 * the settings tab via open(). Keypad input goes through enter(), which maps each digit to its PAD
 * id and '<' to the delete key, then presses the create button, so one enter() call is one
 * submission. Results are checked both on screen and in preferences through saved(), which reads
 * the named "pwgn" store with an empty default, so an empty result means nothing is stored under
 * that key.
 */
package com.pelbezo.diary;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelbezo.diary.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordSettingActivityTest {

	/**
	 * Indexed by digit value: enter() looks up PAD[key - '0'], so '7' gives index 7 and
	 * R.id.tvNumPad7; a character other than a digit or '<' would fall outside 0..9 and throw.
	 */
	private static final int[] PAD = {R.id.tvNumPad0, R.id.tvNumPad1, R.id.tvNumPad2, R.id.tvNumPad3, R.id.tvNumPad4,
			R.id.tvNumPad5, R.id.tvNumPad6, R.id.tvNumPad7, R.id.tvNumPad8, R.id.tvNumPad9};

	@Test
	public void createConfirmEditAndDelete() {
		PasswordSettingActivity screen = open();
		screen.findViewById(R.id.ivCreatePass).performClick();
		// The first submission only moves the screen to its confirm step; the label changes and
		// nothing is stored yet.
		enter(screen, "1234");
		assertEquals(screen.getString(R.string.passcode_action_confirm), text(screen, R.id.tvPassCreate));
		// A confirmation that differs resets the filled-dot indicator and still leaves nothing
		// stored.
		enter(screen, "9999");
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.vPassFilled1).getVisibility());
		assertEquals("", saved(screen, "pwk"));
		// Entering 1234 again after the mismatch is accepted as the confirmation, so the first
		// code was kept; what is stored is AppUtils.hashPassCode("1234"), not the digits.
		enter(screen, "1234");
		assertEquals(AppUtils.hashPassCode("1234"), saved(screen, "pwk"));
		assertEquals(screen.getString(R.string.passcod_create_success), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, screen.findViewById(R.id.llPassCodeView).getVisibility());

		screen.findViewById(R.id.ivEditPass).performClick();
		// Types 5, 6, 7 and 9, deletes the 9 and adds 8, giving 5678; like creation, editing needs
		// a second matching submission before the hash is replaced.
		enter(screen, "5679<8");
		enter(screen, "5678");
		assertEquals(AppUtils.hashPassCode("5678"), saved(screen, "pwk"));

		screen.findViewById(R.id.ivDeletePass).performClick();
		// Deleting asks first: only the confirm view in the latest dialog clears the stored value.
		ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirmDelete).performClick();
		assertEquals("", saved(screen, "pwk"));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ivCreatePass).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.ivDeletePass).getVisibility());
	}

	@Test
	public void recoveryEmailSavedInvalidRefusedEmptyClears() {
		PasswordSettingActivity screen = open();
		EditText input = screen.findViewById(R.id.etRecoveryEmail);
		screen.findViewById(R.id.ivCreateRecovery).performClick();
		input.setText("not-an-email");
		screen.findViewById(R.id.llSaveRecovery).performClick();
		assertEquals("Please input correct email", ShadowToast.getTextOfLatestToast());
		assertEquals("", saved(screen, "rce"));

		input.setText("me@example.com");
		screen.findViewById(R.id.llSaveRecovery).performClick();
		assertEquals("me@example.com", saved(screen, "rce"));
		assertEquals("me@example.com", text(screen, R.id.tvEmail));
		assertEquals(View.GONE, screen.findViewById(R.id.ivCreateRecovery).getVisibility());

		// Tapping the shown email loads it back into the input so it can be changed.
		screen.findViewById(R.id.tvEmail).performClick();
		assertEquals("me@example.com", input.getText().toString());
		// Saving an empty input clears the stored email instead of being refused like the
		// malformed one.
		input.setText("");
		screen.findViewById(R.id.llSaveRecovery).performClick();
		assertEquals("", saved(screen, "rce"));
		assertEquals(View.GONE, screen.findViewById(R.id.tvEmail).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ivCreateRecovery).getVisibility());
	}

	/** From the start: calendar, settings tab, passcode row. */
	private static PasswordSettingActivity open() {
		MainActivity main = AppStart.openTab(R.id.ivHeaderSetting);
		main.findViewById(R.id.llPassword).performClick();
		return AppStart.follow(main, PasswordSettingActivity.class);
	}

	/** Taps the keys ('<' is delete), then the create/confirm button. */
	private static void enter(PasswordSettingActivity screen, String keys) {
		for (char key : keys.toCharArray()) {
			screen.findViewById(key == '<' ? R.id.tvNumPadDelete : PAD[key - '0']).performClick();
		}
		screen.findViewById(R.id.llPassCodeCreate).performClick();
	}

	private static String text(PasswordSettingActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String saved(PasswordSettingActivity screen, String key) {
		return AppUtils.getPreference(screen, key, "", "pwgn");
	}
}
