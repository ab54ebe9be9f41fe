package com.velrilio.capitalmobiwizard.calsafen;

import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;

import app.cert.AppConfig;
import app.ddl.DdlCache;

import com.google.firebase.provider.FirebaseInitProvider;
import com.velrilio.capitalmobiwizard.FakeAndroidKeyStore;
import com.velrilio.capitalmobiwizard.MainActivity;
import com.velrilio.capitalmobiwizard.OpenOptionActivity;
import com.velrilio.capitalmobiwizard.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import testsupport.Broker;
import testsupport.Screens;

/** The futures opening as a new user reaches it: home, the opening hub, its futures button. */
final class FuturesFlow {

    private FuturesFlow() {
    }

    /** A fresh device: key store, no cached lists. */
    static void device() {
        FakeAndroidKeyStore.install();
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        DdlCache.listsByCategory.clear();
    }

    /** Home → "線上開戶": the opening hub. */
    static OpenOptionActivity hub() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The app's downloads go where its FileProvider serves them on this test device.
        AppConfig.storageDir = RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath();
        home.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.home_btn_garsarex).performClick();
        return Screens.next(OpenOptionActivity.class);
    }

    /** Picks an item of the list dialog shown last (the hub's "first application" / "query progress"). */
    static void choose(int item) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog.getListView()).performItemClick(item);
        ShadowLooper.idleMainLooper();
    }

    /** Waits until a dialog has shown the text (the dialogs seen are in the failure). */
    static void shown(String text) {
        try {
            Broker.await(() -> Screens.dialogs(true).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError("no dialog with " + text + " in " + Screens.dialogs(true), e);
        }
    }
}
