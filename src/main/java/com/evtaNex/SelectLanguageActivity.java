package com.evtaNex;

import Views.MyButton;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.docalarm.sanganichildrenhospital.R;

import app.util.LocaleHelper;
import app.util2.AppUtils;
import app.util2.StringUtils;

/**
 * Lets the user pick the app language. Opened on first launch (referrer "INIT" or none), which
 * goes on to the introduction, and from settings ("SETTINGS"), which restarts the app so every
 * screen shows the new language.
 */
public class SelectLanguageActivity extends BaseActivity {

    String[] languageCodes = {"en", "hi", "gu"};

    String referrer;
    RadioGroup languageGroup;

    public void applyLanguage(View v) {
        RadioButton checkedButton = (RadioButton) findViewById(languageGroup.getCheckedRadioButtonId());
        LocaleHelper.setLanguage(this, (String) checkedButton.getTag());

        if (referrer.equals("SETTINGS")) {
            AppUtils.launchApp();
            finish();
            return;
        }
        // First launch goes on to the introduction, which marks itself as the last screen.
        startActivity(new Intent(this, IntroductionActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_language);
        setTitle(getResources().getString(R.string.language));

        referrer = getIntent().getStringExtra("referrer");
        // A missing referrer is the first launch.
        referrer = (StringUtils.isEmpty(referrer) ? "INIT" : referrer);

        languageGroup = (RadioGroup) findViewById(R.id.radio_languages);
        String savedLanguage = LocaleHelper.getSavedLanguage(this);
        for (String code : languageCodes) {
            RadioButton languageButton = new RadioButton(this);
            languageButton.setText(StringUtils.getStringByName("language_" + code));
            languageButton.setTextSize(18);
            languageButton.setPadding(0, 24, 0, 24);
            languageButton.setTag(code);
            languageGroup.addView(languageButton);
            languageButton.setChecked(code.equals(savedLanguage));
        }

        MyButton nextButton = (MyButton) findViewById(R.id.btn_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyLanguage(v);
            }
        });
    }
}
