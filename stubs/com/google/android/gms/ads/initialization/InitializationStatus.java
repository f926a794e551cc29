// Stand-in for the Mobile Ads SDK initialization status (no ad server here): carries no details.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
