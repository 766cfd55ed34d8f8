// Stand-in for the Consent SDK's ConsentInformation (no reachable registry serves the SDK): it
// keeps the status in the app's preferences and calls no server.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;

public class ConsentInformation {

    private final SharedPreferences preferences;

    private ConsentInformation(Context context) {
        preferences = context.getApplicationContext()
                .getSharedPreferences("consent", Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(preferences.getString("status", "UNKNOWN"));
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        preferences.edit().putString("status", consentStatus.name()).apply();
    }

    // With no server, an id not of the ad server's form is the one it refuses.
    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        for (String publisherId : publisherIds) {
            if (!publisherId.matches("pub-\\d+")) {
                listener.onFailedToUpdateConsentInfo("Unknown publisher id " + publisherId);
                return;
            }
        }
        // Called at once here, unlike the SDK, which answers after a network request.
        listener.onConsentInfoUpdated(getConsentStatus());
    }

    // No server tells the location: unknown, unless a test sets it.
    public boolean isRequestLocationInEeaOrUnknown() {
        return preferences.getBoolean("eea", true);
    }

    public void setRequestLocationInEeaOrUnknown(boolean inEeaOrUnknown) {
        preferences.edit().putBoolean("eea", inEeaOrUnknown).apply();
    }
}
