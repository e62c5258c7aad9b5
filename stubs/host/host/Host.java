/*
 * The host's part of a run under Robolectric, standing in for what Android and a device give
 * the app: the permissions granted at install, the device's ANDROID_ID and clock, a Wi-Fi network
 * announced by the sticky connectivity broadcast, the billing stand-in bound for Google Play's
 * billing intent and Graph traffic routed to the Facebook stand-in. launch() starts the app from
 * its manifest's launcher intent and takes it through resume.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import com.galbevia.celeb.AppActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class Host {
    public static final String ANDROID_ID = "5f3c9a1e7b2d4c68";
    public static final String BILLING_ACTION = "com.android.vending.billing.InAppBillingService.BIND";

    public static PlayBilling billing;
    private static Application device;

    /** The manifest's launcher intent for this app. */
    public static Intent launcherIntent() {
        Application app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** Starts the app from the intent as Android does, through create, start and resume. */
    @SuppressWarnings("unchecked")
    public static ActivityController<AppActivity> launch(Intent intent) throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        if (device != app) {
            // A new device (Robolectric gives each test one): set it up once, as at install.
            device = app;
            shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                    Manifest.permission.VIBRATE, Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_PHONE_STATE);
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
            SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
            billing = new PlayBilling(app);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent(BILLING_ACTION).setPackage("com.android.vending"),
                    new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), billing);
            setNetwork(ConnectivityManager.TYPE_WIFI);
            GraphServer.install();
        }
        Class<AppActivity> activity = (Class<AppActivity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(activity, intent).setup();
    }

    /** Switches the device's network (-1: none) and sends the sticky connectivity broadcast. */
    public static void setNetwork(int type) {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Lets the main thread and the GL thread run what they were handed. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            CountDownLatch done = new CountDownLatch(1);
            AppActivity.getInstance().runOnGLThread(done::countDown);
            done.await(10, TimeUnit.SECONDS);
        }
    }

    /** Waits, letting the app run, for a call of the game under this name: the last; null after 20 s. */
    public static NativeGame.Call await(String name) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
            settle();
            List<NativeGame.Call> calls = NativeGame.calls(name);
            if (!calls.isEmpty()) {
                return calls.get(calls.size() - 1);
            }
            Thread.sleep(20);
        }
        return null;
    }
}
