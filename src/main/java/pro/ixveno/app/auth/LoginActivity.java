/*
 * Login screen that turns a Google account plus an organization code into a backend session. On
 * start it goes straight to MainActivity if SessionStore already holds an access token. Otherwise
 * it builds a Google sign-in client from a resolved web client id and launches sign-in when the
 * button is tapped. The returned idToken is posted with the organization code to
 * AuthApi.loginWithGoogle. Success stores the token and opens MainActivity, and failures are shown
 * as text in statusText.
 */
package pro.ixveno.app.auth;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textview.MaterialTextView;

import pro.ixveno.app.R;
import pro.ixveno.app.api.ApiClient;
import pro.ixveno.app.api.AuthApi;
import pro.ixveno.app.MainActivity;
import pro.ixveno.app.util.SessionStore;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity {

    private GoogleSignInClient googleSignInClient;
    private TextInputEditText orgCodeEdit;
    private MaterialTextView statusText;

    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the activity starts. A null data intent is reported instead of parsed; otherwise the
     * intent becomes a sign-in task.
     */
    private final ActivityResultLauncher<Intent> signInLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getData() == null) {
                    showStatus("Google Sign-In не вернул данные");
                    return;
                }
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(result.getData());
                handleSignInResult(task);
            }
    );

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With an existing token the layout is never inflated and the views stay null, so
        // returning here keeps the rest of setup from running.
        if (SessionStore.getAccessToken(this) != null) {
            openMain();
            return;
        }

        setContentView(R.layout.activity_login);
        orgCodeEdit = findViewById(R.id.orgCodeEdit);
        statusText = findViewById(R.id.statusText);

        String webClientId = resolveWebClientId();

        // Without a web client id no idToken can be requested, so the button is disabled and
        // googleSignInClient stays null.
        if (webClientId == null) {
            showStatus("Google OAuth не настроен: нет web client id. Исправь Firebase (Google sign-in + SHA-1/SHA-256) и заново скачай google-services.json");
            findViewById(R.id.googleSignInButton).setEnabled(false);
            return;
        }

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(webClientId)
                .build();

        googleSignInClient = GoogleSignIn.getClient(this, gso);

        SignInButton signInButton = findViewById(R.id.googleSignInButton);
        signInButton.setOnClickListener(v -> {
            // The code is checked before sign-in starts, so the user is not sent through the
            // Google flow only to be stopped afterwards. A null getText is treated as empty.
            String orgCode = orgCodeEdit.getText() == null ? "" : orgCodeEdit.getText().toString().trim();
            if (orgCode.isBlank()) {
                showStatus("Укажите код ОО");
                return;
            }
            showStatus("Открываю Google вход...");
            signInLauncher.launch(googleSignInClient.getSignInIntent());
        });
    }

    /**
     * getResult throws ApiException when sign-in failed, and mapGoogleError turns its status code
     * into a message. A missing account or idToken stops the flow before any network call.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            if (account == null) {
                showStatus("Google аккаунт не получен");
                return;
            }
            if (account.getIdToken() == null) {
                showStatus("Google idToken не получен");
                return;
            }
            loginOnBackend(account.getIdToken());
        } catch (ApiException e) {
            showStatus(mapGoogleError(e.getStatusCode()));
        }
    }

    private void loginOnBackend(String idToken) {
        String orgCode = orgCodeEdit.getText() == null ? "" : orgCodeEdit.getText().toString().trim();
        if (orgCode.isBlank()) {
            showStatus("Укажите код ОО");
            return;
        }

        AuthApi api = ApiClient.getInstance(this).create(AuthApi.class);
        AuthApi.GoogleAuthRequest request = new AuthApi.GoogleAuthRequest();
        request.idToken = idToken;
        request.organizationCode = orgCode;

        // enqueue runs the request off the main thread, and Retrofit on Android delivers callbacks
        // on the main thread, so views can be updated directly.
        api.loginWithGoogle(request).enqueue(new Callback<AuthApi.AuthResponse>() {
            @Override
            public void onResponse(Call<AuthApi.AuthResponse> call, Response<AuthApi.AuthResponse> response) {
                // A non-2xx status or an empty body is reported with its HTTP code, for example
                // the error text followed by 401, and no token is saved.
                if (!response.isSuccessful() || response.body() == null) {
                    showStatus("Ошибка backend: " + response.code());
                    return;
                }
                // Only the access token is kept; tokenType, expiry, usernameRequired and the user
                // record are dropped.
                SessionStore.saveAccessToken(LoginActivity.this, response.body().accessToken);
                Toast.makeText(LoginActivity.this, "Успешный вход", Toast.LENGTH_SHORT).show();
                openMain();
            }

            @Override
            public void onFailure(Call<AuthApi.AuthResponse> call, Throwable t) {
                showStatus("Сеть/сервер недоступен: " + t.getMessage());
            }
        });
    }

    private String resolveWebClientId() {
        // getIdentifier returns 0 when no such resource exists. In that case, or when the resource
        // is blank, the google_web_client_id string is tried next.
        int generatedId = getResources().getIdentifier("default_web_client_id", "string", getPackageName());
        if (generatedId != 0) {
            String generated = getString(generatedId).trim();
            if (!generated.isBlank()) {
                return generated;
            }
        }

        // Placeholder values starting with "PUT_" are treated as unset
        String fallback = getString(R.string.google_web_client_id).trim();
        if (!fallback.isBlank() && !fallback.startsWith("PUT_")) {
            return fallback;
        }

        return null;
    }

    /**
     * Three known status codes get specific hints; any other code falls through to the generic
     * message with the raw number appended.
     */
    private String mapGoogleError(int code) {
        if (code == GoogleSignInStatusCodes.DEVELOPER_ERROR) {
            return "Google Sign-In code=10 (DEVELOPER_ERROR): проверь SHA-1/SHA-256 и OAuth client в Firebase/Google Cloud.";
        }
        if (code == GoogleSignInStatusCodes.SIGN_IN_FAILED) {
            return "Google Sign-In code=12500: внутренняя ошибка конфигурации аккаунта/OAuth.";
        }
        if (code == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
            return "Вход отменён пользователем.";
        }
        return "Ошибка входа Google: code=" + code;
    }

    private void showStatus(String text) {
        statusText.setText(text);
    }

    /**
     * finish removes the login screen from the back stack, so pressing back from MainActivity does
     * not return here.
     */
    private void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
