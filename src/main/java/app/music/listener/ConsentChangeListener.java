package app.music.listener;

/**
 * Called by ConsentManager once the ad consent status is settled and ads may load.
 */
public interface ConsentChangeListener {

    /**
     * Takes no argument; it only signals that ads may be requested now.
     */
    void onConsentReady();
}
