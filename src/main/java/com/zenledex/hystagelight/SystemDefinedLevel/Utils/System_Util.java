/*
 * Sets the interface locale from the language choice saved in the "languageConfig" preferences,
 * reports the app's version, and puts focus and the soft keyboard on an edit field. configLanguage
 * and getUsedLanguage both go through getSavedLocale, so the locale that is applied and the
 * language tag that is reported always agree. That tag is only ever "zh" or "en". The version
 * methods share getPackageInfo and turn its null result into defaults.
 */
package com.zenledex.hystagelight.SystemDefinedLevel.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.Locale;

/**
 * 系统工具类：语言、版本、输入框焦点。
 */
public class System_Util {

    /**
     * 按保存的语言配置（languageConfig）设定界面语言；自动时跟随系统，非中文即英文。
     */
    public static void configLanguage(Context context) {
        configLanguage(context, getSavedLocale(context));
    }

    public static void configLanguage(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        // setLocale only changes the Configuration object; updateConfiguration is what makes this
        // Context's resources use the new locale.
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * 配置文件名中的语言标记："zh" 或 "en"
     */
    public static String getUsedLanguage(Context context) {
        return getSavedLocale(context).getLanguage();
    }

    /**
     * 下载的配置文件的字符集
     */
    public static String getCharsetName(Context context) {
        return "UTF-8";
    }

    public static String getVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        // A missing package gives an empty name here and 0 for the code below, never null.
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static void setEditGetFocus(EditText editText) {
        // The view is made focusable first because requestFocus does nothing on a view that cannot
        // take focus. selectAll then makes the first keystroke replace the existing text.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        editText.selectAll();
        InputMethodManager imm = (InputMethodManager) editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    private static Locale getSavedLocale(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("languageConfig",
                Context.MODE_PRIVATE);
        String language = sharedPreferences.getString("language", Locale.ENGLISH.getLanguage());
        // isAuto defaults to true, so with no saved preferences the system locale wins and the
        // stored "language" value is ignored.
        if (sharedPreferences.getBoolean("isAuto", true)) {
            language = Locale.getDefault().getLanguage();
        }
        String zh = Locale.SIMPLIFIED_CHINESE.getLanguage();
        // Any language other than Chinese becomes English, and the region is dropped: a system
        // locale of "fr" gives Locale("en"), and "zh_TW" gives plain "zh".
        return new Locale(language.equals(zh) ? zh : Locale.ENGLISH.getLanguage());
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app looks up its own package name. On failure it returns null, which getVersion
            // and getVersionCode map to "" and 0.
            e.printStackTrace();
            return null;
        }
    }
}
