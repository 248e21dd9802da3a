/*
 * Retrofit interface for the app's authenticated REST calls: profile, schedules, conversations and
 * messages, user search, sending a message and registering a push token. Each method returns an
 * unexecuted Call that the caller must enqueue or execute. Paths are relative, so they resolve
 * against the base URL of the Retrofit instance that creates this interface.
 */
package pro.ixveno.app.api;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface AppApi {
    @GET("api/v1/auth/me")
    Call<CommonDtos.AuthMe> me();

    /**
     * All five filters go out as query parameters, and Retrofit leaves out any String parameter
     * whose value is null.
     */
    @GET("api/v1/schedules")
    Call<List<CommonDtos.ScheduleItem>> schedules(
            @Query("organizationId") long organizationId,
            @Query("scopeType") String scopeType,
            @Query("scopeKey") String scopeKey,
            @Query("dateFrom") String dateFrom,
            @Query("dateTo") String dateTo
    );

    @GET("api/v1/messages/conversations")
    Call<List<CommonDtos.Conversation>> conversations();

    @GET("api/v1/messages/conversations/{conversationId}")
    Call<List<CommonDtos.MessageItem>> messages(@Path("conversationId") long conversationId);

    @GET("api/v1/users/search")
    Call<List<CommonDtos.UserSearchItem>> searchUsers(@Query("username") String username);

    @POST("api/v1/messages/send")
    Call<CommonDtos.MessageItem> sendMessage(@Body CommonDtos.SendMessageRequest request);

    @POST("api/v1/push/tokens")
    Call<Object> registerPushToken(@Body CommonDtos.PushTokenRequest request);
}
