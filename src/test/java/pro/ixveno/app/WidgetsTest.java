/*
 * Robolectric tests of the two home-screen widget providers. Each provider draws the stored
 * schedule or step count, or a placeholder when none is stored, and a tap opens MainActivity with
 * that widget's target. Null arguments to onUpdate must throw.
 */
package pro.ixveno.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import widget.ScheduleWidgetUpdater;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));

    /** Draws two widgets of the provider; checks their text, and that a tap opens MainActivity with the target. */
    private void assertDrawn(Class<? extends AppWidgetProvider> provider, int layout, String text, String target) {
        // Creating two widgets per call checks that each id is drawn and gets its own tap Intent,
        // not only the first.
        for (int id : widgets.createWidgets(provider, layout, 2)) {
            TextView view = (TextView) widgets.getViewFor(id);
            assertEquals(text, view.getText().toString());
            // performClick fires the PendingIntent set by show, which Robolectric records as an
            // activity started from the application.
            view.performClick();
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(target, opened.getStringExtra("open_target"));
        }
    }

    @Test
    public void providersDrawStoredDataOrPlaceholder() {
        // Before any data is stored, the steps widget shows the dash placeholder.
        assertDrawn(StepsHomeWidgetProvider.class, R.layout.widget_steps, "Шаги: —", "steps");
        // commit() writes synchronously, so the widgets created next read the new values.
        ScheduleWidgetUpdater.widgetData(context).edit().putString("schedule", "1) Алгебра").putInt("steps", 4200).commit();
        assertDrawn(ScheduleHomeWidgetProvider.class, R.layout.widget_schedule, "1) Алгебра", "schedule");
        assertDrawn(StepsHomeWidgetProvider.class, R.layout.widget_steps, "Шаги: 4200", "steps");
    }

    @Test
    public void nullArgumentsThrow() {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // A null widget id array must fail rather than be treated as no widgets.
        assertThrows(NullPointerException.class, () -> new ScheduleHomeWidgetProvider().onUpdate(context, manager, null));
        assertThrows(NullPointerException.class, () -> new StepsHomeWidgetProvider().onUpdate(null, manager, new int[0]));
    }
}
