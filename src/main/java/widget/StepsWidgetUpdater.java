package widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;

import pro.ixveno.app.R;

/**
 * The steps widget's updater: draws the step count that the host stores under "steps".
 */
public final class StepsWidgetUpdater {

    private StepsWidgetUpdater() {
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        SharedPreferences data = ScheduleWidgetUpdater.widgetData(context);
        String text = data.contains("steps") ? "Шаги: " + data.getInt("steps", 0) : "Шаги: —";
        ScheduleWidgetUpdater.show(context, appWidgetManager, appWidgetId, R.layout.widget_steps, R.id.widgetStepsText, text, "steps");
    }
}
