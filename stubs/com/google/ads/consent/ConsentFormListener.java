// Stand-in for the Google consent SDK form listener (no consent server here).
package com.google.ads.consent;

public abstract class ConsentFormListener {

    /** The form has loaded. */
    public void c() {
    }

    /** The form was opened. */
    public void d() {
    }

    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
    }

    public void onConsentFormError(String reason) {
    }
}
