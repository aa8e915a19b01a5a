/*
 * Caches the Application given to init and answers app and device queries from it: label, version
 * name, debuggable flag, app context and screen size in pixels. init must run first, because every
 * method except isChineseLanguage reads the cached application and would throw
 * NullPointerException without it. isChineseLanguage reads only the default Locale.
 */
package com.valdelix.baselibrary.utils;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * App辅助工具
 */
public class AppInfoUtils {


    private static Application application;

    /**
     * Set only by init in this class, so the values hold the display metrics at that call and this
     * class never refreshes them.
     */
    public static int screenWidth;

    public static int screenHeight;


    public static String getAppName(){
        String appName = "";
        try{
            PackageManager packageManager = application.getPackageManager();
            PackageInfo packinfo = packageManager.getPackageInfo(application.getPackageName(),0);
            // When the label is a literal string rather than a string resource, labelRes is 0 and
            // getString throws, so the catch leaves the method returning an empty string.
            int labelRes = packinfo.applicationInfo.labelRes;
            appName = application.getResources().getString(labelRes);
        }catch (Exception e){
            e.printStackTrace();
        }
        return appName;
    }

    /**
     * 初始化
     */
    public static void init(Application application){
        AppInfoUtils.application = application;
        DisplayMetrics dm = application.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }


    /**
     * 获取App Context
     */
    public static Context getAppContext(){
        return application.getApplicationContext();
    }



    /**
     * 获取版本号名称
     */
    public static String getAppVersionName(){
        String versionName = "";
        try {
            versionName = application.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionName;
            if (TextUtils.isEmpty(versionName) || versionName.length() <= 0) {
                return "";
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 判断当前App的语言是否为中文
     * @return true为中文，false为非中文
     */
    public static boolean isChineseLanguage() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        // Locale language codes are lowercase, so zh_CN and zh_TW both give "zh" and return true.
        if (language.contains("zh")){
            return true;
        }
        return false;
    }


    /**
     * 是否是调试模式App
     */
    public static boolean isDebuggable() {
        return (application.getApplicationInfo() != null) && (0 != (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
    }

}
