/*
 * Resolves the user's ad consent through the Consent SDK and tells the ConsentChangeListener once
 * ads may load. requestConsentInfo refreshes the stored status for the app's publisher ID. A known
 * status reports ready at once, while an unknown one inside the EEA, or with no known location,
 * goes through showConsentForm. That form is shown from its load callback through the form field,
 * and closing it reports ready whatever the user chose.
 */
package com.selratix.utils;

import android.content.Context;
import android.util.Log;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.consent.DebugGeography;
import com.selratix.laguguyonwaton.R;

import java.net.MalformedURLException;
import java.net.URL;

import app.music.listener.ConsentChangeListener;

public class ConsentManager {

    private Context context;
    private ConsentChangeListener listener;
    /**
     * Set by showConsentForm and read by showForm when the form has finished loading.
     */
    private ConsentForm form;

    public ConsentManager(Context context, ConsentChangeListener listener) {
        this.context = context;
        this.listener = listener;
    }

    private void showForm() {
        // Does nothing until showConsentForm has built a form.
        if (form != null) {
            form.show();
        }
    }

    public void requestConsentInfo() {
        ConsentInformation consentInfo = ConsentInformation.getInstance(context);
        String[] publisherIds = {context.getResources().getString(R.string.publisher_id)};
        consentInfo.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                Log.d("consentStatus", consentStatus.toString());
                switch (consentStatus) {
                    case PERSONALIZED:
                        //Personalized ads can be loaded
                        listener.onConsentReady();
                        break;
                    case NON_PERSONALIZED:
                        //Non-personalized ads can be loaded
                        listener.onConsentReady();
                        break;
                    case UNKNOWN:
                        // An unknown request location also counts as EEA here, so consent is asked
                        // for whenever the location is uncertain.
                        boolean inEea = ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown();
                        if (inEea) {
                            showConsentForm();
                        } else {
                            listener.onConsentReady();
                        }

                        break;
                }
            }

            // A failed update reaches only this empty callback, and onConsentReady is not called.
            @Override
            public void onFailedToUpdateConsentInfo(String s) {

            }
        });
    }

    public Boolean isInEea() {
        // Checks only the debug geography setting, not the real request location that
        // requestConsentInfo uses.
        return ConsentInformation.getInstance(context).getDebugGeography() == DebugGeography.DEBUG_GEOGRAPHY_EEA;
    }

    public void showConsentForm() {
        URL privacyUrl = null;
        // A malformed policy URL is only printed, and privacyUrl then reaches the builder as null.
        try {
            privacyUrl = new URL(context.getString(R.string.privacy_policy_url));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        ConsentForm.Builder builder = new ConsentForm.Builder(context, privacyUrl);
        builder.withListener(new ConsentFormListener() {
            @Override
            public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                Log.d("consentStatus_form", consentStatus.toString());
                // Reports ready for any chosen status; later ad requests read the saved status
                // through ConsentInformation.
                listener.onConsentReady();
            }

            @Override
            public void onConsentFormError(String errorDescription) {
                // A form error is only logged, so the listener is not notified.
                Log.d("errorDescription", errorDescription);
            }

            @Override
            public void onConsentFormLoaded() {
                showForm();
            }

            @Override
            public void onConsentFormOpened() {
            }

        });
        builder.withPersonalizedAdsOption();
        builder.withNonPersonalizedAdsOption();
        // The form must be assigned before it is loaded, because the load callback that calls
        // showForm reads this field.
        form = builder.build();

        form.load();

    }
}
