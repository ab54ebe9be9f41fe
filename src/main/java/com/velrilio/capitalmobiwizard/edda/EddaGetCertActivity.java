/*
 * Screen that shows a certificate-application web page for the ID number passed in the launching
 * intent. onCreate reads the "ID" extra, lets TwidWebHelper prepare the WebView, and loads the
 * test or production page depending on the helper's config test flag. Leaving by the back key or
 * by the up arrow both finish with result code 4001, so the caller gets the same code either way.
 */
package com.velrilio.capitalmobiwizard.edda;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import app.cert.AppConfig;
import app.cert.TwidWebHelper;
import app.strings.StringHelpers;

import com.velrilio.capitalmobiwizard.R;

public class EddaGetCertActivity extends AppCompatActivity {
    public Toolbar toolbar;
    public TwidWebHelper certHelper;
    public WebView webView;
    public String idNo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edda_get_cert);
        idNo = getIntent().getExtras().getString("ID");
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        webView = (WebView) findViewById(R.id.tw_cert_webview);
        // Remote WebView debugging follows AppConfig's test flag, which is checked separately from
        // the TwidWebHelper config flag that picks the page.
        if (AppConfig.getInstance().testMode)
            WebView.setWebContentsDebuggingEnabled(true); // for debug
        setTitle("憑證申請");
        certHelper = TwidWebHelper.getInstance(this);
        certHelper.setupWebView(this, webView);
        // the certificate page takes the ID number as query parameter
        String baseUrl = TwidWebHelper.config.testMode
                ? StringHelpers.concatTwo("https://test-eddaidm.example", "/WebForm1.aspx?idno=")
                : StringHelpers.concatTwo("https://eddaidm.example", "/WebForm1.aspx?idno=");
        // The ID is appended as it stands after idno=, so an ID of A123 makes the URL end in
        // idno=A123.
        certHelper.webView.loadUrl(baseUrl + idNo);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            setResult(4001, new Intent());
            finish();
        }
        // Only the first press (repeat count 0) sets the result and finishes; the event still goes
        // on to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
                setResult(4001, new Intent());

            finish();// close this activity and return to previous activity
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
