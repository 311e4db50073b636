/*
 * Holds process-wide screen width, height and scale in static fields and converts sizes by that
 * scale; the singleton instance carries no state of its own.
 */
package com.tortemex.shopping.util;

import android.content.Context;
import android.view.ViewGroup;

public class Settings {
    private static Settings instance = null;
    private static int screenWidth = 0;
    private static int screenHeight = 0;
    private static float scale = 0;

    public static synchronized Settings getInstance() {
        // Returns null until init or getInstance(Context) has run.
        return instance;
    }

    public static synchronized Settings getInstance(Context context) {
        if (instance == null) {
            init(context);
        }

        return instance;
    }

    public static synchronized boolean init(Context context) {
        if (instance == null) {
            instance = new Settings();
        } else {
            // A repeat init keeps the instance but zeroes the stored dimensions and scale, so
            // getSize returns WRAP_CONTENT until the scale is set again.
            screenHeight = 0;
            screenWidth = 0;
            scale = 0;
        }

        return true;
    }

    private Settings() {

    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static void setScreenWidth(int screenWidth) {
        Settings.screenWidth = screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static void setScreenHeight(int screenHeight) {
        Settings.screenHeight = screenHeight;
    }

    public static void setScreenScale(float scale) {
        Settings.scale = scale;
    }

    public static float getScreenScale() {
        return Settings.scale;
    }

    public static int getSize(int srcSize) {
        int destSize;
        // An unset scale of 0 yields WRAP_CONTENT rather than a pixel size.
        if (Settings.scale == 0) {
            destSize = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            destSize = (int) (srcSize * Settings.scale);
            // Example: scale 0.3 and srcSize 2 give 0.6, which truncates to 0 and is raised to 1;
            // zero or negative inputs also end as 1.
            if (destSize < 1) {
                destSize = 1;
            }
        }

        return destSize;
    }

}
