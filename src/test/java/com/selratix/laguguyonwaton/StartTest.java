package com.selratix.laguguyonwaton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        Host.setUp();
    }

    @Test
    public void launcherReachesTheSongList() {
        Activity main = Host.launch();
        assertEquals(MainActivity.class, main.getClass());
        assertTrue(Host.texts(main.findViewById(R.id.rv_latest)).contains("Morning Tide"));
    }
}
