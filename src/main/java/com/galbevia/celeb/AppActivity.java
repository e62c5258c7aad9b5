/*
 * Connects a Cocos2d-x game activity to Android services and to the game's native code. The
 * activity's lifecycle callbacks set up Facebook, Apsalar, Crashlytics, the Google Play Games
 * client and a connectivity receiver, and they parse notification JSON from the launch intent. The
 * native side calls the static helpers, which reach the activity through the static
 * _staticInstance. Platform work is posted to the UI thread, and results go back to native code
 * through runOnGLThread. Most helpers dereference _staticInstance without checking it, so onCreate
 * must have run before native code calls them.
 */
package com.galbevia.celeb;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StatFs;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;

import com.apsalar.sdk.Apsalar;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.FacebookSdkNotInitializedException;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.google.firebase.iid.FirebaseInstanceId;
import com.galbevia.celeb.billing.PaymentManager;
import com.galbevia.celeb.util.Utils;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Arrays;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

import org.apache.http.conn.util.InetAddressUtils;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the GoogleApiClient callbacks so that googleAPISetup can register this activity as
 * both the connection listener and the failure listener.
 */
public class AppActivity extends Cocos2dxActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    // Debug
    private static final String TAG = "Cocos2dxActivity";
    public static AccessTokenTracker accessTokenTracker;
    public static AccessToken accessToken;
    /**
     * Assigned in onCreate and read by nearly every static helper; it is null until the first
     * onCreate.
     */
    public static AppActivity _staticInstance = null;
    public static CallbackManager callbackManager;
    public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";

    /**
     * Written by the background task started in getGAIDInBackground; getGAID reports "" until that
     * task has stored a value.
     */
    private static String GAID = null;
    private static PaymentManager paymentManager = null;
    /**
     * Points at the same activity as _staticInstance; openUrl and preventIdleTimerSleep use it.
     */
    private static Activity me = null;
    private static String mAccountName = null;
    public static boolean is_app_on_foreground = false;
    public static boolean is_app_open_with_local_notif = false;
    public static boolean is_app_open_with_push_notif = false;
    public static boolean user_leave_game = false;
    private static GoogleApiClient mGoogleApiClient = null;
    private static boolean gPlayLoginAlreadyCalled = false;
    /**
     * Set to true just before the automatic connect on the first resume. It is cleared by
     * onConnected, or by onConnectionFailed when it swallows a sign-in failure from that connect.
     */
    private static Boolean eatGplayLogin = false;
    /**
     * Codes passed to nativeSetConnectionType; connReceiver's _networkState starts at 0, which
     * equals TYPE_NOT_CONNECTED.
     */
    public static int TYPE_WIFI = 1;
    public static int TYPE_MOBILE = 2;
    public static int TYPE_NOT_CONNECTED = 0;
    /**
     * Static, so it counts onResume calls for the whole process; only the call that sees 0
     * triggers the automatic Play Games connect.
     */
    public static int resumeCounter = 0;
    /**
     * Seconds in a day; getOtherAppInstallData multiplies it by 7, giving a 604800-second refresh
     * interval.
     */
    public static int time_day_S = 86400;
    private AppEventsLogger logger = null;
    /**
     * Set when a resolution UI or error report is started in onConnectionFailed; onConnected and
     * showErrorDialog reset it.
     */
    private boolean mResolvingError = false;

    private Tracker gaTracker;
    /**
     * Returns null if no AppActivity has been created yet in this process.
     */
    public static AppActivity getInstance() {
        return _staticInstance;
    }

    /**
     * Acquire a reference to the {@link Tracker} used by all analytics
     * reporting. The tracker is created lazily on first use and the same
     * instance is returned on every later call.
     *
     * @return the default Tracker used in this app.
     */
    public synchronized Tracker getDefaultTracker() {
        if (gaTracker == null) {
            gaTracker = GoogleAnalytics.getInstance(this).newTracker("UA-00000000-0");
        }
        return gaTracker;
    }

    /**
     * The filter is built in onCreate, and the receiver is only registered in onResume. The
     * Boolean flag keeps register and unregister calls paired, because calling unregisterReceiver
     * on a receiver that is not registered throws.
     */
    private IntentFilter connIntentFilter = null;
    private Boolean connIntentFilterIsRegistered = false;

    /**
     * Forwards connectivity changes to native code only when the mapped state differs from the
     * last one seen. For example, if the first broadcast finds WiFi, the state goes from 0 to
     * TYPE_WIFI and native code is told 1. A later broadcast that still finds WiFi only refreshes
     * the cached value.
     */
    public BroadcastReceiver connReceiver = new BroadcastReceiver(){
        private int _networkState;

        @Override
        public void onReceive(final Context context, final Intent intent) {

            // Used only in the debug log; a change to mobile data leaves it empty.
            String toastMessage = "";

            if(_networkState != getConnectivityStatus(context)) {
                _networkState = getConnectivityStatus(context);
                // Copied into a final local so that the Runnable captures this value, not the
                // field, which a later broadcast could overwrite.
                final int networkState = _networkState;

                // Native engine calls are posted to the GL thread rather than made from the
                // receiver's thread.
                _staticInstance.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        _staticInstance.nativeSetConnectionType(networkState);
                    }
                });

                if (networkState == TYPE_WIFI)
                    toastMessage = "Connected to WiFi";
                if (networkState == TYPE_NOT_CONNECTED)
                    toastMessage = "Connection lost";
            } else {
                _networkState = getConnectivityStatus(context);
            }

            Log.d("Blake","Broadcast receiver intercepted something " + toastMessage);
        }


        // Maps the active network onto this class's three codes. Any type other than WiFi or
        // mobile, such as Ethernet, and a null active network, both yield TYPE_NOT_CONNECTED.
        public int getConnectivityStatus(Context c) {
            ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (null != activeNetwork) {
                if(activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                    return TYPE_WIFI;

                if(activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                    return TYPE_MOBILE;
            }
            return TYPE_NOT_CONNECTED;
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.e("Alex", "AppActivity oncreate -- app launch");
        // Assigned before super.onCreate and before anything else in this method, so the static
        // instance is already set by the time later setup steps use it.
        _staticInstance = this;


        super.onCreate(savedInstanceState);

        //FB SDK INITIALIZATION
        FacebookSdk.sdkInitialize(getApplicationContext());

        // onActivityResult uses this manager after the payment manager declines a result; Facebook
        // login results reach their callbacks through it.
        callbackManager = CallbackManager.Factory.create();

        paymentManager = PaymentManager.getInstance();

        // The tracker's callback does nothing; onDestroy stops it.
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
            }
        };

        accessToken = AccessToken.getCurrentAccessToken();

        // Receives this activity and the shared callbackManager, so Facebook request flows report
        // back through the same onActivityResult chain.
        FacebookRequest.initRequestFlow(this, callbackManager);

        FacebookInterface.registerLoginCallback();

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        me = AppActivity.this;

        // Starts the advertising ID lookup off the main thread; the result lands in the static
        // GAID.
        getGAIDInBackground();

        // Only the filter is built here; registration waits for onResume so that the receiver is
        // active only while the activity is resumed.
        connIntentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");

        Apsalar.setFBAppId(APP_ID);

        Fabric.with(this, new Crashlytics(), new CrashlyticsNdk());

        nativeInitCrashlytics();
        // Builds the Play Games client without connecting it; the first onResume makes the
        // connection.
        googleAPISetup();

        logger = AppEventsLogger.newLogger(this);
    }

    /**
     * Both branches post to the UI thread, because window flags are changed there. Keeping the
     * screen on lasts until a later call with false clears the flag.
     */
    public static void preventIdleTimerSleep(boolean prevent)
    {
        if (prevent)
            _staticInstance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("IdleTimer", "Preventing app from sleep");
                    me.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            });
        else
            _staticInstance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("IdleTimer", "Stop preventing app from sleep");
                    me.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            });
    }

    public static void queryInventory() {
        Log.d(TAG, "Casey -- AppActivity -- queryInventory");

        // onDestroy nulls the static payment manager, so it is fetched again lazily before use.
        if(paymentManager == null)
            paymentManager = PaymentManager.getInstance();

        _staticInstance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                paymentManager.queryInventory();
            }
        });
    }

    @Override
    protected void onResume() {
        Log.e("Alex", "AppActivity onresume");
        super.onResume();

        // The automatic connect happens only on the first resume of the process. eatGplayLogin
        // marks it as silent, so a sign-in-required failure from it is swallowed instead of
        // showing the sign-in UI.
        if(mGoogleApiClient != null && resumeCounter == 0) {
            eatGplayLogin = true;
            mGoogleApiClient.connect();
        }

        // Any exception from the analytics SDKs, the notification parsing or
        // removeVisibileNotifications is logged here, so that receiver registration and the lines
        // after it still run.
        try {
            Apsalar.restartSession(this, "YOUR_APSALAR_API_KEY", "YOUR_APSALAR_SECRET");
            // An app-load count of 0 is treated as a fresh install, and an install event carrying
            // the unique device ID is sent.
            if(getAppLoads() == 0) {
                String uniqId = getUniqueDeviceId();
                Apsalar.event("install_custom", "duid" ,uniqId);
            }
            Intent intent = getIntent();
            if(intent != null) {
                // The same data string is tried both as a local and as a push notification
                // payload; false means each method dispatches the action to native code as well as
                // counting it.
                checkDataParams(intent.getDataString(), false);
                checkPushNotifStatus(intent.getDataString(), false);
            }
            removeVisibileNotifications();
            AppEventsLogger.activateApp(this);
        } catch (Exception e) {
            Log.e(TAG, "SDK's crashed with exception ", e);
        }

        // Registers only if onPause has unregistered, which avoids registering the receiver twice.
        if(!connIntentFilterIsRegistered) {
            registerReceiver(connReceiver, connIntentFilter);
            connIntentFilterIsRegistered = true;
        }

        resumeCounter++;
        is_app_on_foreground = true;

        Uri target = getIntent().getData();
        if (target != null) {
            try {
                // contains("l") tests the raw query text, so "level=3" passes this check.
                // getQueryParameter("l") then returns null for that query, and nothing is sent.
                if (target.getQuery() != null && target.getQuery().contains("l")) {
                    String referCode = target.getQueryParameter("l");
                    if (referCode != null && !referCode.isEmpty()) {
                        nativeOnWhatsAppLuckyCharm(referCode);
                    }
                }
            } catch (Exception oEx) {
            }
            // Replaces the intent data with an empty URI, so the next onResume neither reads the
            // referral nor re-dispatches the notification payload. An empty data string is skipped
            // by both parsers.
            getIntent().setData(Uri.parse(""));
        }
    }

    /**
     * Undoes onResume's registrations: the receiver, the Apsalar session and heartbeat, and
     * Facebook app activation. The receiver is unregistered only if it is registered, and the
     * foreground flag is cleared.
     */
    @Override
    protected void onPause() {

        Log.d(TAG, "Alex onPause");
        super.onPause();
        Apsalar.unregisterApsalarReceiver();
        if(connIntentFilterIsRegistered) {
            unregisterReceiver(connReceiver);
            connIntentFilterIsRegistered = false;
        }
        Apsalar.endSession();
        Apsalar.enableHeartbeat(false);
        AppEventsLogger.deactivateApp(_staticInstance);

        is_app_on_foreground = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "Casey onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if(paymentManager == null)
            paymentManager = PaymentManager.getInstance();

        // A result is offered first to the payment manager, then to the Facebook callback manager.
        // Only if neither claims it does the super call and the Play Games handling run.
        if(!paymentManager.handleActivityResult(requestCode, resultCode, data)){
            if(!callbackManager.onActivityResult(requestCode, resultCode, data)){
                super.onActivityResult(requestCode, resultCode, data);


                Log.i(TAG, "On activity result" + requestCode + " " + resultCode + " " + data);

                // Any unclaimed RESULT_OK, such as the return from the resolution started in
                // onConnectionFailed, retries the connection, but only when the client is neither
                // connected nor connecting.
                if (resultCode == RESULT_OK) {
                    if (mGoogleApiClient != null && !mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected()) {
                        mGoogleApiClient.connect();
                    }
                } else {
                    // If response is RESULT_RECONNECT_REQUIRED , this means user signout. So logout from Gplay
                    if (requestCode == REQUEST_ACHIEVEMENTS && resultCode == RESULT_RECONNECT_REQUIRED && mGoogleApiClient != null) {
                        mGoogleApiClient.disconnect();
                        runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                AppActivity.nativeGPlayCallback("disconnect");
                                AppActivity.nativeGPlayLogoutSuccess();
                            }
                        });
                    }
                }

            }} else {
            Log.d(TAG, "Casey onActivityResult handled by PaymentManager.");
        }
    }

    /**
     * Used when the activity is already running. true makes local notifications only count a stat,
     * and makes push notifications dispatch only when they carry a URL. getIntent() still returns
     * the intent the activity was started with.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        _staticInstance.checkDataParams(intent.getDataString(), true);
        _staticInstance.checkPushNotifStatus(intent.getDataString(), true);
    }

    /**
     * Handles only payloads whose notifType is "push". The optional type, cta and param fields
     * default to 0 or "". A type that is not numeric throws NumberFormatException, which the
     * JSONException catch does not handle; when called from onResume, the outer catch logs it.
     */
    protected void checkPushNotifStatus(String data, Boolean isActive) {
        Log.e(TAG, "checkPushNotifStatus " + data);
        if(data != null && !data.isEmpty()) {
            try {
                JSONObject JSONPushData = new JSONObject(data);
                if(JSONPushData.has("notifType") && JSONPushData.getString("notifType").equals("push")) {
                    int type = 0;
                    String action = "";
                    String param1 = "";
                    String param2 = "";
                    String param3 = "";
                    if(JSONPushData.has("type")) {
                        type = Integer.parseInt(JSONPushData.getString("type"));
                    }
                    if(JSONPushData.has("cta")) {
                        action = JSONPushData.getString("cta");
                    }
                    if (JSONPushData.has("param1")) {
                        param1 = JSONPushData.getString("param1");
                    }
                    if (JSONPushData.has("param2")) {
                        param2 = JSONPushData.getString("param2");
                    }
                    if (JSONPushData.has("param3")) {
                        param3 = JSONPushData.getString("param3");
                    }

                    final int notifType = type;
                    final String notifParam1 = param1;
                    final String notifParam2 = param2;
                    final String notifParam3 = param3;
                    final String notifAction = action;


                    // The flag is static and set only to true; nothing in this class resets it, so
                    // isAppOpenFromPushNotif keeps reporting true for the rest of the process.
                    _staticInstance.is_app_open_with_push_notif = true;
                    StatsInterface.statsCountBackground("push_notif_interact", 1, "type_" + type, param1, param2, param3, action, null);

                    // Type 999 with a non-empty cta opens the cta as a URL, whether or not the
                    // activity was already active, and clears the intent data. Other types go to
                    // native code only when the activity was not already active.
                    if (notifType == 999 && !notifAction.isEmpty()) {
                        _staticInstance.openUrl(notifAction);
                        getIntent().setData(Uri.parse(""));
                    } else if (!isActive) {
                        _staticInstance.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                String log = "Push notif type :: " + Integer.toString(notifType);
                                _staticInstance.logCrashlytics(log);
                                nativeOnPushNotifAction(notifType, notifParam1, notifParam2, notifParam3, notifAction);
                            }
                        });
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requires the notifType, type, info and version keys; if any is missing, JSONException is
     * thrown and nothing is counted. A push payload passes the notifType lookup, fails the "local"
     * comparison and is ignored. A true stopAfterCount records the stat without calling native
     * code.
     */
    protected void checkDataParams(String dataString, Boolean stopAfterCount) {
        Log.e("Alex", "Alex checkDataParams #1" + dataString);
        if(dataString != null && !dataString.isEmpty()) {
            try {
                Log.e("Alex", "Alex checkDataParams " + dataString);
                JSONObject JSONLocalData = new JSONObject(dataString);

                if(JSONLocalData.getString("notifType").equals("local")) {
                    final int type = JSONLocalData.getInt("type");
                    final String info = JSONLocalData.getString("info");
                    String version = JSONLocalData.getString("version");

                    Log.e("Alex", "Alex got extra : " + info);

                    _staticInstance.is_app_open_with_local_notif = true;
                    StatsInterface.statsCountBackground("local_notif_interact", 1, "type_" + type, version, "", "", "", null);
                    // Warning : _staticInstance.runOnGLThread(), should run in same function so u don't create mess.
                    if (!stopAfterCount) {
                        _staticInstance.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("Alex", "Alex inside run with " + type + " and "+ info);
                                String log = "Local notif type :: " + type + " data :: " + info;
                                _staticInstance.logCrashlytics(log);
                                nativeOnLocalNotifAction(type, info);
                            }
                        });
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Splits the stored comma list and skips empty pieces. For example, "3,,7" with "7" gives
     * true, and any list with "" gives false.
     */
    public static Boolean ifNotifIdAlreadyPresent(String notifIds,String notifId) {
        Boolean present = false;
        String[] separateNotifIds = notifIds.split(",");
        for (String presentNotifId : separateNotifIds) {
            if(!presentNotifId.isEmpty() && presentNotifId.equals(notifId)) {
                present = true;
                break;
            }
        }
        return present;
    }

    /**
     * Cancels every notification ID stored in the comma list, then empties the list. A non-numeric
     * entry throws before the reset, so the stored list is left as it was.
     */
    public void removeVisibileNotifications() {
        Log.i(TAG, "Removing all the visible notifications");
        NotificationManager notifMgr = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        String notifIds = Cocos2dxHelper.getStringForKey("mf:cr:notif_ids", "");
        if(!notifIds.isEmpty()) {
            String[] separateNotifIds = notifIds.split(",");
            for (String notifId : separateNotifIds) {
                if (!notifId.isEmpty()) {
                    int intNotifId = Integer.parseInt(notifId);
                    notifMgr.cancel(intNotifId);
                }
            }
        }
        Cocos2dxHelper.setStringForKey("mf:cr:notif_ids", "");
    }

    /**
     * Each message is logged at error level under one fixed tag, so the Crashlytics log for a
     * crash shows the notification actions that came before it.
     */
    public void logCrashlytics(String log) {
        Crashlytics.log(Log.ERROR, "Alia Bhatt: Star Life", log);
    }

    /**
     * RESULT_RECONNECT_REQUIRED and SIGN_IN_REQUIRED are compared with incoming codes. The two
     * REQUEST_ codes are the request codes used when starting the resolution UI and the
     * achievements UI.
     */
    private static final int RESULT_RECONNECT_REQUIRED = 10001;
    private static final int SIGN_IN_REQUIRED = 4;
    private static final int REQUEST_RESOLVE_ERROR = 1001;
    private static final int REQUEST_ACHIEVEMENTS = 1002;
    /**
     * Builds the client with the Games and Plus APIs and the games scope, and sets this activity
     * as both listeners. connect() is left to onResume, gPlayLogin and the reconnect paths.
     */
    private void googleAPISetup() {
        Log.i(TAG, "gplay setup");
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Games.API).addApi(Plus.API)
                .addScope(Games.SCOPE_GAMES)
                .build();
    }

    /**
     * With no current token, starts the read-permission login on the UI thread; the outcome
     * arrives through onActivityResult and the callback manager. With a token, success is reported
     * at once. Both branches return true.
     */
    public static boolean fbOpenActiveSession(boolean minimal) {
        if (AccessToken.getCurrentAccessToken() == null) {
            Log.e("Blake", "fbOpenActiveSession inside");
            // session not open, so open one
            _staticInstance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "facebook java side started");
                    try {
                        LoginManager.getInstance().logInWithReadPermissions(_staticInstance, Arrays.asList("public_profile","user_friends","email", "user_birthday"));
                    } catch (FacebookSdkNotInitializedException ex) {
                    }
                }
            });
        } else {
            Log.e("Blake", "fbOpenActiveSession ousid");
            _staticInstance.onFacebookLogin(true);
        }
        return true;
    }

    /**
     * Hands the login result to native code on the GL thread.
     */
    public void onFacebookLogin(final boolean result) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeOnSuccessfulLogin(result);
            }
        });
    }

    /**
     * Forwards every profile field unchanged to native code on the GL thread.
     */
    public void setPersonalizedFBData(final boolean error, final int snid,
                                      final String accessToken, final String firstName, final String lastName,
                                      final String userId, final String username, final String fbEmailId,
                                      final String perms) {
        _staticInstance.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeSetPersonalizedFBData(error, snid, accessToken, firstName, lastName, userId, username,fbEmailId, perms);
            }
        });
    }

    /**
     * Asks the system to view the URI. If no app can handle it, ActivityNotFoundException is
     * caught and the call does nothing.
     */
    public static void openUrl(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));

        try {
            me.startActivity(i);
        } catch (ActivityNotFoundException ex) {
        }
    }

    public static Boolean isApponForeground() {
        return is_app_on_foreground;
    }

    /**
     * The screen name stays set on the shared tracker, so later hits sent through it carry it too.
     */
    public static void logScreen(String screenName) {
        Tracker mTracker = _staticInstance.getDefaultTracker();
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public static void logEvent(String category, String action, String label, long value) {
        Tracker mTracker = _staticInstance.getDefaultTracker();
        mTracker
                .send(new HitBuilders.EventBuilder()
                        .setCategory(category)
                        .setAction(action)
                        .setLabel(label)
                        .setValue(value)
                        .build());
    }

    /**
     * logger is set at the end of onCreate; events sent before then are dropped.
     */
    public static void sendCustomEvent(String eventName) {
        if(_staticInstance.logger != null)
            _staticInstance.logger.logEvent(eventName);
    }

    /**
     * Every Apsalar event carries the same persisted ID that getSecureUniqueId returns.
     */
    public static void sendApsalarEvent(String eventName) {
        String uniqId = getUniqueDeviceId();
        Apsalar.event(eventName, "duid" ,uniqId);
    }

    public static void vibrate(int millisecs) {
        Vibrator v = (Vibrator) _staticInstance.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(millisecs);
    }

    /**
     * Returns the ISO 4217 code for the current locale. A locale with no country, such as plain
     * "en", makes Currency.getInstance throw IllegalArgumentException, and the result falls back
     * to "USD".
     */
    public static String getLocaleCurrency(){
        Configuration config = _staticInstance.getResources().getConfiguration();
        Locale locale = config.locale;
        Currency c = null;
        try {
            c = Currency.getInstance(locale);
        } catch (Exception ex){
            c = Currency.getInstance(Locale.US);
        }
        return c.toString();
    }

    /**
     * Returns the name of the first "com.google" account, or "" when there is none.
     */
    public static String getPrimaryId() {
        String accountEmail = "";
        Account[] accounts = AccountManager.get(_staticInstance.getApplicationContext()).getAccountsByType("com.google");
        if (accounts.length > 0) {
            Account account = accounts[0];
            accountEmail = account.name;
        }
        return accountEmail;
    }

    /**
     * Takes a comma-separated list of asset directories and returns the leaf names found in them,
     * joined by commas. An entry with no children is counted as a file, which also includes empty
     * directories. For example, "sounds/" is trimmed to "sounds", and a file "sounds/a.mp3" adds
     * "a.mp3" without its directory. An empty path lists the asset root, and an unreadable
     * directory is skipped.
     */
    public static String getFileList(String pathCSV) {
        String fileList = "";

        String[] paths = pathCSV.split(",");
        for (String path : paths) {
            if(!path.isEmpty() && path.charAt(path.length()-1) == '/')
                path = path.substring(0, path.length() - 1);

            Log.i("Path here is ", path);
            try {
                String[] files = _staticInstance.getAssets().list(path);

                for (String file : files) {
                    String f = (path.isEmpty() ? "" : (path + "/")) + file;

                    if (_staticInstance.getAssets().list(f).length == 0) {
                        if (!fileList.isEmpty())
                            fileList += ",";

                        fileList += file;
                    }
                }
            } catch (IOException e) {
            }
        }

        return fileList;
    }

    /**
     * Same lookup as getPrimaryId, for the Facebook login account type.
     */
    public static String getFacebookId() {
        String accountEmail = "";
        Account[] accounts = AccountManager.get(_staticInstance.getApplicationContext()).getAccountsByType("com.facebook.auth.login");
        if (accounts.length > 0) {
            Account account = accounts[0];
            accountEmail = account.name;
        }
        return accountEmail;
    }

    /**
     * Reads a counter kept under this key; it is 0 when the key has never been written.
     */
    public static int getAppLoads() {
        return Cocos2dxHelper.getIntegerForKey("mf:t:app_loads_tp", 0);
    }

    public static String getLanguage() {
        if(_staticInstance == null)
            return "unknown";
        return _staticInstance.getResources().getConfiguration().locale.getLanguage();
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * Returns versionCode as text, or "0" if the package lookup fails.
     */
    public static String getBuildVersion() {
        int version = 0;
        try {
            PackageInfo pInfo = _staticInstance.getPackageManager().getPackageInfo(_staticInstance.getPackageName(), 0);
            version = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            System.out.println("Exception " + e.getMessage() + " " + version);
        }
        return String.valueOf(version);
    }

    /**
     * Reads the static flag through the instance, so calling it before onCreate dereferences a
     * null _staticInstance.
     */
    public static boolean isAppOpenFromLocalNotif() {
        return _staticInstance.is_app_open_with_local_notif;
    }

    public static boolean isAppOpenFromPushNotif() {
        return _staticInstance.is_app_open_with_push_notif;
    }

    private static native boolean nativeIsLandScape();

    private static native boolean nativeIsDebug();

    private static native void nativeOnLocalNotifAction(int type, String localData);

    private static native void nativeOnPushNotifAction(int type, String param1, String param2, String param3, String action);

    private static native void nativeInitCrashlytics();

    public static native void nativeSetRequestInProgress(boolean inProgress);

    public static native void nativeSyncDeviceToken(final String current_device_token);

    private native void nativeOnWhatsAppLuckyCharm(final String referCode);

    private native void nativeOnPositiveButtonPressed(final String context);

    private native void nativeOnNegativeButtonPressed(final String context);

    /**
     * Each argument holds a list joined with the payment manager's separator; verifyPurchases
     * builds them this way.
     */
    public static native void nativeVerifyPurchases(final String productIds, final String originalJsons,
                                                    final String signatures, final String devPayloads, final String orderIds);

    public static native void nativeOnPurchaseFinished(final String productIds, final String originalJsons,
                                                       final String signatures, final String devPayloads, final String orderIds);

    public static native void nativeOnPurchaseFailure();

    public static native void nativeOnPaymentErrorMessage(String title, String message);

    private native void nativeSetConnectionType(final int connectionType);

    private static native void nativeUnlockInitialAchievements();

    private native void nativeSetPersonalizedFBData(boolean error, int snid,
                                                    String accessToken, String firstName, String lastName,
                                                    String userId, String username, String fbEmailId,
                                                    String perms);

    /**
     * The payment manager is cleaned up and nulled, so that static helpers fetch a fresh one
     * lazily. The Facebook token tracker is stopped after super.onDestroy.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "Alex onDestroy");
        if(paymentManager != null) {
            paymentManager.cleanUp();
            paymentManager = null;
        }
        super.onDestroy();
        accessTokenTracker.stopTracking();

        is_app_on_foreground = false;
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "Alex onStop");
        // Disconnects on every stop. onResume reconnects only on the process's first resume, so
        // after that the connection comes back only through gPlayLogin, a RESULT_OK activity
        // result or onConnectionSuspended.
        if(mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        super.onStop();
    }

    @Override
    public void onStart(){
        Log.d(TAG, "Alex onCreate");
        super.onStart();
    }

    /**
     * Clears eatGplayLogin so that later failures are reported, stores the Plus account name in a
     * static field and sends it to native code on the GL thread. Any exception from the Games or
     * Plus calls is only logged.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        eatGplayLogin = false;
        if(isGPlayConnected()) {
            try {
                Games.Players.getCurrentPlayerId(mGoogleApiClient);
                mAccountName = Plus.AccountApi.getAccountName(mGoogleApiClient);
                mResolvingError = false;
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        AppActivity.nativeGPlaySuccess(mAccountName);
                    }
                });
            } catch (Exception e) {
                Log.e("Exception", "onConnected");
            }
        }
    }

    private static native void nativeGPlaySuccess(String id);

    /**
     * Reconnects straight away, whatever the cause code.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Swallow sign-in errors coming from the automatic connect on the first resume
        if((connectionResult.getErrorCode() == SIGN_IN_REQUIRED  || connectionResult.getErrorCode() == ConnectionResult.RESOLUTION_REQUIRED)
                && eatGplayLogin == true){
            eatGplayLogin = false;
        } else{
            Log.d(TAG, "Evan gplay ERROR CODE "+connectionResult.getErrorCode());

            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    nativeGPlayLogoutSuccess();
                }
            });

            if (mResolvingError) {
                Log.d(TAG, " Evan ALREADY BEING RESOLVED ");
                mResolvingError=false;
            }
            if (connectionResult.hasResolution()) {
                try {
                    mResolvingError = true;
                    Log.i(TAG, "resolution");
                    connectionResult.startResolutionForResult(this, REQUEST_RESOLVE_ERROR);
                } catch (IntentSender.SendIntentException e) {
                    // There was an error with the resolution intent. Try again.
                    Log.i(TAG, "EVAN SENDING FAILING INTENT");
                    mGoogleApiClient.connect();
                }
            } else {
                Log.i(TAG, "EVAN SHOWING DIALOG NO FAIL");
                showErrorDialog(connectionResult.getErrorCode());
                mResolvingError = true;
            }
        }
    }

    private static native void nativeGPlayLogoutSuccess();

    /**
     * Never returns null; until the background lookup succeeds it returns "".
     */
    public static String getGAID() {
        return GAID == null ? "" : GAID;
    }

    public static boolean getGPlayLoginAlreadyCalled() {
        return gPlayLoginAlreadyCalled;
    }

    public static void setGPlayLoginAlreadyCalled(boolean x) {
        gPlayLoginAlreadyCalled = x;
    }

    public static String getSerialNumber() {
        return Build.SERIAL;
    }

    /**
     * Reports only whether the client object has been built, not whether it is connected.
     */
    public static boolean isGplayAvailable(boolean something){
        return mGoogleApiClient != null ? true : false;
    }

    public static boolean isGPlayConnected(){
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
            return true;
        else
            return false;
    }

    /**
     * When connected, opens the achievements screen with REQUEST_ACHIEVEMENTS. Otherwise it starts
     * a connect, but connect() returns before the connection completes, so the check that follows
     * normally finds it unconnected and the screen has to be requested again after onConnected.
     */
    public static void showGPlayAchievements(){
        if(mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            AppActivity.getInstance().startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient), REQUEST_ACHIEVEMENTS);
        } else if (mGoogleApiClient != null) {
            gPlayLogin();
            setGPlayLoginAlreadyCalled(true);
            if (isGPlayConnected()) {
                showGPlayAchievements();
            }
        }
    }

    /**
     * Silently skipped while the client is not connected.
     */
    public static void unlockAchievement(String achievement){
        Log.i(TAG, "unlock Achievements "+ achievement);
        if(mGoogleApiClient != null && mGoogleApiClient.isConnected())
            Games.Achievements.unlock(mGoogleApiClient, achievement);
    }

    /**
     * Returns full paths of asset-type files in the app's internal files directory, each followed
     * by ";", after a leading ";". For example, a.png and b.txt give ";<dir>/a.png;". indexOf > 0
     * matches the extension anywhere after the first character, so "a.png.tmp" is included but a
     * file named ".png" is not.
     */
    public static String getFilesInDownloadDirectory() {
        String filesInfo = ";";
        String path = _staticInstance.getApplicationContext().getFilesDir().getPath();
        File f = new File(path);
        if( f != null ) {
            File[] file = f.listFiles();
            if (file != null) {
                Log.d("Blake", "Blake: " + file.length);
                for (int i = 0; i < file.length; i++) {
                    String fileName = file[i].getName();
                    if(fileName.indexOf(".pvr.ccz") > 0 || fileName.indexOf(".plist") > 0 ||
                       fileName.indexOf(".mp3") > 0 || fileName.indexOf(".png") > 0 ||
                       fileName.indexOf(".jpg") > 0 || fileName.indexOf(".ccbi") > 0) {
                        filesInfo += path + "/" + file[i].getName() + ";";
                    }
                }
            }
        }
        return filesInfo;
    }

    /**
     * Shows no dialog. It reports "error" to native code on the GL thread and clears
     * mResolvingError.
     */
    private void showErrorDialog(int errorCode){
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeGPlayCallback("error");
            }
        });
        mResolvingError = false;

    }

    /**
     * Connects only when the client exists and is idle. The result comes back through onConnected
     * or onConnectionFailed; because eatGplayLogin is normally false by then, a sign-in-required
     * failure starts the resolution UI.
     */
    public static void gPlayLogin() {
        Log.i(TAG, "GPlayLogin");
        if(mGoogleApiClient != null && !mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting()) {
            mGoogleApiClient.connect();
        }
    }

    /**
     * Signs out and disconnects only when connected, and does not notify native code itself.
     */
    public static void gPlayLogout() {
        if(mGoogleApiClient != null && mGoogleApiClient.isConnected() ) {
            Log.i(TAG, "logout");
            Games.signOut(mGoogleApiClient);
            mGoogleApiClient.disconnect();
        }
    }

    private static native void nativeGPlayCallback(String status);

    public static String getUniqueDeviceId() {
        return getSecureUniqueId();
    }

    /**
     * Returns "" when no telephony service is available; otherwise it returns whatever getDeviceId
     * gives.
     */
    public static String getIMEINumber() {
        String deviceId = "";
        TelephonyManager tm = (TelephonyManager) _staticInstance.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (null != tm)
            deviceId = tm.getDeviceId();
        return deviceId;
    }

    /**
     * Since useIPv4 is true, returns the first non-loopback IPv4 address, in interface enumeration
     * order, as upper-cased text. It returns "" when there is none or when enumeration throws.
     */
    public static String getDeviceIpAddress() {
        String addr = "";

        try {
            boolean useIPv4 = true;
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress inetAddress : addrs) {
                    if (!inetAddress.isLoopbackAddress()) {
                        String sAddr = inetAddress.getHostAddress().toUpperCase();
                        boolean isIPv4 = InetAddressUtils.isIPv4Address(sAddr);
                        if (useIPv4) {
                            if (isIPv4)
                                return sAddr;
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                                return delim < 0 ? sAddr : sAddr.substring(0, delim);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
        return addr;
    }

    /**
     * Country, then "-", then the full locale text: en_US gives "US-en_US", and a locale with no
     * country such as "en" gives "-en".
     */
    public static String getDeviceLocale() {
        Configuration config = _staticInstance.getResources().getConfiguration();
        Locale locale = config.locale;
        return locale.getCountry() + "-" + locale.toString();
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getAndroidSDKVersion() {
        return Integer.toString(Build.VERSION.SDK_INT);
    }

    public static String getAcessToken(){
        return AccessToken.getCurrentAccessToken() != null ? AccessToken.getCurrentAccessToken().getToken() : "";
    }

    /**
     * Logs out only when a token exists, but always clears the current token afterwards.
     */
    public static void fbCloseActiveSession() {
        Log.e("Blake", "Blake pid logout happening");
        if(AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
        }
        AccessToken.setCurrentAccessToken(null);
    }

    public static String getDeviceToken() {
        String registerId = _staticInstance.getRegistrationId(_staticInstance.getApplicationContext());
        Log.e("Blake", "regis id " + registerId);
        return registerId;
    }

    /**
     * The context argument is not consulted; the Firebase token is read directly, and a null or
     * empty token becomes "".
     */
    private String getRegistrationId(Context context) {
        String registrationId = FirebaseInstanceId.getInstance().getToken();

        if (registrationId == null || registrationId.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            registrationId="";
        } else{
            Log.i(TAG, "App token: " + registrationId);
        }
        return registrationId;
    }

    /**
     * The result is stored in the static GAID from the background thread. Each caught failure
     * leaves GAID unchanged, so getGAID keeps returning "".
     */
    private void getGAIDInBackground() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    AdvertisingIdClient.Info advertisingInfo = AdvertisingIdClient.getAdvertisingIdInfo(_staticInstance.getApplicationContext());
                    GAID = advertisingInfo.getId();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return GAID;
            }
        }.execute(null, null, null);
    }

    /**
     * Returns a device ID that persists across calls. A value under the older "mf:t:" key is moved
     * to the "mf:cr:" key and returned. If neither key holds a value, ANDROID_ID is used; when
     * ANDROID_ID equals the fixed value below, the telephony device ID is used instead, or a
     * random UUID if that is null. The chosen ID is stored, so a random UUID is generated only
     * once.
     */
    public static String getSecureUniqueId() {
        String oDeviceId = Cocos2dxHelper.getStringForKey("mf:t:secure_unique_device_id", "");
        if (!"".equals(oDeviceId)) {
            Cocos2dxHelper.setStringForKey("mf:t:secure_unique_device_id", "");
            Cocos2dxHelper.setStringForKey("mf:cr:secure_unique_device_id", oDeviceId);
        } else  {
            oDeviceId = Cocos2dxHelper.getStringForKey("mf:cr:secure_unique_device_id", "");
            if ("".equals(oDeviceId)){

                oDeviceId = Settings.Secure.getString(_staticInstance.getApplicationContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID);

                if ("9774d56d682e549c".equals(oDeviceId)) {
                    String preliminary_id = null;

                    TelephonyManager tm = (TelephonyManager) _staticInstance.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                    if (null != tm)
                        preliminary_id = tm.getDeviceId();

                    if (null != preliminary_id) {
                        oDeviceId = preliminary_id;
                    } else {
                        oDeviceId = UUID.randomUUID().toString();
                    }
                }

                if (!oDeviceId.equals("")) {
                    Cocos2dxHelper.setStringForKey("mf:cr:secure_unique_device_id", oDeviceId);
                }
            }
        }
        return oDeviceId;
    }

    /**
     * Skips the update when no activity exists yet; otherwise it forwards the new token to native
     * code on the GL thread.
     */
    public static void onDeviceTokenChange(final String token){
        if(_staticInstance != null) {
            _staticInstance.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    _staticInstance.nativeSyncDeviceToken(token);
                }
            });
        }
    }

    /**
     * Counts the start of the purchase in stats before posting the billing flow to the UI thread.
     */
    public static void launchPurchaseFlow(final String sku, final String devPayload) {
        Log.d(TAG, "Casey -- AppActivity -- launchPurchaseFlow " + sku + " " + devPayload);
        StatsInterface.statsCountBackground("purchase", 1, "startPurchaseFlow", sku, "", "", "", null);
        if(paymentManager == null)
            paymentManager = PaymentManager.getInstance();

        _staticInstance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                paymentManager.launchPurchaseFlow(sku, devPayload);
            }
        });
    }

    public static void consumePurchases(String skuListString) {
        Log.d(TAG, "Casey -- AppActivity -- consumePurchases " + skuListString);
        if(paymentManager == null)
            paymentManager = PaymentManager.getInstance();

        // Pattern.quote makes the separator match literally even if it contains regex
        // metacharacters. String.split drops trailing empty pieces, so a string ending in the
        // separator yields no empty SKU.
        String[] skuList = skuListString.split(Pattern.quote(paymentManager.getPurchaseDataSeparator()));
        final List<String> _skuList = Arrays.asList(skuList);

        _staticInstance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                paymentManager.consumePurchases(_skuList);
            }
        });
    }

    /**
     * Uses paymentManager without fetching it first, so it must already be set, as it is between
     * onCreate and onDestroy. Each list is joined with the same separator that consumePurchases
     * splits on.
     */
    public static void verifyPurchases(List<String> productIdList,  List<String> originalJsonList,
                                       List<String> signatureList, List<String> devPayloadList,
                                       List<String> orderIdList) {

        final String productIdListString = Utils.joinList(productIdList, paymentManager.getPurchaseDataSeparator());
        final String originalJsonListString = Utils.joinList(originalJsonList, paymentManager.getPurchaseDataSeparator());
        final String signatureListString = Utils.joinList(signatureList, paymentManager.getPurchaseDataSeparator());
        final String devPayloadListString = Utils.joinList(devPayloadList, paymentManager.getPurchaseDataSeparator());
        final String orderIdListString = Utils.joinList(orderIdList, paymentManager.getPurchaseDataSeparator());

        Log.d(TAG, "Casey -- AppActivity -- verifyPurchases -- " + productIdListString + " "
                + originalJsonListString + " " + signatureListString + " " + devPayloadListString + " " + orderIdListString);

        _staticInstance.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeVerifyPurchases(productIdListString, originalJsonListString, signatureListString, devPayloadListString, orderIdListString);
            }
        });
    }

    private static native void nativeOnSuccessfulLogin(final boolean result);

    public static void getOtherAppInstallData() {
        int time = Cocos2dxHelper.getIntegerForKey("mf:t:package_update_time", 0);
        // Refreshes at most once a week. The stored time starts at 0, so the first call always
        // refreshes. For example, a stored time 604800 seconds or more in the past triggers a
        // rebuild.
        if( System.currentTimeMillis() / 1000L - time >= time_day_S * 7 ) {
            // The stored list is ";pkg1;pkg2;", and any exception resets it to ";". The timestamp
            // is written even on failure, so the next attempt waits another week.
            String packageData = ";";
            try {
                PackageManager pm = _staticInstance.getPackageManager();
                if( pm != null ) {
                    List<PackageInfo> packs = pm.getInstalledPackages(PackageManager.GET_ACTIVITIES);
                    for (PackageInfo p : packs) {
                        if(p != null)
                            packageData += p.packageName + ";";
                    }
                }
            } catch (NullPointerException e) {
                packageData = ";";
            } catch (Exception e) {
                packageData = ";";
            }
            Cocos2dxHelper.setStringForKey("mf:t:installedPackages", packageData);
            Cocos2dxHelper.setIntegerForKey("mf:t:package_update_time", (int) (System.currentTimeMillis() / 1000L));
        }
    }

    /**
     * Returns "" when the telephony service is missing, when getLine1Number throws, or when it
     * returns null.
     */
    public static String getPhoneNumber() {
        TelephonyManager tMgr = (TelephonyManager)_staticInstance.getSystemService(Context.TELEPHONY_SERVICE);
        String phoneNumber = "";
        if(tMgr != null) {
            try {
                phoneNumber = tMgr.getLine1Number();
            }catch (Exception e) {}
        }

        if(phoneNumber == null)
            phoneNumber = "";

        return phoneNumber;
    }

    public static String getNetworkState() {
        return NetworkUtil.getConnectivityState(_staticInstance.getApplicationContext());
    }

    /**
     * Free space in KiB on the internal files volume. API 18 and above use getAvailableBytes;
     * older versions multiply block size by available blocks. For example, 4096-byte blocks × 1000
     * blocks / 1024 gives "4000".
     */
    public static String getFreeSpaceInDisc() {
        Log.e("Blake", "device stats outside");
        StatFs stat = new StatFs(_staticInstance.getApplicationContext().getFilesDir().getPath());
        String result;
        if( stat == null )
            result = "NaN";
        else {
            Long blockSize, availableBlock;
            Long free;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                free = stat.getAvailableBytes() / 1024;
            } else {
                blockSize = (long)stat.getBlockSize();
                availableBlock = (long)stat.getAvailableBlocks();
                free = blockSize * availableBlock / 1024;
            }
            result = Long.toString(free);
        }

        return result;
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // Request a stencil buffer
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return glSurfaceView;
    }

    /**
     * Returns the raw resource's byte length and its offset inside the package file. The
     * descriptor is closed before returning, so only the two numbers are valid afterwards, for
     * reading the bytes from the file at getAPKPath.
     */
    public static long[] getResSoundData(int resourceId) {
        Resources res = getInstance().getResources();
        Log.e("Dana:", "resourceId is : "+resourceId);
        AssetFileDescriptor fd = res.openRawResourceFd(resourceId);
        long fileLength = fd.getLength();
        long fileOffset = fd.getStartOffset();
        try {
            fd.getParcelFileDescriptor().close();
        } catch(IOException e) {
            e.printStackTrace();
        }
        return new long[] {fileLength, fileOffset};
    }

    /**
     * Looks up a raw resource by name without its extension; 0 means no resource by that name.
     */
    public static int getURI(String filename) {
        Log.e("Dana:", "requested filename for URI is :" +filename);
        Resources res = getInstance().getResources();
        int uri =  res.getIdentifier(filename, "raw", _staticInstance.getPackageName());
        if (uri == 0) Log.e("Dana:", "Invalid filename to get URI");
        return uri;
    }

    public static String getAPKPath() {
        String apkpath = getContext().getPackageResourcePath();
        Log.e("Dana: apkpath is: ", apkpath);
        return apkpath;
    }

    /**
     * Returns "rate@frames", for example "48000@192". Below API 17, or when a property is missing,
     * it falls back to 44100 or 512 respectively.
     */
    public static String getSampleRateBufferString(){
        String samplerateString = null, buffersizeString = null;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            AudioManager am = (AudioManager)getInstance().getContext().getSystemService(Context.AUDIO_SERVICE);
            samplerateString = am.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
            buffersizeString = am.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
        }
        if(samplerateString == null)  samplerateString = "44100";
        if(buffersizeString == null)  buffersizeString = "512";
        return (samplerateString+"@"+buffersizeString);
    }

    /**
     * Shows a native confirm/cancel dialog and reports the pressed button to native code
     */
    public static void showNativeDialog(final String context, final String title, final String message, final String confirmText, final String cancelText) {
        // Does nothing when no activity exists, so native code receives no button callback in that
        // case.
        if((_staticInstance != null) && (_staticInstance.getApplicationContext() != null)) {
            _staticInstance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder;
                    // Falls back to the builder without a theme if the themed constructor is not
                    // available on this platform.
                    try {
                        builder = new AlertDialog.Builder(_staticInstance, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                    } catch (NoSuchMethodError e) {
                        builder = new AlertDialog.Builder(_staticInstance);
                    }

                    // Each button posts to the GL thread and passes back the caller's context
                    // string, so native code can tell which dialog the press belongs to.
                    builder.setMessage(message).setTitle(title).setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            _staticInstance.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    _staticInstance.nativeOnNegativeButtonPressed(context);
                                }
                            });
                        }
                    }).setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            _staticInstance.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    _staticInstance.nativeOnPositiveButtonPressed(context);
                                }
                            });
                        }
                    });

                    AlertDialog alertDialog = builder.create();
                    if(alertDialog != null) {
                        // Touching outside the dialog or pressing back cannot dismiss it, so it
                        // closes only through one of the two buttons.
                        alertDialog.setCanceledOnTouchOutside(false);
                        alertDialog.setCancelable(false);
                        alertDialog.setOnShowListener( new DialogInterface.OnShowListener() {

                            @Override
                            public void onShow(DialogInterface dialogInterface) {
                                // The negative button exists only once the dialog is shown, which
                                // is why its colour is set in the show listener.
                                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.RED);
                            }
                        });
                        alertDialog.show();
                    } else {
                        // If no dialog could be created, native code is told the negative button
                        // was pressed, so it still receives a reply.
                        _staticInstance.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                _staticInstance.nativeOnNegativeButtonPressed(context);
                            }
                        });
                    }
                }
            });
        }
    }

    // Emulator and root detection
    public static boolean isVM(){
        boolean isvm = false;
        // Each check compares build fields with strings typical of emulators; a match on any of
        // them makes the result true.
        if ("google_sdk".equals(Build.PRODUCT)
                || "sdk_google_phone_x86".equals(Build.PRODUCT)
                || "sdk".equals(Build.PRODUCT)
                || "sdk_x86".equals(Build.PRODUCT)
                || "vbox86p".equals(Build.PRODUCT)
                || Build.FINGERPRINT.contains("generic")
                ||Build.MANUFACTURER.contains("Genymotion")
                ||Build.MODEL.contains("Emulator")
                ||Build.MODEL.contains("Android SDK built for x86")){
            isvm = true;
        }
        if (Build.BRAND.contains("generic") && Build.DEVICE.contains("generic")){
            isvm = true;
        }
        return isvm;
    }

    /**
     * Returns "1" if any of the three checks passes, otherwise "0". The checks run in order and
     * stop at the first true result.
     */
    public static String getIsRooted() {
        String isRooted = "0";
        if (checkRootMethod1() || checkRootMethod2() || checkRootMethod3()){
            isRooted = "1";
        }
        return isRooted;
    }

    private static boolean checkRootMethod1(){
        String buildTags = Build.TAGS;
        // A missing TAGS value counts as false.
        return buildTags != null && buildTags.contains("test-keys");
    }

    private static boolean checkRootMethod2(){
        String[] paths = { "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
                "/system/bin/failsafe/su", "/data/local/su" };
        for (String path : paths) {
            // Returns true as soon as any listed path exists.
            if (new File(path).exists()) return true;
        }
        return false;
    }

    private static boolean checkRootMethod3(){
        Process process = null;
        try {
            // Runs which for su. Any output line counts as found, no output counts as not found,
            // and any Throwable, such as a missing which binary, gives false. The process is
            // destroyed in finally on every path.
            process = Runtime.getRuntime().exec(new String[] { "/system/xbin/which", "su" });
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            if (in.readLine() != null){
                return true;
            }else{
                return false;
            }
        } catch (Throwable t) {
            return false;
        } finally {
            if (process != null){
                process.destroy();
            }
        }

    }
}
