package com.galbevia.celeb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.apsalar.sdk.Apsalar;

import host.Host;
import host.NativeGame;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LaunchTest extends AppTest {

    @Test
    public void launchSetsUpEveryPartAndEndsThem() throws Exception {
        launch();
        assertEquals("nativeInitCrashlytics", NativeGame.calls().get(0).name);
        assertEquals(args(1), call("nativeSetConnectionType"));
        assertTrue(AppActivity.isApponForeground());
        assertTrue(Apsalar.sessionOpen);
        assertTrue(Apsalar.events.contains("install_custom[duid, " + Host.ANDROID_ID + "]"));
        assertEquals("YOUR_FACEBOOK_APP_ID", Apsalar.fbAppId);

        app.pause();
        assertFalse(AppActivity.isApponForeground());
        assertFalse(Apsalar.sessionOpen);
        assertFalse(Apsalar.receiverRegistered);
        app.stop().destroy();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().isEmpty());
    }

    @Test
    public void connectivityChangesReachTheGame() throws Exception {
        launch();
        Host.setNetwork(-1);
        assertEquals(args(0), call("nativeSetConnectionType"));
        assertEquals("not connected", AppActivity.getNetworkState());
        Host.setNetwork(ConnectivityManager.TYPE_MOBILE);
        assertEquals(args(2), call("nativeSetConnectionType"));
        assertEquals("mobile", AppActivity.getNetworkState());
        Host.setNetwork(ConnectivityManager.TYPE_WIFI);
        assertEquals(args(1), call("nativeSetConnectionType"));
        assertEquals("wifi", AppActivity.getNetworkState());
    }

    @Test
    public void openFromLocalNotification() throws Exception {
        launch("{\"notifType\":\"local\",\"type\":3,\"info\":\"chest\",\"version\":\"2\"}");
        assertEquals(args(3, "chest"), call("nativeOnLocalNotifAction"));
        assertEquals(args("local_notif_interact", 1, "type_3", "2", "", "", "", null), call("nativeStatsCount"));
        assertTrue(AppActivity.isAppOpenFromLocalNotif());
        assertFalse(AppActivity.isAppOpenFromPushNotif());

        app.pause().resume();
        Host.settle();
        assertEquals(1, NativeGame.calls("nativeOnLocalNotifAction").size());
        assertEquals(1, NativeGame.calls("nativeStatsCount").size());
    }

    @Test
    public void localNotificationWhileRunningIsOnlyCounted() throws Exception {
        launch();
        app.newIntent(new Intent().setData(Uri.parse("{\"notifType\":\"local\",\"type\":4,\"info\":\"gift\",\"version\":\"2\"}")));
        assertEquals(args("local_notif_interact", 1, "type_4", "2", "", "", "", null), call("nativeStatsCount"));
        Host.settle();
        assertTrue(NativeGame.calls("nativeOnLocalNotifAction").isEmpty());
    }

    @Test
    public void openFromPushNotification() throws Exception {
        launch("{\"notifType\":\"push\",\"type\":\"5\",\"param1\":\"a\",\"param2\":\"b\",\"cta\":\"shop\"}");
        assertEquals(args(5, "a", "b", "", "shop"), call("nativeOnPushNotifAction"));
        assertEquals(args("push_notif_interact", 1, "type_5", "a", "b", "", "shop", null), call("nativeStatsCount"));
        assertTrue(AppActivity.isAppOpenFromPushNotif());
    }

    @Test
    public void pushNotificationOfType999OpensItsUrl() throws Exception {
        launch("{\"notifType\":\"push\",\"type\":\"999\",\"cta\":\"https://celeb.example/offer\"}");
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://celeb.example/offer", opened.getDataString());
        assertTrue(NativeGame.calls("nativeOnPushNotifAction").isEmpty());
        assertNotNull(call("nativeStatsCount"));
    }

    @Test
    public void referralLinkGivesTheLuckyCharm() throws Exception {
        launch("https://celeb.example/invite?l=ABC12");
        assertEquals(args("ABC12"), call("nativeOnWhatsAppLuckyCharm"));
    }

    @Test
    public void resumeClearsTheListedNotifications() throws Exception {
        launch();
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int id : new int[] {3, 7, 9}) {
            nm.notify(id, new Notification());
        }
        Cocos2dxHelper.setStringForKey("mf:cr:notif_ids", "3,,7");
        app.pause().resume();
        assertEquals(1, shadowOf(nm).size());
        assertNotNull(shadowOf(nm).getNotification(9));
        assertEquals("", Cocos2dxHelper.getStringForKey("mf:cr:notif_ids", "x"));
    }
}
