/*
 * Stand-in for Facebook's login screen (the host's part; Facebook's login servers can't be had
 * here): it ends the login that LoginManager started, handing the activity the result as
 * Facebook's login activity does, with the token of a user of stubs/graph-users.json, or
 * cancelled. It sits in the SDK's package to build the SDK's own result.
 */
package com.facebook.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;

import host.GraphServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.Date;
import java.util.Set;

public final class LoginScreen {
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    /** Logs in the data file's user with this id, granting and declining these permissions. */
    public static void logIn(Activity activity, Intent started, String userId, Collection<String> granted,
                             Collection<String> declined) throws JSONException {
        LoginClient.Request request = request(started);
        JSONObject user = GraphServer.user(userId);
        Date now = new Date();
        AccessToken token = new AccessToken(user.getString("token"), request.getApplicationId(), userId, granted,
                declined, AccessTokenSource.WEB_VIEW, new Date(now.getTime() + 60 * DAY_MS), now,
                new Date(now.getTime() + 90 * DAY_MS));
        finish(activity, started, Activity.RESULT_OK, LoginClient.Result.createTokenResult(request, token));
    }

    public static void cancel(Activity activity, Intent started) {
        finish(activity, started, Activity.RESULT_CANCELED,
                LoginClient.Result.createCancelResult(request(started), "User canceled log in."));
    }

    /** The permissions the login screen asks for. */
    public static Set<String> permissionsAsked(Intent started) {
        return request(started).getPermissions();
    }

    private static LoginClient.Request request(Intent started) {
        return started.getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable(LoginFragment.EXTRA_REQUEST);
    }

    private static void finish(Activity activity, Intent started, int resultCode, LoginClient.Result result) {
        shadowOf(activity).receiveResult(started, resultCode, new Intent().putExtra(LoginFragment.RESULT_KEY, result));
    }
}
