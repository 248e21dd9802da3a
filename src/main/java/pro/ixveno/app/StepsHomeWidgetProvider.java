/*
 * Receives home-screen widget update requests and passes each requested widget id, one call per
 * id, to StepsWidgetUpdater along with the same context and manager.
 */
package pro.ixveno.app;

import kotlin.jvm.internal.Intrinsics;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import widget.StepsWidgetUpdater;

public final class StepsHomeWidgetProvider extends AppWidgetProvider {

    public static final int DEFAULT_FLAG = 0;

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // A null argument throws here, before any widget is updated.
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(appWidgetManager, "appWidgetManager");
        Intrinsics.checkNotNullParameter(appWidgetIds, "appWidgetIds");
        // An empty id array makes no updater calls.
        for (int appWidgetId : appWidgetIds) {
            StepsWidgetUpdater.updateWidget(context, appWidgetManager, appWidgetId);
        }
    }
}
