/*
 * Robolectric tests of LoginActivity against the test backend. A click with an organization code
 * starts Google Sign-In for a result, and the test answers it with a built account or status. A
 * successful login stores the token and opens MainActivity, a stored token skips the screen, and
 * each error writes its own text to statusText. Replies arrive on OkHttp threads, so tests wait
 * with idleUntil.
 */
package pro.ixveno.app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.Status;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import pro.ixveno.app.MainActivity;
import pro.ixveno.app.R;
import pro.ixveno.app.TestBackend;
import pro.ixveno.app.util.SessionStore;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends TestBackend {

    private LoginActivity activity;

    /** Opens the login screen, types the code and clicks; returns the recorded sign-in Intent. */
    private Intent clickSignIn(String orgCode) {
        // activity is kept in the field so that answer, status and assertOpenedMain act on the
        // last screen opened.
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.orgCodeEdit)).setText(orgCode);
        ((ViewGroup) activity.findViewById(R.id.googleSignInButton)).getChildAt(0).performClick();
        // No started Intent means the activity refused to start sign-in, as it does with an empty
        // code.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        return started == null ? null : started.intent;
    }

    private void answer(Intent signIn, Intent data) {
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, data);
    }

    /** A Google account whose idToken (unsigned) carries sub g-new. */
    private Intent account() {
        String claims = "{\"sub\":\"g-new\",\"email\":\"new@example.org\"}";
        // The token is built as header.claims.signature with the claims in URL-safe Base64, so
        // reading the middle part gives sub g-new.
        String idToken = "e30." + Base64.getUrlEncoder().encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".sig";
        return new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.zaa("g-new", idToken,
                "new@example.org", null, null, null, null, 0L, "g-new", new HashSet<>()));
    }

    private void assertOpenedMain() {
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // isFinishing shows that the login screen closed itself after starting MainActivity.
        assertTrue(activity.isFinishing());
    }

    private String status() {
        return ((TextView) activity.findViewById(R.id.statusText)).getText().toString();
    }

    @Test
    public void signInStoresTokenAndOpensMain() throws Exception {
        answer(clickSignIn("SCH1"), account());
        // Wait until the backend reply has reached the main looper and the token is saved before
        // checking navigation.
        idleUntil(() -> SessionStore.getAccessToken(activity) != null);
        assertOpenedMain();
    }

    @Test
    public void storedTokenSkipsSignIn() {
        SessionStore.saveAccessToken(RuntimeEnvironment.getApplication(), "token");
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertOpenedMain();
    }

    @Test
    public void errorsAreShown() throws Exception {
        // An empty code is rejected before any sign-in Intent is started.
        assertEquals(null, clickSignIn(""));
        assertEquals("Укажите код ОО", status());

        // NOPE is not a known organization code, so the backend's 404 reaches the status text.
        answer(clickSignIn("NOPE"), account());
        idleUntil(() -> status().startsWith("Ошибка backend"));
        assertEquals("Ошибка backend: 404", status());

        answer(clickSignIn("SCH1"), new Intent().putExtra("googleSignInStatus", new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)));
        assertEquals("Вход отменён пользователем.", status());

        // A result with no data Intent gets its own message instead of failing.
        answer(clickSignIn("SCH1"), null);
        assertEquals("Google Sign-In не вернул данные", status());
    }
}
