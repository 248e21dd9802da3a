/*
 * Receives home-screen widget update requests and passes each requested widget id, one call per
 * id, to ScheduleWidgetUpdater along with the same context and manager.
 */
package pro.ixveno.app;

import kotlin.jvm.internal.Intrinsics;

import widget.ScheduleWidgetUpdater;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

public final class ScheduleHomeWidgetProvider extends AppWidgetProvider {

    public static final int DEFAULT_FLAG = 0;

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // A null argument throws here, before any widget is updated.
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(appWidgetManager, "appWidgetManager");
        Intrinsics.checkNotNullParameter(appWidgetIds, "appWidgetIds");
        // An empty id array makes no updater calls.
        for (int appWidgetId : appWidgetIds) {
            ScheduleWidgetUpdater.updateWidget(context, appWidgetManager, appWidgetId);
        }
    }
}
