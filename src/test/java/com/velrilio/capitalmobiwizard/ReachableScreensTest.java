/*
 * Walks every entry point reachable from the app's start and collects failures in a list that each
 * test asserts empty at its end. tapDrawer selects a drawer position and either checks the
 * fragment in the container or, for outside targets, checks that the confirm dialog names the
 * drawer title and that OK starts an intent with data. opened inspects what a click produced. A
 * started app activity is itself built, an intent without a component is described, and otherwise
 * a new, showing dialog is dismissed. lastDialog remembers the latest dialog already counted, and
 * member() fills the shared session so member-only items appear.
 */
package com.velrilio.capitalmobiwizard;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.cert.SessionManager;
import app.http.OrderRecord;
import app.login.ui.HomeFragment;
import app.login.ui.InfoFragment;
import app.login.ui.LoginFragment;
import app.login.ui.SettingsFragment;
import app.notification.ui.NotificationListFragment;

import com.google.firebase.provider.FirebaseInitProvider;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import broker.BrokerServer;

import testsupport.Broker;

/**
 * Issue 9: every screen the start can reach opens. Each drawer item (tapped through the drawer
 * adapter), each home button and each button of the opening hub must bring up its screen,
 * activity or dialog, and a started activity of the app must itself open.
 */
@RunWith(RobolectricTestRunner.class)
public class ReachableScreensTest {

    /**
     * Collected rather than asserted at once, so one run reports every broken entry point.
     */
    private final List<String> failures = new ArrayList<>();
    /**
     * Compared by identity with ShadowDialog.getLatestDialog(): a dialog counts as newly opened
     * only when it differs from this one.
     */
    private Dialog lastDialog;

    @Before
    public void device() {
        FakeAndroidKeyStore.install();
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
    }

    private MainActivity start() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        ShadowLooper.idleMainLooper();
        // Records any dialog shown during start so a later tap is not credited with it.
        lastDialog = ShadowDialog.getLatestDialog();
        return activity;
    }

    /**
     * Fills the session instance in place, with one order record, so the drawer and home screen
     * treat the user as a member; the values stay set for the rest of the test.
     */
    private static void member() {
        SessionManager session = SessionManager.getInstance();
        session.autoSaveEnabled = true;
        session.retryCount = 2;
        session.sessionId = "SESSION1";
        session.userAccount = "A123456789";
        session.httpSettings.tsOrders.add(new OrderRecord("001", "9A00", "9A00", "1234567", "", "", "3"));
    }

    /** What the last action brought up: an activity of the app (opened here too), a page, or a dialog. */
    private String opened(String what) {
        ShadowLooper.idleMainLooper();
        // getNextStartedActivity removes the intent it returns, so each call sees only what was
        // started since the last one.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                Robolectric.buildActivity(type, next).setup();
                ShadowLooper.idleMainLooper();
                // Drops intents the newly built activity started during its own setup, so the next
                // click is judged on its own.
                shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
                return type.getSimpleName();
            } catch (Throwable e) {
                failures.add(what + " -> " + next.getComponent().getShortClassName() + ": " + e);
                return null;
            }
        }
        if (next != null) {
            // An intent with no component, such as a view intent for a page, is not built; its
            // action and data serve as the description.
            return next.getAction() + " " + next.getData();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog that is new and still showing counts; dismissing it keeps it from covering
        // the next tap.
        if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
            lastDialog = dialog;
            dialog.dismiss();
            return "dialog";
        }
        failures.add(what + " opened nothing");
        return null;
    }

    /**
     * A null screen means the item leads outside the app, so a confirm dialog is expected instead
     * of a fragment.
     */
    private void tapDrawer(MainActivity activity, int position, Class<? extends Fragment> screen) {
        try {
            activity.drawerAdapter.selectItem(position);
        } catch (Throwable e) {
            failures.add("drawer " + position + ": " + e);
            return;
        }
        ShadowLooper.idleMainLooper();
        if (screen != null) {
            Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
            if (!screen.isInstance(shown)) {
                failures.add("drawer " + position + " shows " + shown + ", not " + screen.getSimpleName());
            }
        } else {
            // An outside app or page: the confirm dialog names it, and its OK opens it.
            Dialog dialog = ShadowDialog.getLatestDialog();
            // When no dialog was ever shown both sides are null, so the identity check alone ends
            // the tap before isShowing is reached.
            if (dialog == lastDialog || !dialog.isShowing()) {
                failures.add("drawer " + position + " opened no dialog");
                return;
            }
            lastDialog = dialog;
            // navTitles starts at 0 while drawer positions start at 1, so position 6 reads
            // navTitles[5].
            String title = activity.navTitles[position - 1];
            if (!shadowOf((AlertDialog) dialog).getMessage().toString().contains(title)) {
                failures.add("drawer " + position + " asks " + shadowOf((AlertDialog) dialog).getMessage() + ", not for " + title);
            }
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Any started intent with a data URI counts; one without data counts as nothing
            // opened.
            if (next == null || next.getData() == null) {
                failures.add("drawer " + position + " (" + title + ") opened nothing");
            }
            dialog.dismiss();
        }
    }

    @Test
    public void everyDrawerItemOpensItsScreenOrDialog() throws Exception {
        try (BrokerServer broker = Broker.start()) {
            MainActivity activity = start();
            // Logged out: home, login, about, settings, a section row, three apps, the warrant page.
            tapDrawer(activity, 1, HomeFragment.class);
            tapDrawer(activity, 2, LoginFragment.class);
            tapDrawer(activity, 3, InfoFragment.class);
            tapDrawer(activity, 4, SettingsFragment.class);
            // Logged out, position 5 is the section row and is not tapped; positions 6 to 9 are
            // the outside targets.
            for (int position = 6; position <= 9; position++) {
                tapDrawer(activity, position, null);
            }
            // A member's drawer adds the notifications.
            member();
            // Rebuilds the drawer from the member session; the notifications item at 5 pushes the
            // outside targets to 7 through 10.
            activity.refreshNavDrawer();
            tapDrawer(activity, 2, LoginFragment.class);
            tapDrawer(activity, 5, NotificationListFragment.class);
            for (int position = 7; position <= 10; position++) {
                tapDrawer(activity, position, null);
            }
            // Returning to position 1 checks that home still opens after the rebuild.
            tapDrawer(activity, 1, HomeFragment.class);
        }
        assertTrue(failures.toString(), failures.isEmpty());
    }

    @Test
    public void everyHomeButtonOpensItsScreenForAMember() throws Exception {
        int[] buttons = {R.id.home_btn_garsarex, R.id.home_btn_loan, R.id.home_btn_loan_detail, R.id.home_btn_teldadex,
                R.id.home_btn_valvobex, R.id.home_btn_Convertible_bond_options, R.id.home_btn_ipa, R.id.home_btn_stockoption,
                R.id.home_btn_stockoption_detail, R.id.home_btn_securityLending, R.id.home_btn_internert_fortune,
                R.id.home_btn_modify_data};
        try (BrokerServer broker = Broker.start()) {
            // Runs before start() so the home fragment is built for a member.
            member();
            MainActivity activity = start();
            View home = activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
            for (int id : buttons) {
                // The resource entry name labels each failure readably, for example home_btn_loan.
                String name = activity.getResources().getResourceEntryName(id);
                try {
                    home.findViewById(id).performClick();
                } catch (Throwable e) {
                    failures.add(name + ": " + e);
                    continue;
                }
                // The result is ignored because opened records its own failures.
                opened(name);
            }
        }
        assertTrue(failures.toString(), failures.isEmpty());
    }

    @Test
    public void everyOpeningHubButtonOpensItsFlow() throws Exception {
        int[] buttons = {R.id.home_btn_garsarex, R.id.home_btn_opennewaccount, R.id.home_btn_opennewfutureaccount,
                R.id.home_btn_onlinesign, R.id.home_btn_mt5Open, R.id.home_btn_edda_bind_account,
                R.id.home_btn_electronicOpen, R.id.home_btn_cbas, R.id.home_btn_opt};
        try (BrokerServer broker = Broker.start()) {
            SessionManager.getInstance().sessionId = "SESSION1";
            start();
            // Built directly rather than reached by a tap; start() only brought up the main
            // activity and recorded its dialog.
            OpenOptionActivity hub = Robolectric.buildActivity(OpenOptionActivity.class).setup().get();
            for (int id : buttons) {
                String name = hub.getResources().getResourceEntryName(id);
                try {
                    hub.findViewById(id).performClick();
                } catch (Throwable e) {
                    failures.add(name + ": " + e);
                    continue;
                }
                opened(name);
            }
        }
        assertTrue(failures.toString(), failures.isEmpty());
    }
}
