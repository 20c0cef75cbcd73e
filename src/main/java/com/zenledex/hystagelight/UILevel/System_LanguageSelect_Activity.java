/*
 * Lets the user choose the app language: automatic, Simplified Chinese or English. onCreate reads
 * the saved choice from the "languageConfig" preferences, checks the matching radio button and
 * applies the locale. Each change of radio button updates mLocale. Pressing enter applies mLocale,
 * saves it with the auto flag, and restarts the app on Main_Activity. The back button closes the
 * screen without saving.
 */
package com.zenledex.hystagelight.UILevel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zenledex.hystagelight.R;
import com.zenledex.hystagelight.SystemDefinedLevel.Utils.System_Util;

import java.util.Locale;

public class System_LanguageSelect_Activity extends Activity implements View.OnClickListener {
    private ImageView img_goBack;
    private RadioGroup rdoGroup_selectLanguage;
    private RadioButton rdoBtn_auto;
    private RadioButton rdoBtn_simplified_chinese;
    private RadioButton rdoBtn_english;
    private Button btn_enter;

    private Locale mLocale;

    public static final String LANGUAGE_CHANGED = "languageChanged";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.system_languageselect_activity);
        img_goBack = (ImageView) findViewById(R.id.img_goBack);
        rdoGroup_selectLanguage = (RadioGroup) findViewById(R.id.rdoGroup_selectLanguage);
        rdoBtn_auto = (RadioButton) findViewById(R.id.rdoBtn_auto);
        rdoBtn_simplified_chinese = (RadioButton) findViewById(R.id.rdoBtn_simplified_chinese);
        rdoBtn_english = (RadioButton) findViewById(R.id.rdoBtn_english);
        btn_enter = (Button) findViewById(R.id.btn_enter);
        // The defaults are English and isAuto true, so a first launch always starts in automatic
        // mode.
        SharedPreferences sharedPreferences = getSharedPreferences("languageConfig",
                Context.MODE_PRIVATE);
        String language = sharedPreferences.getString("language", Locale.ENGLISH.getLanguage());
        boolean isAuto = sharedPreferences.getBoolean("isAuto", true);
        String zh = Locale.SIMPLIFIED_CHINESE.getLanguage();
        String en = Locale.ENGLISH.getLanguage();
        // In automatic mode only Chinese is kept from the system locale. For example, a French
        // device gives "fr", which is not "zh", so English is used.
        if (isAuto) {
            mLocale = Locale.getDefault();
            if (!mLocale.getLanguage().equals(zh)) {
                mLocale = new Locale(en);
            }
            rdoBtn_auto.setChecked(true);
        } else {
            mLocale = new Locale(language);
            if (language.equals(zh)) {
                rdoBtn_simplified_chinese.setChecked(true);
            } else {
                mLocale = new Locale(en);
                rdoBtn_english.setChecked(true);
            }

        }
        // The resolved locale is applied at once, so this screen itself shows in the stored
        // language.
        System_Util.configLanguage(this, mLocale);
        rdoGroup_selectLanguage.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                selectLanguage(checkedId);
            }
        });
        btn_enter.setOnClickListener(this);
        img_goBack.setOnClickListener(this);
    }

    private void enterSelectLanguage() {
        System_Util.configLanguage(this, mLocale);
        SharedPreferences.Editor edit = getSharedPreferences("languageConfig", Context.MODE_PRIVATE).edit();
        edit.putString("language", mLocale.getLanguage());
        edit.putBoolean("isAuto", rdoBtn_auto.isChecked());
        // The restart runs only when commit reports the preferences were written, so a failed
        // write leaves the app running as before.
        if (edit.commit()) {
            restartApp(this,Main_Activity.class);
            this.finish();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
    }


    /**
     * The new task flags clear the existing activity stack before cls starts. The process is then
     * killed so every screen reloads with the new language settings.
     */
    public static void restartApp(Activity activity, Class cls) {
        Intent intent = new Intent(activity, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * Only mLocale changes here; nothing is saved or applied until the enter button is pressed.
     */
    private void selectLanguage(int checkedId) {
        switch (checkedId) {
            case R.id.rdoBtn_korean:
                mLocale = Locale.KOREAN;
                break;
            case R.id.rdoBtn_simplified_chinese:
                mLocale = Locale.SIMPLIFIED_CHINESE;
                break;
            case R.id.rdoBtn_english:
                mLocale = Locale.ENGLISH;
                break;
            // Any id without its own case, including the auto button, falls back to the system
            // language rule used in onCreate.
            default:
                // 自动：跟随系统语言，非中文即英文
                mLocale = Locale.getDefault();
                if (!mLocale.getLanguage().equals(Locale.SIMPLIFIED_CHINESE.getLanguage())) {
                    mLocale = new Locale(Locale.ENGLISH.getLanguage());
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_enter:
                enterSelectLanguage();
                break;
            case R.id.img_goBack:
                this.finish();
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;
        }
    }
}
