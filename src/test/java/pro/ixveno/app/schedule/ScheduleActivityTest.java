/*
 * Tests ScheduleActivity loading one day's lessons for one class scope. load fills the form,
 * clicks the load button and waits until the output text is non-empty. The date field starts at
 * today's date.
 */
package pro.ixveno.app.schedule;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pro.ixveno.app.R;
import pro.ixveno.app.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class ScheduleActivityTest extends TestBackend {

    private String load(String orgId, String date) throws Exception {
        ScheduleActivity activity = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
        TextView dateEdit = activity.findViewById(R.id.dateEdit);
        assertEquals(LocalDate.now().toString(), dateEdit.getText().toString());
        dateEdit.setText(date);
        ((TextView) activity.findViewById(R.id.orgIdEdit)).setText(orgId);
        ((TextView) activity.findViewById(R.id.scopeTypeEdit)).setText("CLASS");
        ((TextView) activity.findViewById(R.id.scopeKeyEdit)).setText("7A");
        activity.findViewById(R.id.loadScheduleButton).performClick();
        TextView output = activity.findViewById(R.id.scheduleOutput);
        // Every outcome, errors and the empty-day message included, writes non-empty text, so this
        // wait also ends on failures.
        idleUntil(() -> output.length() > 0);
        return output.getText().toString();
    }

    @Test
    public void loadsOneDayOfOneScope() throws Exception {
        // Before signIn no token is stored, so the request is refused with 401.
        assertEquals("Ошибка: 401", load("1", "2026-12-18"));
        signIn(RuntimeEnvironment.getApplication(), "g-anna");
        // Each item is a numbered line with times, subject and room, with a dash where no room is
        // given.
        assertEquals("1) 08:00-08:45 Алгебра [каб. 12]\n2) 09:00-09:45 Физика [-]\n", load("1", "2026-12-18"));
        assertEquals("Пусто", load("1", "2026-12-20"));
        // A non-numeric orgId gets its own message.
        assertEquals("orgId должен быть числом", load("x", "2026-12-18"));
    }
}
