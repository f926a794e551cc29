/*
 * Turns a media-button key press into a toggle action sent to PlayerService.
 */
package com.selratix.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Toast;

import com.selratix.laguguyonwaton.PlayerService;

/** This receives MEDIA_BUTTON intents and redirects them to the PlayerService. */
public class MediaButtonIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The toast appears for every broadcast delivered here, before the action is checked.
        Toast.makeText(context, "Received!", Toast.LENGTH_SHORT).show();
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) return;
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event == null) return;
        // Only key-down events act, so a press and release toggles once. The key code is ignored,
        // so every media key toggles, and nothing is sent while PlayerService has no instance.
        if (event.getAction() == KeyEvent.ACTION_DOWN &&
                PlayerService.getInstance() != null) {
            // forward to the music service
            Intent startIntent = new Intent(context, PlayerService.class);
            startIntent.setAction("action.ACTION_TOGGLE");
            context.startService(startIntent);
        }
        // MEDIA_BUTTON is an ordered broadcast, and aborting it stops lower-priority receivers.
        // This also runs for key-up events and when the service is absent.
        abortBroadcast();
    }
}
