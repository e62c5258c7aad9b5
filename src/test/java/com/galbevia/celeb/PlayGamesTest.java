package com.galbevia.celeb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.util.Log;

import com.apsalar.sdk.Apsalar;
import com.google.android.gms.games.Games;

import host.Host;
import host.NativeGame;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

public class PlayGamesTest extends AppTest {
    private static final String PLAYER = "player@example.com";

    private void addGoogleAccount() {
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(PLAYER, "com.google"));
    }

    @Test
    public void signedInPlayerUnlocksAndSeesAchievementsThenLogsOut() throws Exception {
        addGoogleAccount();
        launch();
        assertEquals(args(PLAYER), call("nativeGPlaySuccess"));
        assertTrue(AppActivity.isGPlayConnected());
        assertTrue(AppActivity.isGplayAvailable(true));
        assertEquals(PLAYER, AppActivity.getPrimaryId());
        AppActivity.unlockAchievement("first_star");
        assertEquals(Collections.singleton("first_star"), Games.Achievements.unlockedBy(PLAYER));
        AppActivity.showGPlayAchievements();
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1002, screen.requestCode);
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", screen.intent.getAction());
        AppActivity.gPlayLogout();
        assertFalse(AppActivity.isGPlayConnected());
    }

    @Test
    public void loginWithoutAccountFails() throws Exception {
        launch();
        assertTrue(NativeGame.calls("nativeGPlayLogoutSuccess").isEmpty());
        AppActivity.gPlayLogin();
        call("nativeGPlayLogoutSuccess");
        assertEquals(args("error"), call("nativeGPlayCallback"));
        assertFalse(AppActivity.isGPlayConnected());
    }

    @Test
    public void signOutFromTheAchievementsScreenLogsOut() throws Exception {
        addGoogleAccount();
        launch();
        call("nativeGPlaySuccess");
        AppActivity.showGPlayAchievements();
        shadowOf(activity).callOnActivityResult(1002, 10001, null);
        assertEquals(args("disconnect"), call("nativeGPlayCallback"));
        call("nativeGPlayLogoutSuccess");
        assertFalse(AppActivity.isGPlayConnected());
        shadowOf(activity).callOnActivityResult(1001, Activity.RESULT_OK, null);
        Host.settle();
        assertTrue(AppActivity.isGPlayConnected());
    }

    @Test
    public void analyticsReachTheirServices() throws Exception {
        launch();
        AppActivity.logScreen("Home");
        AppActivity.logEvent("shop", "buy", "gems", 5);
        AppActivity.sendApsalarEvent("level_up");
        activity.logCrashlytics("boss beaten");
        String hits = ShadowLog.getLogsForTag("GAv4").toString();
        assertTrue(hits, hits.contains("screenName=Home") && hits.contains("action=buy, category=shop, hitType=event, label=gems, screenName=Home, value=5"));
        assertTrue(Apsalar.events.contains("level_up[duid, " + Host.ANDROID_ID + "]"));
        ShadowLog.LogItem crash = ShadowLog.getLogsForTag("Alia Bhatt: Star Life").get(0);
        assertEquals(Log.ERROR, crash.type);
        assertEquals("boss beaten", crash.msg);
    }
}
