/*
 * Shows a support screen with an ad banner and a titled toolbar. Its button writes an email from
 * string resources and offers it through a chooser, and the toolbar's up arrow acts like back.
 */
package com.selratix.laguguyonwaton;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.selratix.utils.AppHelper;

public class SupportActivity extends AppCompatActivity {
    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        new AppHelper(this).addAdBanner((LinearLayout) findViewById(R.id.linear_layout_ads));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.disclaim));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Button button = findViewById(R.id.support_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String to = getResources().getString(R.string.mail);
                String subject = getResources().getString(R.string.app_name) + ": " +
                        getResources().getString(R.string.email_subject);
                String message = getResources().getString(R.string.email_body_1)
                        + getResources().getString(R.string.enter_links)
                        + getResources().getString(R.string.email_body_2);
                // A mailto URI with ACTION_SENDTO limits the choices to email apps. The body joins
                // three string resources with no separator between them.
                Intent email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", to, null));
                email.putExtra(Intent.EXTRA_SUBJECT, subject);
                email.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(Intent.createChooser(email, getResources().getString(R.string.email_client)));
            }
        });
        
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow behaves exactly like the back button instead of navigating to a
                // parent activity.
                super.onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
