/*
 * Runs a messaging flow between two users over Retrofit against the test backend. It uses the
 * shared ApiClient, whose interceptor adds whatever token SessionStore holds. Each signIn replaces
 * the stored token, so the same AppApi instance acts first as anna, then as boris.
 */
package pro.ixveno.app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pro.ixveno.app.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class ApiTest extends TestBackend {

    @Test
    public void oneUserMessagesAnother() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppApi api = ApiClient.getInstance(context).create(AppApi.class);
        // No token is stored yet, so the request goes out without Authorization and is refused
        // with 401.
        assertEquals(401, api.me().execute().code());

        long annaId = signIn(context, "g-anna").user.id;
        assertEquals("anna", api.me().execute().body().username);
        // The search ignores case: BOR finds boris.
        assertEquals("boris", api.searchUsers("BOR").execute().body().get(0).email.split("@")[0]);
        CommonDtos.SendMessageRequest message = new CommonDtos.SendMessageRequest();
        message.recipientUsername = "boris";
        message.text = "Привет";
        assertEquals(annaId, api.sendMessage(message).execute().body().senderUserId);
        message.recipientUsername = "nobody";
        assertEquals(404, api.sendMessage(message).execute().code());
        CommonDtos.PushTokenRequest push = new CommonDtos.PushTokenRequest();
        push.token = "push-token";
        push.platform = "android";
        assertTrue(api.registerPushToken(push).execute().isSuccessful());

        // From here the same api object speaks as boris, because the interceptor reads the token
        // for each request.
        signIn(context, "g-boris");
        CommonDtos.Conversation conversation = api.conversations().execute().body().get(0);
        assertEquals(annaId, conversation.peerUserId);
        assertEquals("Привет", api.messages(conversation.conversationId).execute().body().get(0).text);
    }
}
