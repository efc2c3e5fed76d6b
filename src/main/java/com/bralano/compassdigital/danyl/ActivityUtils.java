package com.bralano.compassdigital.danyl;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.bralano.compassdigital.utils.AppManager;

public class ActivityUtils {
    /** The colour scheme of each AppManager.themeType. */
    public static final int[] THEME_COLORS = {0xFF202124, 0xFF0D2B45, 0xFF1B3B2F};

    /** A window that shows nothing of its own: no title, transparent, not dimmed. */
    public static void setupWindow(Activity activity) {
        Window window = activity.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setDimAmount(0f);
    }

    public static void applyTheme(Activity activity) {
        activity.getWindow().setStatusBarColor(THEME_COLORS[AppManager.getInstance().themeType]);
    }
}
