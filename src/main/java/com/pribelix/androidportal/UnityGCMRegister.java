package com.pribelix.androidportal;

import android.app.Activity;

/**
 * Keeps the class name of the activity that a push should launch.
 */
public class UnityGCMRegister {
    static String sLaunchActivity;

    public static void setupLaunchActivity(String className, Activity activity) {
        sLaunchActivity = className;
    }
}
