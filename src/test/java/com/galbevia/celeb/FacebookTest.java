/*
 * Exercises the app's Facebook paths with the Facebook SDK under Robolectric: login and
 * cancellation, reuse of a current access token, re-asking declined permissions, logout, friend
 * lists, game requests, sharing and app events. LoginScreen answers the login activity the app
 * starts, and results are read as native calls to the game or as activities started for result.
 * createFBDataDropsRepeats calls FacebookInterface.createFBData directly, without launching the
 * app.
 */
package com.galbevia.celeb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.login.LoginScreen;

import host.Host;
import host.NativeGame;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class FacebookTest extends AppTest {
    /**
     * The permissions the login is expected to ask for; granting all four gives a full login.
     */
    private static final List<String> ASKED = Arrays.asList("public_profile", "user_friends", "email", "user_birthday");

    /**
     * Takes the next activity started for result and checks that it is the SDK's login activity
     * under the expected request code.
     */
    private ShadowActivity.IntentForResult startedLogin() {
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(64206, login.requestCode);
        assertEquals("com.facebook.FacebookActivity", login.intent.getComponent().getClassName());
        return login;
    }

    private void logIn(List<String> granted) throws Exception {
        AppActivity.fbOpenActiveSession(true);
        // LoginScreen answers that intent as user 100001, with the given permissions granted and
        // none declined.
        LoginScreen.logIn(activity, startedLogin().intent, "100001", granted, Collections.<String>emptyList());
    }

    @Test
    public void loginGivesThePersonalizedData() throws Exception {
        launch();
        logIn(ASKED);
        assertEquals(args(false), call("nativeSetRequestInProgress"));
        // The profile arguments carry the access token, first and last name, the user id twice and
        // the email, with an empty last argument.
        assertEquals(args(false, 1, "EAAGraphTokenAsha", "Asha", "Verma", "100001", "100001", "asha.verma@example.com", ""),
                call("nativeSetPersonalizedFBData"));
        assertEquals("EAAGraphTokenAsha", AppActivity.getAcessToken());
    }

    @Test
    public void cancelledLoginFailsAndCurrentTokenSucceeds() throws Exception {
        launch();
        AppActivity.fbOpenActiveSession(true);
        LoginScreen.cancel(activity, startedLogin().intent);
        // A cancelled login reports false to the game.
        assertEquals(args(false), call("nativeOnSuccessfulLogin"));

        NativeGame.clear();
        // A token that is already current lets the session open with no login screen, so nothing
        // is started for result.
        AccessToken.setCurrentAccessToken(new AccessToken("EAAGraphTokenDev", "YOUR_FACEBOOK_APP_ID", "100002", ASKED,
                null, AccessTokenSource.WEB_VIEW, null, null, null));
        AppActivity.fbOpenActiveSession(true);
        assertEquals(args(true), call("nativeOnSuccessfulLogin"));
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void declinedPermissionsAreAskedAgain() throws Exception {
        launch();
        AppActivity.fbOpenActiveSession(true);
        // Two of the four permissions are declined.
        LoginScreen.logIn(activity, startedLogin().intent, "100001",
                Arrays.asList("public_profile", "user_friends"), Arrays.asList("email", "user_birthday"));
        call("nativeSetPersonalizedFBData");
        Host.settle();
        // Settling lets the app start a second login, which must ask only for the declined ones.
        assertEquals(new HashSet<String>(Arrays.asList("email", "user_birthday")), LoginScreen.permissionsAsked(startedLogin().intent));
    }

    @Test
    public void logoutClearsTheToken() throws Exception {
        launch();
        logIn(ASKED);
        call("nativeSetPersonalizedFBData");
        AppActivity.fbCloseActiveSession();
        // After the session is closed, the token reads as an empty string, not null.
        assertEquals("", AppActivity.getAcessToken());
    }

    @Test
    public void friendsComeFromTheGraph() throws Exception {
        launch();
        logIn(ASKED);
        call("nativeSetPersonalizedFBData");
        FacebookInterface.getFbFriends();
        // Each friend list reaches the game as one JSON array string.
        JSONArray app = new JSONArray((String) call("nativeSetAppFriends").get(0));
        assertEquals(2, app.length());
        assertEquals("Dev Malhotra", app.getJSONObject(0).getString("first_name"));
        assertEquals("100003", app.getJSONObject(1).getString("id"));
        JSONArray invitable = new JSONArray((String) call("nativeSetInvitableFriends").get(0));
        assertEquals(2, invitable.length());
        assertEquals("Ravi", invitable.getJSONObject(0).getString("first_name"));
        // Invitable entries also carry an image_path field.
        assertEquals("https://example.com/p/ravi.jpg", invitable.getJSONObject(0).getString("image_path"));
        assertEquals("AVkTok3", invitable.getJSONObject(1).getString("id"));
    }

    @Test
    public void friendsWithoutPermissionAreEmpty() throws Exception {
        launch();
        logIn(Arrays.asList("public_profile", "email"));
        call("nativeSetPersonalizedFBData");
        FacebookInterface.getFbFriends();
        // Without user_friends granted, both lists arrive as empty arrays.
        assertEquals(args("[]"), call("nativeSetAppFriends"));
        assertEquals(args("[]"), call("nativeSetInvitableFriends"));
    }

    @Test
    public void createFBDataDropsRepeats() throws Exception {
        // Five entries: two identical ones with id 7, one with an empty id, and two with first
        // name Al under ids 8 and 9.
        JSONArray data = new JSONArray("[{\"id\":\"7\",\"name\":\"Al\"},{\"id\":\"7\",\"name\":\"Al\"},{\"id\":\"\"},"
                + "{\"id\":\"8\",\"first_name\":\"Al\"},{\"id\":\"9\",\"first_name\":\"Al\"}]");
        JSONArray byId = new JSONArray();
        FacebookInterface.createFBData(data, byId, false);
        // Judged by id, the repeat of 7 and the empty id are dropped, leaving 3; the first kept
        // entry has first_name Al although its input had only name.
        assertEquals(3, byId.length());
        assertEquals("Al", byId.getJSONObject(0).getString("first_name"));
        JSONArray byName = new JSONArray();
        FacebookInterface.createFBData(data, byName, true);
        // With true as the third argument, the same five entries leave 2, the second with id 8.
        assertEquals(2, byName.length());
        assertEquals("8", byName.getJSONObject(1).getString("id"));
    }

    @Test
    public void gameRequestAndShareOpenTheirDialogs() throws Exception {
        launch();
        // No recipient with 1 as the fourth argument gives an app_non_users filter in the dialog's
        // parameters.
        FacebookRequest.sendFacebookRequest("Help!", "Send me a gift", "", 1, "obj_1", "{\"k\":1}");
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(64210, request.requestCode);
        String params = request.intent.getExtras().toString();
        assertTrue(params, params.contains("Send me a gift") && params.contains("obj_1") && params.contains("app_non_users"));

        // With a recipient and 2, the request names that user and has no app_non_users filter.
        FacebookRequest.sendFacebookRequest("Help!", "Send me a gift", "100002", 2, "", "");
        request = shadowOf(activity).getNextStartedActivityForResult();
        params = request.intent.getExtras().toString();
        assertTrue(params, params.contains("100002") && !params.contains("app_non_users"));

        FacebookRequest.openShareDialog("Title", "Message", "https://celeb.example/i.png", "https://celeb.example/play");
        ShadowActivity.IntentForResult share = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(64207, share.requestCode);
        assertTrue(share.intent.getExtras().toString().contains("https://celeb.example/play"));
    }

    @Test
    public void appEventsRunWithoutError() throws Exception {
        launch();
        AppActivity.sendCustomEvent("level_up");
        // Pausing and resuming runs the app's lifecycle hooks; the test passes as long as no
        // Cocos2dxActivity log line starts with the crash message.
        app.pause().resume();
        Host.settle();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxActivity")) {
            assertFalse(item.msg, item.msg.startsWith("SDK's crashed"));
        }
    }
}
