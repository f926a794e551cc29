/*
 * Tests that app startup fetches a JSON configuration over https into GlobalState, and how
 * HttpFetcher handles error statuses, a missing server and a broken read. A URL stream handler
 * factory sends every https URL to plain http on a local HttpServer, keeping the path and query.
 * Each test then sets body and status, which the server's handler reads on its own thread. setUp
 * starts a fresh server on a free port and makes AsyncTask work run on the calling thread, so
 * onCreate has finished fetching before the asserts. tearDown puts the ad unit ids back to the
 * values the later tests expect.
 */
package com.selratix.laguguyonwaton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selratix.utils.GlobalState;
import com.selratix.utils.HttpFetcher;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;

/** The configuration server can't be had: the app's https requests go to a server of the test's own on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    /**
     * In this body, interstitial_count "4" should become adFrequency and interval_native "7"
     * should become counter. banner_show is "false" while the other *_show keys are "true".
     */
    private static final String FULL = "{\"open_app\":\"open-id\",\"open_app_show\":\"true\",\"banner\":\"banner-id\","
            + "\"interstitial\":\"inter-id\",\"interstitial_count\":\"4\",\"native\":\"native-id\",\"banner_show\":\"false\","
            + "\"interstitial_show\":\"true\",\"native_show\":\"true\",\"interval_native\":\"7\",\"package_name\":\"org.example.next\","
            + "\"status\":\"1\"}";
    /**
     * These are written by the test thread and read by the server's handler and the redirecting
     * handler, so they are volatile to make the writes visible to those threads.
     */
    private static volatile int port;
    private static volatile int status;
    private static volatile String body;
    private HttpServer server;

    @BeforeClass
    public static void routeHttpsHere() {
        // The JVM accepts only one URL stream handler factory, so it is installed once per class
        // rather than per test. Returning null for other protocols leaves their default handlers
        // in place.
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                // url.getFile() keeps the path and query, so only the scheme, host and port
                // change.
                return new URL("http", "127.0.0.1", port, url.getFile()).openConnection();
            }
        });
    }

    @Before
    public void setUp() throws IOException {
        Host.setUp();
        // Port 0 lets the system pick a free port, which is read back once the server has started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // 206 sends a chunked body and drops the connection before its last chunk, so the client's read fails
            exchange.sendResponseHeaders(status, status == 206 ? 0 : bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            if (status == 206) {
                out.flush();
                throw new IOException("connection dropped");
            }
            out.close();
        });
        server.start();
        port = server.getAddress().getPort();
        // Each test starts from a 200 status; tests that need another status set it themselves.
        status = 200;
        // AsyncTask work runs on the calling thread, so the fetch that onCreate starts finishes
        // before onCreate returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        server.stop(0);
        // These restore the starting ad unit ids; anErrorStatusOrNoServerLeavesGlobalStateAsItWas
        // expects the banner id to still be the placeholder.
        GlobalState.appOpenAdUnitId = "YOUR_REWARDED_AD_UNIT_ID";
        GlobalState.bannerAdUnitId = "YOUR_BANNER_AD_UNIT_ID";
        GlobalState.interstitialAdUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
        GlobalState.nativeAdUnitId = null;
    }

    @Test
    public void startupFetchesTheConfigurationIntoGlobalState() {
        body = FULL;
        Host.app().onCreate();
        assertEquals("open-id", GlobalState.appOpenAdUnitId);
        assertEquals("banner-id", GlobalState.bannerAdUnitId);
        assertEquals("inter-id", GlobalState.interstitialAdUnitId);
        assertEquals(4, GlobalState.adFrequency);
        assertEquals(7, GlobalState.counter);
        assertEquals("native-id", GlobalState.nativeAdUnitId);
        assertTrue(GlobalState.showAppOpenAd && GlobalState.adsEnabled && GlobalState.showNativeAd);
        assertFalse(GlobalState.showAd);
        assertEquals("org.example.next", GlobalState.updatePackageName);
        assertEquals("1", GlobalState.appStatus);
    }

    @Test
    public void aMissingKeyOrANonNumericCountTurnsTheAdFlagsOff() {
        // Replacing the status key with another key means one expected key is missing. All four ad
        // flags then end up false and appStatus becomes "0".
        body = FULL.replace("\"status\":\"1\"", "\"other\":\"1\"");
        Host.app().onCreate();
        assertFalse(GlobalState.showAd || GlobalState.adsEnabled || GlobalState.showNativeAd || GlobalState.showAppOpenAd);
        assertEquals("0", GlobalState.appStatus);
        body = FULL.replace("\"4\"", "\"\"");
        // The flags are set back to true first, so the next assertion shows the second onCreate
        // turned them off rather than leaving the first call's result.
        GlobalState.adsEnabled = GlobalState.showAppOpenAd = true;
        Host.app().onCreate();
        assertFalse(GlobalState.adsEnabled || GlobalState.showAppOpenAd);
        // A blank interstitial_count leaves adFrequency at 2, the value it has at the start of a
        // test.
        assertEquals(2, GlobalState.adFrequency);
    }

    @Test
    public void anErrorStatusOrNoServerLeavesGlobalStateAsItWas() {
        body = FULL;
        status = 500;
        Host.app().onCreate();
        // With the server stopped, the connection fails and fetchUrl returns null instead of
        // throwing.
        server.stop(0);
        assertNull(new HttpFetcher().fetchUrl("https://config.example.com/c.json"));
        Host.app().onCreate();
        assertEquals("YOUR_BANNER_AD_UNIT_ID", GlobalState.bannerAdUnitId);
        // Neither the 500 response nor the failed connection changes any GlobalState value.
        assertTrue(GlobalState.showAd && GlobalState.adsEnabled && GlobalState.showAppOpenAd);
        assertEquals(2, GlobalState.adFrequency);
    }

    @Test
    public void aReadErrorGivesNoTextRatherThanWhatWasRead() {
        body = "first\nsecond";
        status = 206;
        // The client reads "first" before the connection drops, but fetchUrl gives null rather
        // than that partial text.
        assertNull(new HttpFetcher().fetchUrl("https://config.example.com/c.json"));
    }
}
