/*
 * Runs the electronic account flow by swapping fragments in one container. onCreate publishes the
 * activity in a static field, asks for storage permission, and shows the identify fragment, or the
 * login fragment when a login_type extra is present. Later steps arrive through
 * switchFragmentOnUiThread, which posts showFragment to the UI thread. Each step pushes a
 * back-stack entry that onBackPressed pops before the activity itself closes, and the up arrow
 * clears AppState before returning to the parent screen.
 */
package com.velrilio.capitalmobiwizard.electronicOpen;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.cert.SessionManager;
import app.electronic.ElectronicIdentifyFragment;
import app.electronic.ElectronicLoginFragment;
import app.electronic.ElectronicSetPasswordFragment;
import app.electronic.IdentifyFragment;
import app.http.AppState;
import app.http.CommonUtils;

import com.velrilio.capitalmobiwizard.R;

import java.util.Objects;

public class ElectronicIdentifyActivity extends AppCompatActivity {
    public Toolbar toolbar;
    /**
     * Set to each newly created activity in onCreate and not cleared anywhere in this class.
     */
    public static ElectronicIdentifyActivity instance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_open_identify);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        instance = this;
        setTitle("電子戶加開");

        // The user's answer arrives later in onRequestPermissionsResult; the first fragment is
        // shown without waiting for it.
        CommonUtils.requestStoragePermission(this);
        // -1 means no choice: it remains when there are no extras or no login_type key, since
        // getInt falls back to -1. Any stored value, such as 0, selects the login fragment.
        int openKind = -1;
        Bundle b = getIntent().getExtras();
        if (b != null) {
            openKind = b.getInt("login_type", -1);
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (openKind == -1) {
            // Fragments are kept in static instance fields, created anew for each activity instance.
            ElectronicIdentifyFragment.instance = new ElectronicIdentifyFragment();
            ft.replace(R.id.container, ElectronicIdentifyFragment.instance);
        } else {
            ElectronicLoginFragment.instance = new ElectronicLoginFragment();
            ft.replace(R.id.container, ElectronicLoginFragment.instance);
        }
        // This first transaction is not added to the back stack, so a back press on the first
        // fragment falls through to the default handling.
        ft.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // Clears AppState's caches and then drops its static instance before navigating up
                // to the parent activity.
                AppState.getInstance().clearCaches();
                AppState.instance = null;
                NavUtils.navigateUpFromSameTask(this);
                return true;
            case R.id.action_call:
                // call dialog
                CommonUtils.showCallDialog(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // pops the fragment back stack first; only an empty stack goes to the default back handling
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Callable from any thread: the switch is posted to the UI thread, and any exception it throws
     * is printed and swallowed, which leaves the current fragment on screen.
     */
    public void switchFragmentOnUiThread(final int step) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    showFragment(ElectronicIdentifyActivity.this, step);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Steps 0 to 3 map to the login, identify, electronic identify and set-password fragments,
     * each built anew and stored in its class's static instance; step 1 also sets AppState's
     * loginStep to 1. Any other step commits a transaction with no replace but still adds a
     * back-stack entry.
     */
    public static void showFragment(ElectronicIdentifyActivity mThis, int step) {
        FragmentManager fragmentManager = mThis.getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        switch (step) {
            case 0: // login
                ElectronicLoginFragment.instance = new ElectronicLoginFragment();
                ft.replace(R.id.container, ElectronicLoginFragment.instance);
                break;
            case 1:
                AppState.getInstance().loginStep = 1;
                IdentifyFragment.instance = new IdentifyFragment();
                ft.replace(R.id.container, IdentifyFragment.instance);
                break;
            case 2:
                ElectronicIdentifyFragment.instance = new ElectronicIdentifyFragment();
                ft.replace(R.id.container, ElectronicIdentifyFragment.instance);
                break;
            case 3: // set password
                ElectronicSetPasswordFragment.instance = new ElectronicSetPasswordFragment();
                ft.replace(R.id.container, ElectronicSetPasswordFragment.instance);
                break;
        }
        // Every switch is pushed, so after showFragment(3) from the first screen a back press pops
        // back to that screen.
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 6001 is handled, and only the first permission's result is checked.
        if (requestCode == 6001) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // requireNonNull throws NullPointerException if SessionManager.getInstance returns
                // null.
                Objects.requireNonNull(SessionManager.getInstance());
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
