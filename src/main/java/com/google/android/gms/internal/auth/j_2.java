package com.google.android.gms.internal.auth;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;

import pro.ixveno.app.R;

import widget.ScheduleWidgetUpdater;

/**
 * The steps widget's updater: draws the step count that the host stores under "steps".
 */
public final class j_2 {

    private j_2() {
    }

    public static void A(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        SharedPreferences data = ScheduleWidgetUpdater.widgetData(context);
        String text = data.contains("steps") ? "Шаги: " + data.getInt("steps", 0) : "Шаги: —";
        ScheduleWidgetUpdater.show(context, appWidgetManager, appWidgetId, R.layout.widget_steps, R.id.widgetStepsText, text, "steps");
    }
}
