/*
 * Lets the user pick the app language from ten fixed choices. onCreate reads the saved code from
 * the "langsettings" preferences, defaulting to "en", and shows a mark icon only beside the
 * matching row. Each row is wired to setLanguage, which stores a different code and recreates the
 * activity so the screen is rebuilt from the new preference.
 */
package com.pelbezo.diary;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelbezo.diary.util.AppUtils;

public class LanguageSettingActivity extends BaseThemedActivity {

    /**
     * Kept in the same order as languageIconIds, so index i of one array pairs with index i of the
     * other. Adding a language means adding to both arrays and raising the loop bound of 10 in
     * onCreate.
     */
    private final String[] languageCodes = new String[]{"de","en","es","fr","it","pt","pl","ro","tr","vi"};
    private int[] languageIconIds = new int[]{
        R.id.ivLangDE,R.id.ivLangEN,R.id.ivLangES,R.id.ivLangFR,R.id.ivLangIT,
        R.id.ivLangPT,R.id.ivLangPL,R.id.ivLangRO,R.id.ivLangTR,R.id.ivLangVI
    };
    private ImageView[] languageIcons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Captured as final so every row listener compares against the language that was in effect
        // when this instance was created.
        final String currentLanguage = AppUtils.getPreference(getApplicationContext(), "lang", "en", "langsettings");

        setContentView(R.layout.activity_setting_language);

        languageIcons = new ImageView[10];
        for(int i = 0; i < 10; i++){
            languageIcons[i] = findViewById(languageIconIds[i]);
            // compareToIgnoreCase returns 0 only on a case-insensitive match, so a stored "EN"
            // still marks the "en" row. INVISIBLE rather than GONE keeps the space of each hidden
            // icon in the layout.
            languageIcons[i].setVisibility(languageCodes[i].compareToIgnoreCase(currentLanguage) == 0 ? View.VISIBLE : View.INVISIBLE);
        }

        ImageView backButton = findViewById(R.id.ivBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { finish(); }
        });
        backButton.setOnTouchListener(new View.OnTouchListener() {
            // Returning false leaves the touch unconsumed, so the click listener above still
            // receives the tap and finish() runs.
            public boolean onTouch(View v, MotionEvent event) { AppUtils.applyPressEffect(v, event); return false; }
        });

        ((LinearLayout) findViewById(R.id.llLangDE)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { setLanguage("de", currentLanguage); }
        });
        ((LinearLayout) findViewById(R.id.llLangEN)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { setLanguage("en", currentLanguage); }
        });
        ((LinearLayout) findViewById(R.id.llLangES)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { setLanguage("es", currentLanguage); }
        });
        ((LinearLayout) findViewById(R.id.llLangFR)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { setLanguage("fr", currentLanguage); }
        });
        ((LinearLayout) findViewById(R.id.llLangIT)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { setLanguage("it", currentLanguage); }
        });
        ((LinearLayout) findViewById(R.id.llLangPT)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { setLanguage("pt", currentLanguage); }
        });
        ((LinearLayout) findViewById(R.id.llLangPL)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { setLanguage("pl", currentLanguage); }
        });
        ((LinearLayout) findViewById(R.id.llLangRO)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { setLanguage("ro", currentLanguage); }
        });
        ((LinearLayout) findViewById(R.id.llLangTR)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { setLanguage("tr", currentLanguage); }
        });
        ((LinearLayout) findViewById(R.id.llLangVI)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { setLanguage("vi", currentLanguage); }
        });
    }

    /**
     * Tapping the row already in effect does nothing. For example, with "en" current, tapping "en"
     * skips both the write and the recreate. Tapping "de" stores "de", and recreate() runs
     * onCreate again, which re-reads the preference and moves the mark to the "de" row.
     */
    private void setLanguage(String newLang, String currentLang){
        if (!newLang.equals(currentLang)){
            AppUtils.setPreference(getApplicationContext(), "lang", newLang, "langsettings");
            recreate();
        }
    }
}
