package pro.ixveno.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import pro.ixveno.app.api.ApiClient;
import pro.ixveno.app.api.AuthApi;
import pro.ixveno.app.util.SessionStore;

/** The backend stand-in on the port of R.string.api_base_url, and helpers to wait for its replies. */
public final class TestBackend {

    private TestBackend() {
    }

    public static HttpServer start() throws Exception {
        return BackendServer.start(8089, Path.of("stubs/backend/data.json"));
    }

    /** Runs the main looper until the condition holds: replies arrive on OkHttp's threads. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** An unsigned Google idToken with these claims. */
    public static String idToken(String subject, String email) {
        String claims = "{\"sub\":\"" + subject + "\",\"email\":\"" + email + "\"}";
        return "e30." + Base64.getUrlEncoder().withoutPadding().encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".sig";
    }

    /** Signs in through AuthApi.loginWithGoogleDevice and stores the token as LoginActivity does. */
    public static AuthApi.AuthResponse signIn(Context context, String subject, String email, String organizationCode) throws Exception {
        AuthApi.GoogleDeviceAuthRequest request = new AuthApi.GoogleDeviceAuthRequest();
        request.googleSubject = subject;
        request.email = email;
        request.organizationCode = organizationCode;
        AuthApi.AuthResponse response = ApiClient.getInstance(context).create(AuthApi.class).loginWithGoogleDevice(request).execute().body();
        SessionStore.saveAccessToken(context, response.accessToken);
        return response;
    }
}
