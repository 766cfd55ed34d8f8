/*
 * Asks Google's consent SDK for the user's ad consent status and, when needed, shows a dialog
 * where the user picks personalized or non-personalized ads. checkGDPR requests a status update
 * for the publisher ID stored in resources, then shows the dialog if the status is not yet settled
 * or force is set. Either button stores the choice and runs the shared static onConsentListener.
 * isPersonalized, isCompleted and showPreference read the stored status, and each returns a fixed
 * answer when consent handling is unavailable.
 */
package com.pritavik.lib.gdpr;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

public class GDPR {

    /**
     * Runs after either dialog button is tapped; being static, one listener serves all callers.
     */
    public static Runnable onConsentListener;

    public static void checkGDPR(final Context context, final boolean force) {
        if (!isConsentAvailable(context)) return;

        final ConsentInformation consentInformation = ConsentInformation.getInstance(context);
        String[] publisherIds = {getAdmobPubId(context)};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // The fetched status is stored first, so isCompleted below reads the fresh value.
                consentInformation.setConsentStatus(consentStatus);
                // Without force, the dialog appears only when the status is UNKNOWN and the
                // request location is in the EEA or unknown.
                if (!isCompleted(context) || force) {
                    show(context);
                }
            }
            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // logError has an empty body, so a failed update is dropped silently and no dialog
                // is shown.
                logError("onFailedToUpdateConsentInfo: " + errorDescription);
            }
        });
    }

    private static String getAdmobPubId(Context context) {
        return context.getString(R.string.admob_pub_id);
    }

    /**
     * The dialog is not cancelable, so it closes only through one of the two buttons, and each of
     * them records a status.
     */
    private static void show(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.gdpr_title)
                .setMessage(R.string.gdpr_message)
                .setPositiveButton(R.string.gdpr_button_agree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ConsentInformation consentInformation = ConsentInformation.getInstance(context);
                        consentInformation.setConsentStatus(ConsentStatus.PERSONALIZED);

                        if (onConsentListener != null)
                            onConsentListener.run();
                    }
                })
                .setNegativeButton(R.string.gdpr_button_disagree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ConsentInformation consentInformation = ConsentInformation.getInstance(context);
                        consentInformation.setConsentStatus(ConsentStatus.NON_PERSONALIZED);

                        if (onConsentListener != null)
                            onConsentListener.run();
                    }
                })
                .setCancelable(false)
                .show();
    }

    public static boolean isPersonalized(final Context context) {
        if (!isConsentAvailable(context)) return true;

        ConsentInformation consentInformation = ConsentInformation.getInstance(context);
        if (consentInformation.getConsentStatus() == ConsentStatus.UNKNOWN) {
            // The status is UNKNOWN in this branch, so a user in or possibly in the EEA gets
            // false, which means non-personalized, and anyone else gets true.
            if(isEuropeanUser(context)) {
                return consentInformation.getConsentStatus() == ConsentStatus.PERSONALIZED;
            } else {
                return true;
            }
        } else {
            return consentInformation.getConsentStatus() == ConsentStatus.PERSONALIZED;
        }
    }

    private static boolean isEuropeanUser(Context context) {
        ConsentInformation consentInformation = ConsentInformation.getInstance(context);
        return consentInformation.isRequestLocationInEeaOrUnknown();
    }

    public static boolean isCompleted(final Context context) {
        if (!isConsentAvailable(context)) return true;

        ConsentInformation consentInformation = ConsentInformation.getInstance(context);
        if (consentInformation.getConsentStatus() == ConsentStatus.UNKNOWN) {
            // An UNKNOWN status counts as complete only when the location is known to be outside
            // the EEA.
            return !isEuropeanUser(context);
        } else {
            return true;
        }
    }

    public static boolean showPreference(Context context) {
        if (!isConsentAvailable(context)) return false;

        ConsentInformation consentInformation = ConsentInformation.getInstance(context);
        // This is false only for an UNKNOWN status outside the EEA; for example, a user who tapped
        // agree gets true.
        return !(consentInformation.getConsentStatus() == ConsentStatus.UNKNOWN &&
                !isEuropeanUser(context));
    }

    private static boolean isConsentAvailable(Context context) {
        // Every public method checks this first, so an empty admob_pub_id string, or an API level
        // below KitKat, turns consent handling off.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
               !TextUtils.isEmpty(getAdmobPubId(context));
    }

    // Logging is disabled.
    private static void logError(String message) {

    }
}
