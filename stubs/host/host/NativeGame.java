/*
 * Stand-in for the game's native code (the cocos2d-x game is not rebuilt here): Robolectric
 * shadows, listed in robolectric.properties, receive every `native` call of AppActivity,
 * FacebookInterface and StatsInterface. Each call is kept, in order, with its arguments, and
 * logged under the tag "NativeGame".
 */
package host;

import android.util.Log;

import com.galbevia.celeb.AppActivity;
import com.galbevia.celeb.BuildConfig;
import com.galbevia.celeb.FacebookInterface;
import com.galbevia.celeb.StatsInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Robolectric shadows replace the native methods of all three classes, so no native code runs.
 * Each method passes its name and arguments to record, which appends them to one static list
 * shared by all shadows and logs them. nativeIsLandScape always returns true, and nativeIsDebug
 * returns BuildConfig.DEBUG. The list lasts until clear(), and calls() and calls(name) hand out
 * copies of it.
 */
public final class NativeGame {

    public static final class Call {
        public final String name;
        public final List<Object> args;

        Call(String name, Object[] args) {
            this.name = name;
            this.args = Arrays.asList(args);
        }

        @Override
        public String toString() {
            StringBuilder text = new StringBuilder(name).append('(');
            for (int i = 0; i < args.size(); i++) {
                Object arg = args.get(i);
                text.append(i == 0 ? "" : ", ").append(arg instanceof String ? "\"" + arg + "\"" : arg);
            }
            return text.append(')').toString();
        }
    }

    private static final List<Call> calls = new ArrayList<Call>();

    static synchronized void record(String name, Object... args) {
        Call call = new Call(name, args);
        calls.add(call);
        Log.i("NativeGame", call.toString());
    }

    /** The calls received so far, in order. */
    public static synchronized List<Call> calls() {
        return new ArrayList<Call>(calls);
    }

    /** The calls received so far under one name, in order. */
    public static synchronized List<Call> calls(String name) {
        List<Call> named = new ArrayList<Call>();
        for (Call call : calls) {
            if (call.name.equals(name)) {
                named.add(call);
            }
        }
        return named;
    }

    public static synchronized void clear() {
        calls.clear();
    }

    @Implements(value = AppActivity.class, isInAndroidSdk = false)
    public static class App extends ShadowActivity {
        @Implementation protected static boolean nativeIsLandScape() { record("nativeIsLandScape"); return true; }
        @Implementation protected static boolean nativeIsDebug() { record("nativeIsDebug"); return BuildConfig.DEBUG; }
        @Implementation protected static void nativeOnLocalNotifAction(int type, String localData) { record("nativeOnLocalNotifAction", type, localData); }
        @Implementation protected static void nativeOnPushNotifAction(int type, String param1, String param2, String param3, String action) { record("nativeOnPushNotifAction", type, param1, param2, param3, action); }
        @Implementation protected static void nativeInitCrashlytics() { record("nativeInitCrashlytics"); }
        @Implementation protected static void nativeSetRequestInProgress(boolean inProgress) { record("nativeSetRequestInProgress", inProgress); }
        @Implementation protected static void nativeSyncDeviceToken(String token) { record("nativeSyncDeviceToken", token); }
        @Implementation protected void nativeOnWhatsAppLuckyCharm(String referCode) { record("nativeOnWhatsAppLuckyCharm", referCode); }
        @Implementation protected void nativeOnPositiveButtonPressed(String context) { record("nativeOnPositiveButtonPressed", context); }
        @Implementation protected void nativeOnNegativeButtonPressed(String context) { record("nativeOnNegativeButtonPressed", context); }
        @Implementation protected static void nativeVerifyPurchases(String productIds, String originalJsons, String signatures, String devPayloads, String orderIds) { record("nativeVerifyPurchases", productIds, originalJsons, signatures, devPayloads, orderIds); }
        @Implementation protected static void nativeOnPurchaseFinished(String productIds, String originalJsons, String signatures, String devPayloads, String orderIds) { record("nativeOnPurchaseFinished", productIds, originalJsons, signatures, devPayloads, orderIds); }
        @Implementation protected static void nativeOnPurchaseFailure() { record("nativeOnPurchaseFailure"); }
        @Implementation protected static void nativeOnPaymentErrorMessage(String title, String message) { record("nativeOnPaymentErrorMessage", title, message); }
        @Implementation protected void nativeSetConnectionType(int connectionType) { record("nativeSetConnectionType", connectionType); }
        @Implementation protected static void nativeUnlockInitialAchievements() { record("nativeUnlockInitialAchievements"); }
        @Implementation protected void nativeSetPersonalizedFBData(boolean error, int snid, String accessToken, String firstName, String lastName, String userId, String username, String fbEmailId, String perms) { record("nativeSetPersonalizedFBData", error, snid, accessToken, firstName, lastName, userId, username, fbEmailId, perms); }
        @Implementation protected static void nativeGPlaySuccess(String id) { record("nativeGPlaySuccess", id); }
        @Implementation protected static void nativeGPlayLogoutSuccess() { record("nativeGPlayLogoutSuccess"); }
        @Implementation protected static void nativeGPlayCallback(String status) { record("nativeGPlayCallback", status); }
        @Implementation protected static void nativeOnSuccessfulLogin(boolean result) { record("nativeOnSuccessfulLogin", result); }
    }

    @Implements(value = FacebookInterface.class, isInAndroidSdk = false)
    public static class Facebook {
        @Implementation protected static void nativeSetAppFriends(String data) { record("nativeSetAppFriends", data); }
        @Implementation protected static void nativeSetInvitableFriends(String data) { record("nativeSetInvitableFriends", data); }
    }

    @Implements(value = StatsInterface.class, isInAndroidSdk = false)
    public static class Stats {
        @Implementation protected static void nativeStatsCount(String counter, int value, String kingdom, String phylum, String classField, String family, String genus, String data) { record("nativeStatsCount", counter, value, kingdom, phylum, classField, family, genus, data); }
    }
}
