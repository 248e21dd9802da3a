package pro.ixveno.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import org.junit.After;
import org.junit.Before;
import pro.ixveno.app.api.ApiClient;
import pro.ixveno.app.api.AuthApi;
import pro.ixveno.app.util.SessionStore;

/** Runs a fresh backend stand-in on the port of R.string.api_base_url for each test. */
public abstract class TestBackend {

    private HttpServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = BackendServer.start(8089, Path.of("stubs/backend/data.json"));
    }

    @After
    public void stopBackend() {
        backend.stop(0);
    }

    /** Runs the main looper until the condition holds: replies arrive on OkHttp's threads. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            Thread.sleep(10);
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Signs a user of SCH1 in through loginWithGoogleDevice and stores the token as LoginActivity does. */
    public static AuthApi.AuthResponse signIn(Context context, String subject) throws Exception {
        AuthApi.GoogleDeviceAuthRequest request = new AuthApi.GoogleDeviceAuthRequest();
        request.googleSubject = subject;
        request.organizationCode = "SCH1";
        AuthApi.AuthResponse response = ApiClient.getInstance(context).create(AuthApi.class).loginWithGoogleDevice(request).execute().body();
        SessionStore.saveAccessToken(context, response.accessToken);
        return response;
    }
}
