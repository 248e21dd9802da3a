package pro.ixveno.app.auth;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pro.ixveno.app.R;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void emptyOrgCodeAsksForIt() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ViewGroup button = activity.findViewById(R.id.googleSignInButton);
        button.getChildAt(0).performClick();
        assertEquals("Укажите код ОО", ((TextView) activity.findViewById(R.id.statusText)).getText().toString());
    }
}
