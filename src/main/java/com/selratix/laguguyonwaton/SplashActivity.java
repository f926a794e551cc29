/*
 * Shows a full-screen splash for three seconds and records in GlobalState.isReady whether the
 * launch came from the player notification's "isnoti" extra. It then opens MainActivity and
 * finishes.
 */
package com.selratix.laguguyonwaton;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.selratix.utils.GlobalState;

public class SplashActivity extends AppCompatActivity {
    
    void hideSystemUi(){
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        hideSystemUi();
        try {
            // A normal launcher start has no extras, so getExtras() returns null, the call throws
            // and the catch sets false.
            GlobalState.isReady = getIntent().getExtras().getBoolean("isnoti", false);
        }catch (Exception e){
            GlobalState.isReady = false;
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                launchMain();
            }
        }, 3 * 1000); // 3 seconds delay
    }
    
    private void launchMain() {
        Intent i = new Intent(SplashActivity.this, MainActivity.class);
        // CLEAR_TOP removes any activities above an existing MainActivity instead of stacking a
        // second one.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }
    
}
