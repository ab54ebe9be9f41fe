/*
 * Screen that hosts the EDDA account-binding fragment under a toolbar action bar with an up arrow.
 * onCreate builds a fresh EddaBindAccountFragment, publishes it through that fragment's static
 * instance field, swaps it into root_frame with a single committed transaction, and then sets a
 * fixed title. The options menu comes from R.menu.main, and its call item opens the shared call
 * dialog.
 */
package com.velrilio.capitalmobiwizard.edda;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.edda.agreement.EddaBindAccountFragment;
import app.http.CommonUtils;

import com.velrilio.capitalmobiwizard.R;

public class EddaBindAccountActivity extends AppCompatActivity {

    public Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edda_bind_account);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // The static field is overwritten on every onCreate, so after a recreation it points at
        // the newest fragment rather than an earlier one.
        EddaBindAccountFragment.instance = new EddaBindAccountFragment();
        ft.replace(R.id.root_frame, EddaBindAccountFragment.instance);
        ft.commit();

        setTitle("交割帳戶綁定");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_call:
                // call dialog
                CommonUtils.showCallDialog(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
