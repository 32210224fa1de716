/*
 * Tests the passcode screen. Keys on the pad are found by their digit text, and the code is stored
 * hashed under pwk in pwgn. The forgot action mails a new code. A GreenMail SMTP server on a free
 * loopback port receives that mail, and the system properties diary.smtp.host and diary.smtp.port
 * point the app at it. tearDown stops the server and clears both properties, so later tests start
 * without them. Mail goes out on its own thread, so its toast is awaited by idling the main
 * looper.
 */
package com.pelbezo.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.pelbezo.diary.util.AppUtils;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private GreenMail greenMail;

	@After
	public void tearDown() {
		if (greenMail != null) greenMail.stop();
		System.clearProperty("diary.smtp.host");
		System.clearProperty("diary.smtp.port");
	}

	@Test
	public void rightCodeLogsInWrongCodeClearsDeleteRemovesDigit() {
		// The stored code is 1234 and no rce preference is set.
		LoginActivity login = launchLogin(null);
		enter(login, "19");
		login.findViewById(R.id.buttonDelete).performClick();
		// After 1 and 9, delete removes the 9, so the second indicator is empty again.
		assertEquals(View.INVISIBLE, login.findViewById(R.id.vLoginFilled2).getVisibility());
		// The remaining 1 followed by 2, 3, 5 makes 1235, four digits that do not match, so the
		// pad clears and nothing starts.
		enter(login, "235");
		assertEquals(login.getString(R.string.login_wrong_pass), ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, login.findViewById(R.id.vLoginFilled1).getVisibility());
		assertNull(shadowOf(login).getNextStartedActivity());
		enter(login, "1234");
		assertLoggedIn(login);
	}

	@Test
	public void forgotMailsCodeThatLogsIn() throws Exception {
		// Port 0 with dynamicPort lets GreenMail take a free port, read back below.
		greenMail = new GreenMail(new ServerSetup(0, "127.0.0.1", "smtp").dynamicPort());
		greenMail.start();
		greenMail.setUser(new String(DiaryConstants.encodedA), new String(DiaryConstants.encodedA),
				new String(DiaryConstants.encodedB));
		pointMailAt(greenMail.getSmtp().getPort());
		LoginActivity login = launchLogin("me@localhost");
		login.findViewById(R.id.tv_forgot).performClick();
		assertTrue(greenMail.waitForIncomingEmail(10000, 1));
		// The mail body holds only the new four-digit code.
		String code = GreenMailUtil.getBody(greenMail.getReceivedMessages()[0]).trim();
		assertTrue(code.matches("\\d{4}"));
		assertEquals(login.getString(R.string.email_send_success), awaitToast());
		// The new code is kept hashed under rcc, and entering it logs in just as the stored code
		// does.
		assertEquals(AppUtils.hashPassCode(code), AppUtils.getPreference(login, "rcc", "", "pwgn"));
		enter(login, code);
		assertLoggedIn(login);
	}

	@Test
	public void forgotToastsMissingEmailFailureAndNoConnection() throws Exception {
		LoginActivity login = launchLogin(null);
		View forgot = login.findViewById(R.id.tv_forgot);
		forgot.performClick();
		assertEquals(login.getString(R.string.email_missing), ShadowToast.getTextOfLatestToast());

		AppUtils.setPreference(login, "rce", "me@localhost", "pwgn");
		// Opening and at once closing a socket on port 0 yields a port with nothing listening, so
		// the send fails.
		try (ServerSocket socket = new ServerSocket(0)) {
			pointMailAt(socket.getLocalPort());
		}
		// Without this reset awaitToast would return the earlier toast at once.
		ShadowToast.reset();
		forgot.performClick();
		assertEquals(login.getString(R.string.email_send_failed), awaitToast());

		// With no active network, the toast is already there on return from the click, with no
		// wait.
		shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		forgot.performClick();
		assertEquals(login.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
	}

	private static LoginActivity launchLogin(String recoveryEmail) {
		Context app = RuntimeEnvironment.getApplication();
		AppUtils.setPreference(app, "pwk", AppUtils.hashPassCode("1234"), "pwgn");
		if (recoveryEmail != null) AppUtils.setPreference(app, "rce", recoveryEmail, "pwgn");
		return AppStart.launch(LoginActivity.class);
	}

	private static void pointMailAt(int port) {
		System.setProperty("diary.smtp.host", "127.0.0.1");
		System.setProperty("diary.smtp.port", String.valueOf(port));
	}

	/** Presses the pad keys (bound with android:onClick in the layout) for the digits of code. */
	private static void enter(LoginActivity login, String code) {
		for (char digit : code.toCharArray()) {
			// Each digit's key is searched for afresh from the content root.
			key((ViewGroup) login.findViewById(android.R.id.content), String.valueOf(digit)).performClick();
		}
	}

	private static View key(ViewGroup group, String label) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			// Depth first: each group is searched fully before the next sibling, and a TextView
			// matches only when its text equals the label exactly.
			View found = child instanceof ViewGroup ? key((ViewGroup) child, label)
					: child instanceof TextView && label.contentEquals(((TextView) child).getText()) ? child : null;
			if (found != null) return found;
		}
		return null;
	}

	/** Waits for the mail thread's toast, running the main looper it posts to. */
	private static String awaitToast() throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		// Polls every 20 ms for up to 10 seconds; on timeout it returns null, which fails the
		// caller's assertEquals.
		while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	private static void assertLoggedIn(LoginActivity login) {
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());
	}
}
