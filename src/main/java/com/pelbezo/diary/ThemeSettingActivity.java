/*
 * Theme picker. Each row index matches the "theme" preference in "thsettings", and the check icon
 * is shown only on the row equal to the saved value. Tapping another row saves that index and
 * recreates the activity, so BaseThemedActivity.onCreate reads the new value and sets the matching
 * style before the layout is inflated again.
 */
package com.pelbezo.diary;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.pelbezo.diary.util.AppUtils;

public class ThemeSettingActivity extends BaseThemedActivity {

    // Index = the "theme" preference: blue, pink, purple, orange, grey, citron, russet, sage,
    // aquamarine, olive.
    private final int[] themeRowIds = new int[]{
        R.id.llThemeBlue,R.id.llThemePink,R.id.llThemePurple,R.id.llThemeOrange,R.id.llThemeGrey,
        R.id.llThemeCitron,R.id.llThemeRusset,R.id.llThemeSage,R.id.llThemeAquamarine,R.id.llThemeOlive
    };
    /**
     * Parallel to themeRowIds: the same index names the row and its check icon.
     */
    private final int[] themeIconIds = new int[]{
        R.id.ivThemeBlue,R.id.ivThemePink,R.id.ivThemePurple,R.id.ivThemeOrange,R.id.ivThemeGrey,
        R.id.ivThemeCitron,R.id.ivThemeRusset,R.id.ivThemeSage,R.id.ivThemeAquamarine,R.id.ivThemeOlive
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read once per instance and captured by every row listener; after recreate the new
        // instance reads it again.
        final int currentTheme = AppUtils.getIntPreference(getApplicationContext(), "theme", 0, "thsettings");

        setContentView(R.layout.activity_setting_theme);

        // Fixed at 10, the length of both id arrays. A saved value outside 0 to 9 matches no row,
        // so no icon is shown, while the style falls back to blue.
        for(int i = 0; i < 10; i++){
            final int theme = i;
            ImageView themeIcon = findViewById(themeIconIds[i]);
            themeIcon.setVisibility(i == currentTheme ? View.VISIBLE : View.INVISIBLE);
            findViewById(themeRowIds[i]).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) { setAppTheme(theme, currentTheme); }
            });
        }

        ImageView backButton = findViewById(R.id.ivBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { finish(); }
        });
        backButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) { AppUtils.applyPressEffect(v, event); return false; }
        });
    }

    /**
     * Tapping the row that is already current does nothing. For a different row, apply updates the
     * in-memory preference before recreate, so the recreated activity's getIntPreference already
     * returns newTheme.
     */
    private void setAppTheme(int newTheme, int currentTheme){
        if (newTheme != currentTheme){
            getSharedPreferences("thsettings", MODE_PRIVATE).edit().putInt("theme", newTheme).apply();
            recreate();
        }
    }
}
