package com.galbevia.celeb;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;

import host.Host;
import host.NativeGame;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

/** Launches the app as Android does, in a fresh process, and ends it after each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ActivityController<AppActivity> app;
    protected AppActivity activity;

    @Before
    public void freshProcess() {
        // Robolectric keeps the app's static fields from one test to the next; a new process would not.
        AppActivity.resumeCounter = 0;
        AppActivity.is_app_open_with_local_notif = false;
        AppActivity.is_app_open_with_push_notif = false;
        AppActivity.setGPlayLoginAlreadyCalled(false);
        NativeGame.clear();
    }

    protected void launch() throws Exception {
        launch(Host.launcherIntent());
    }

    protected void launch(String data) throws Exception {
        launch(Host.launcherIntent().setData(Uri.parse(data)));
    }

    protected void launch(Intent intent) throws Exception {
        app = Host.launch(intent);
        activity = app.get();
        Host.settle();
    }

    @After
    public void end() throws Exception {
        if (app != null && !activity.isDestroyed()) {
            app.pause().stop().destroy();
        }
        if (FacebookSdk.isInitialized()) {
            AccessToken.setCurrentAccessToken(null);
        }
    }

    /** Waits for the game's call under this name and gives its arguments. */
    protected static List<Object> call(String name) throws InterruptedException {
        NativeGame.Call call = Host.await(name);
        assertNotNull("no " + name + " in " + NativeGame.calls(), call);
        return call.args;
    }

    protected static List<Object> args(Object... args) {
        return Arrays.asList(args);
    }
}
