package com.selratix.laguguyonwaton;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The README's start: launches the app in Robolectric, its host here, and prints the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Host.setUp();
        Activity main = Host.launch();
        System.out.println("Screen: " + main.getClass().getSimpleName());
        // This prints every text under content_frame, one per indented line.
        for (String text : Host.texts(main.findViewById(R.id.content_frame))) System.out.println("  " + text);
    }
}
