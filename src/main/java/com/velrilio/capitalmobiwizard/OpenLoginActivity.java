/*
 * Opens the login screen: reads a login index and login type from the launching intent, makes the
 * toolbar the action bar with an up arrow, and hands both values to the LoginContentFragment
 * declared in the layout.
 */
package com.velrilio.capitalmobiwizard;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.velrilio.capitalmobiwizard.navigation.LoginContentFragment;

public class OpenLoginActivity extends AppCompatActivity {
  public Toolbar toolbar;
  public LoginContentFragment loginFragment;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_open_login);

    // The intent must carry extras; a key that is absent reads as -1.
    Bundle intentData = getIntent().getExtras();
    int loginIndex = intentData.getInt("login_index", -1);
    int loginType = intentData.getInt("login_type", -1);

    toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    loginFragment = (LoginContentFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
    // loginType is set before initViews so the views can use it, while loginIndex is assigned only
    // afterwards.
    loginFragment.loginType = loginType;
    loginFragment.initViews();
    loginFragment.loginIndex = loginIndex;
  }
}
