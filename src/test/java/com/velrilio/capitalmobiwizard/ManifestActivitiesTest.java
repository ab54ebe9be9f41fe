/*
 * Reads every activity declared in the app's manifest and builds each through its full lifecycle
 * with the same extras. Failures are collected rather than stopping at the first one. Only classes
 * under the app's package name are tried, and the broker server runs throughout so screens that
 * call out while starting get answers. The test fails with the collected list if any activity
 * threw, or if fewer than 21 opened.
 */
package com.velrilio.capitalmobiwizard;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import broker.BrokerServer;

import testsupport.Broker;

/** Opens every activity of the manifest: none may miss a view, resource or class. */
@RunWith(RobolectricTestRunner.class)
public class ManifestActivitiesTest {

    @Before
    public void deviceKeyStore() {
        FakeAndroidKeyStore.install();
        // A device runs the manifest's FirebaseInitProvider at process start; Robolectric does not.
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void everyActivityOpens() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ActivityInfo[] activities = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        List<String> failures = new ArrayList<>();
        int opened = 0;
        try (BrokerServer broker = Broker.start()) {
            for (ActivityInfo info : activities) {
                // Activities merged in from libraries fall outside the package-name prefix and are
                // skipped.
                if (!info.name.startsWith(context.getPackageName())) {
                    continue;
                }
                try {
                    Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.name);
                    // The extras the opening flows hand on (an ID, a page) are given to every screen.
                    Intent intent = new Intent(context, type).putExtra("ID", "A123456789").putExtra("PageIndex", 0);
                    Robolectric.buildActivity(type, intent).setup();
                    ShadowLooper.idleMainLooper();
                    opened++;
                } catch (Throwable e) {
                    failures.add(info.name + ": " + e);
                }
            }
        }
        assertTrue(failures.toString(), failures.isEmpty());
        // A floor on the number opened keeps the check from passing with nothing tried, for
        // example if the prefix filter skipped everything.
        assertTrue(opened >= 21);
    }
}
