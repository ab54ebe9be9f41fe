package com.velrilio.capitalmobiwizard.edda;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import b.b.c.g_2;

import app.edda.agreement.EddaBindAccountFragment;
import app.http.CommonUtils;

import com.velrilio.capitalmobiwizard.R;

/**
 * Opening this activity always shows a new EddaBindAccountFragment in root_frame. The toolbar's
 * call item opens the call dialog.
 */
public class EddaBindAccountActivity extends g_2 {

    public Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edda_bind_account);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        y(toolbar);
        u().n(true);

        b.n.b.r fragmentManager = o();
        b.n.b.a_2 ft = new b.n.b.a_2(fragmentManager);
        // A new fragment is created on every onCreate and overwrites the static
        // EddaBindAccountFragment.instance, so other readers of that field get this activity's
        // fragment.
        EddaBindAccountFragment.instance = new EddaBindAccountFragment();
        ft.i(R.id.root_frame, EddaBindAccountFragment.instance);
        ft.d();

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
            // Only action_call is handled here. Every other item goes to the superclass.
            case R.id.action_call:
                // call dialog
                CommonUtils.showCallDialog(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
