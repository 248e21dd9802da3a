package pro.ixveno.app.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import pro.ixveno.app.R;
import pro.ixveno.app.util.SessionStore;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app's one Retrofit, pointed at R.string.api_base_url.
 */
public final class ApiClient {

    private static Retrofit retrofit;
    private static Context appContext;

    private ApiClient() {
    }

    public static synchronized Retrofit getInstance(Context context) {
        appContext = context.getApplicationContext();
        if (retrofit == null) {
            // The token is read for every request: one saved after sign-in is sent at once.
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(chain -> {
                        Request request = chain.request();
                        String token = SessionStore.getAccessToken(appContext);
                        if (token != null) {
                            request = request.newBuilder().header("Authorization", "Bearer " + token).build();
                        }
                        return chain.proceed(request);
                    })
                    .build();
            retrofit = new Retrofit.Builder()
                    .baseUrl(context.getString(R.string.api_base_url))
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    // Callbacks touch views, so they run on the main thread.
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
        }
        return retrofit;
    }
}
