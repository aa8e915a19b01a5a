/*
 * Keeps a list of created activities and a count of started ones, so the host Handler can learn
 * when the app has gone to the background. When the started count falls to zero and
 * ConfigureInfo.AUTO_EXIT is on, a delayed EXIT_APP message is queued. Any activity that starts
 * before that message fires removes it. The handler is used only to queue and cancel that one
 * message, and a null handler turns both off.
 */
package com.valdelix.baselibrary.listeners;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import com.valdelix.baselibrary.model.ConfigureInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用程序活动监听器，监听应用程序的显示和隐藏
 */

public class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {
    private List<Activity> activities;

    public static final int EXIT_APP = 1700001;

    private int activityCount=0;

    private Handler handler;

    public ActivityLifecycleListener(Handler handler){
        this.handler=handler;
        activities=new ArrayList<>();
    }

    public List<Activity> getActivities() {
        return activities;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Every start cancels a pending exit, so coming back within ConfigureInfo.EXIT_DELAYED
        // keeps the app running.
        activityCount++;
        if(handler!=null)
            handler.removeMessages(EXIT_APP);
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        activityCount--;
        if(activityCount == 0){
            if(ConfigureInfo.AUTO_EXIT){
                if(handler!=null)
                    handler.sendEmptyMessageDelayed(EXIT_APP,ConfigureInfo.EXIT_DELAYED);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }
}
