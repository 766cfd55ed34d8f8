// Stand-in for the Consent SDK's ConsentInfoUpdateListener (no reachable registry serves the SDK).
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String errorDescription);
}
