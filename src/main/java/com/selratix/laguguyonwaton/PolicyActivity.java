/*
 * onCreate titles the toolbar from resources, installs it as the action bar with an up arrow, and
 * loads the policy address into the WebView. onOptionsItemSelected routes the up arrow back.
 */
package com.selratix.laguguyonwaton;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Privacy policy screen: a WebView showing the page at R.string.privacy_policy_url.
 */
public class PolicyActivity extends AppCompatActivity {
    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.privacy_policy));
        // This must come before getSupportActionBar, which returns null until a toolbar is
        // installed.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        WebView webView = findViewById(R.id.webview);
        webView.loadUrl(getString(R.string.privacy_policy_url));
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow behaves like the back button.
            case android.R.id.home:
                super.onBackPressed();
                return true;
        }
        // Any item other than the up arrow goes to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
