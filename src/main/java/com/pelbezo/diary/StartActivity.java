package com.pelbezo.diary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pelbezo.diary.util.AppUtils;

/**
 * The launcher: opens the calendar when no passcode is saved, the login screen otherwise.
 */
public class StartActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String savedPassword = AppUtils.getPreference(getApplicationContext(), "pwk", "", "pwgn");
		Class<?> next = savedPassword.isEmpty() ? MainActivity.class : LoginActivity.class;
		startActivity(new Intent(this, next));
		finish();
	}
}
