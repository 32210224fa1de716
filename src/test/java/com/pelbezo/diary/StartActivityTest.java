/*
 * Checks which screen launch opens: MainActivity with its calendar when no passcode is stored,
 * LoginActivity once one is.
 */
package com.pelbezo.diary;

import static org.junit.Assert.assertNotNull;

import com.pelbezo.diary.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	@Test
	public void opensCalendarWithoutPasscode() {
		MainActivity main = AppStart.launch(MainActivity.class);
		assertNotNull(main.findViewById(R.id.mainCalendar));
	}

	@Test
	public void opensLoginWhenPasscodeSaved() {
		// Writes the hashed passcode under the same key and store name that the passcode settings
		// screen writes to, before anything is launched.
		AppUtils.setPreference(RuntimeEnvironment.getApplication(), "pwk", AppUtils.hashPassCode("1234"), "pwgn");
		LoginActivity login = AppStart.launch(LoginActivity.class);
		assertNotNull(login.findViewById(R.id.vLoginFilled1));
	}
}
