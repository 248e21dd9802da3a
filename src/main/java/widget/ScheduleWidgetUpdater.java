/*
 * Renders home-screen widgets as RemoteViews from the shared widget preferences. updateWidget
 * picks the stored schedule text or a placeholder, and show draws any text into a layout and sets
 * a tap that opens MainActivity with a target extra. StepsWidgetUpdater reuses widgetData and show
 * for the steps widget.
 */
package widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import pro.ixveno.app.MainActivity;
import pro.ixveno.app.R;

/**
 * Draws one schedule widget from the text that the host stores under "schedule".
 */
public final class ScheduleWidgetUpdater {

    private ScheduleWidgetUpdater() {
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        String schedule = widgetData(context).getString("schedule", null);
        // Null, empty and whitespace-only values all fall back to the placeholder, so a cleared
        // schedule does not draw a blank widget.
        String text = schedule == null || schedule.isBlank() ? "Расписание не загружено" : schedule;
        show(context, appWidgetManager, appWidgetId, R.layout.widget_schedule, R.id.widgetScheduleText, text, "schedule");
    }

    /** The widget data that the host keeps (MainActivity.widgetsPackage). */
    public static SharedPreferences widgetData(Context context) {
        return context.getSharedPreferences("pro.ixveno.app.widgets", Context.MODE_PRIVATE);
    }

    /** Shows the text; a tap opens MainActivity with open_target = target. */
    public static void show(Context context, AppWidgetManager appWidgetManager, int appWidgetId,
                            int layoutId, int textViewId, String text, String target) {
        RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);
        views.setTextViewText(textViewId, text);
        Intent intent = new Intent(context, MainActivity.class).putExtra("open_target", target);
        // The widget id is the request code, so each widget gets its own PendingIntent;
        // FLAG_UPDATE_CURRENT puts the new extras into one that already exists.
        PendingIntent tap = PendingIntent.getActivity(context, appWidgetId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(textViewId, tap);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
