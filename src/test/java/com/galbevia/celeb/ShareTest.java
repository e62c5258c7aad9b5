package com.galbevia.celeb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.Test;

public class ShareTest extends AppTest {

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.enabled = true;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private Intent chosen() {
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void shareIntentsTargetInstalledAppsElseTheChooser() throws Exception {
        launch();
        InviteShareInterface.shareWhatsApp("Play with me", "/ref");
        Intent whatsapp = chosen();
        assertNull(whatsapp.getPackage());
        assertEquals("Play with me Come join me in Alia Bhatt: Star Life! ", whatsapp.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("http://taps.io/EAw/galbevia1/ref", whatsapp.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        install("com.whatsapp");
        InviteShareInterface.shareWhatsApp("Play with me", "/ref");
        whatsapp = chosen();
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertEquals("Play with me", whatsapp.getStringExtra(Intent.EXTRA_TEXT));

        InviteShareInterface.shareViaOthers("Hi", "");
        assertEquals("Hi", chosen().getStringExtra(Intent.EXTRA_TEXT));

        InviteShareInterface.initiateEmail("Subject", "Body", "friend@example.com");
        Intent email = chosen();
        assertEquals("message/rfc822", email.getType());
        assertEquals("friend@example.com", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        InviteShareInterface.shareViaInstagram("Look", "/shot.png");
        Intent instagram = chosen();
        assertEquals("content://com.galbevia.celeb/shot.png", instagram.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        install("com.instagram.android");
        InviteShareInterface.shareViaInstagram("Look", "");
        instagram = started();
        assertEquals("com.instagram.android", instagram.getPackage());
        assertNull(instagram.getParcelableExtra(Intent.EXTRA_STREAM));

        InviteShareInterface.shareViaTwitter("Tweet", "/shot.png");
        assertEquals("Tweet", chosen().getStringExtra(Intent.EXTRA_TEXT));
        install("com.twitter.android");
        InviteShareInterface.shareViaTwitter("Tweet", "/shot.png");
        assertEquals("com.twitter.android", started().getPackage());
    }
}
