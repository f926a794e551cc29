// Stand-in for the Google consent SDK form (no consent server here): the form cannot load, so
// showing it answers onConsentFormError on the main thread.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;

public class ConsentForm {

    private final ConsentFormListener listener;

    private ConsentForm(ConsentFormListener listener) {
        this.listener = listener;
    }

    /** Loads the form; with no consent server, loading fails. */
    public void load() {
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onConsentFormError("Consent form cannot be loaded: no consent server.");
            }
        });
    }

    /** Shows the loaded form; the form never loads, so there is nothing to show. */
    public void show() {
    }

    public static class Builder {

        private ConsentFormListener listener;

        /**
         * Both arguments are ignored in this stub; the real form links to the privacy policy URL.
         */
        public Builder(Context context, URL privacyPolicyUrl) {
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        /** Offers personalized ads; the form never shows, so it changes nothing. */
        public Builder withPersonalizedAdsOption() {
            return this;
        }

        /** Offers non-personalized ads; the form never shows, so it changes nothing. */
        public Builder withNonPersonalizedAdsOption() {
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(listener);
        }
    }
}
