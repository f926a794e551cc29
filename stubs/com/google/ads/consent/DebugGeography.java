// Stand-in for the Google consent SDK debug geography (no consent server here): the only source of
// the "in the EEA" answer.
package com.google.ads.consent;

public enum DebugGeography {
    DEBUG_GEOGRAPHY_DISABLED,
    DEBUG_GEOGRAPHY_EEA,
    DEBUG_GEOGRAPHY_NOT_EEA
}
