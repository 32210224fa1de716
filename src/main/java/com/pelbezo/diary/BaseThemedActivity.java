package com.pelbezo.diary;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.pelbezo.diary.util.AppUtils;

import java.util.Locale;

/**
 * Every screen extends this: it shows the saved theme ("theme" in "thsettings") and the saved
 * language ("lang" in "langsettings").
 */
public class BaseThemedActivity extends AppCompatActivity {

    // Index = the "theme" preference, in the order of DiaryCalendar.getSelectedDayColorByTheme.
    private static final int[] THEMES = new int[]{
        R.style.AppTheme_Blue, R.style.AppTheme_Pink, R.style.AppTheme_Purple, R.style.AppTheme_Orange,
        R.style.AppTheme_Grey, R.style.AppTheme_Citron, R.style.AppTheme_Russet, R.style.AppTheme_Sage,
        R.style.AppTheme_Aquamarine, R.style.AppTheme_Olive
    };

    // The language goes into the base context, so the activity's resources, and the
    // MonthNavigator and SimpleDateFormat that read them or the default locale, follow it.
    @Override
    protected void attachBaseContext(Context newBase) {
        Locale locale = new Locale(AppUtils.getPreference(newBase, "lang", "en", "langsettings"));
        Locale.setDefault(locale);
        Configuration config = new Configuration(newBase.getResources().getConfiguration());
        config.setLocale(locale);
        super.attachBaseContext(newBase.createConfigurationContext(config));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = AppUtils.getIntPreference(this, "theme", 0, "thsettings");
        // As in DiaryCalendar, a value outside 0 to 9 gives the blue theme.
        setTheme(theme >= 0 && theme < THEMES.length ? THEMES[theme] : THEMES[0]);
        super.onCreate(savedInstanceState);
    }
}
