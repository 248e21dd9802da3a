/*
 * Retrofit interface that trades a Google identity and an organization code for a backend access
 * token, together with the request and response body classes. LoginActivity sends
 * GoogleAuthRequest and keeps only AuthResponse.accessToken.
 */
package pro.ixveno.app.api;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface AuthApi {
    @POST("api/v1/auth/google")
    Call<AuthResponse> loginWithGoogle(@Body GoogleAuthRequest request);

    @POST("api/v1/auth/google-device")
    Call<AuthResponse> loginWithGoogleDevice(@Body GoogleDeviceAuthRequest request);

    class GoogleDeviceAuthRequest {
        public String googleSubject;
        public String email;
        public String organizationCode;
    }

    class GoogleAuthRequest {
        public String idToken;
        public String organizationCode;
    }

    class AuthResponse {
        public String tokenType;
        public String accessToken;
        public long expiresInSeconds;
        public boolean usernameRequired;
        public User user;
    }

    class User {
        public long id;
        public String email;
        public String role;
        public String verificationStatus;
        /**
         * Boxed Long, unlike the primitive id, so an absent organization can be held as null.
         */
        public Long organizationId;
        public String username;
    }
}
