/*
 * Robolectric tests for the GDPR consent flow. Each test builds a context whose resources give a
 * chosen publisher id, calls GDPR.checkGDPR, and may click the dialog's button. It then checks the
 * ConsentStatus stored in the app's preferences and what GDPR's query methods report. The tests
 * share state through the consent object, which reads the same preferences, and through the
 * consents counter.
 */
package com.pritavik.lib.gdpr;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.Looper;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GDPRTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ConsentInformation consent = ConsentInformation.getInstance(app);
    /**
     * An id matching pub- followed by digits lets the consent update succeed;
     * skipsAllWithoutPublisherId swaps in the bare app instead.
     */
    private Context context = withPublisherId("pub-1234567890");
    private int consents;

    // Stands in for the app's own admob_pub_id; other strings come from the library.
    private Context withPublisherId(final String publisherId) {
        Resources base = app.getResources();
        // Built from the base assets, metrics and configuration, so every other string id resolves
        // exactly as before.
        final Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(),
                base.getConfiguration()) {
            @Override
            public String getString(int id) {
                return id == R.string.admob_pub_id ? publisherId : super.getString(id);
            }
        };
        return new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return resources;
            }
        };
    }

    private void answer(int button) {
        // The listener is set before the click so that this click is counted; JUnit makes a new
        // instance per test, so the count starts at 0 and 1 means exactly one call.
        GDPR.onConsentListener = () -> consents++;
        getLatestAlertDialog().getButton(button).performClick();
        // Runs work posted to the main looper, so the answer is stored before anything is
        // asserted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, consents);
    }

    private void assertAnswers(boolean completed, boolean personalized, boolean preference) {
        assertEquals(completed, GDPR.isCompleted(context));
        assertEquals(personalized, GDPR.isPersonalized(context));
        assertEquals(preference, GDPR.showPreference(context));
    }

    @Test
    public void asksAtStartAndStoresAgreement() {
        GDPR.checkGDPR(context, false);
        assertEquals(app.getString(R.string.gdpr_title),
                shadowOf(getLatestAlertDialog()).getTitle().toString());
        answer(BUTTON_POSITIVE);
        assertEquals(ConsentStatus.PERSONALIZED, consent.getConsentStatus());
    }

    @Test
    public void reopensOnlyWhenForcedOnceAnswered() {
        // With an answer already stored, the unforced check shows no dialog.
        consent.setConsentStatus(ConsentStatus.PERSONALIZED);
        GDPR.checkGDPR(context, false);
        assertNull(getLatestAlertDialog());
        GDPR.checkGDPR(context, true);
        answer(BUTTON_NEGATIVE);
        assertEquals(ConsentStatus.NON_PERSONALIZED, consent.getConsentStatus());
        assertAnswers(true, false, true);
    }

    @Test
    public void unansweredDependsOnLocation() {
        // With nothing stored and the location unknown, the flow is incomplete and preferences
        // show; outside the EEA, the user counts as answered and personalized.
        assertAnswers(false, false, true);
        consent.setRequestLocationInEeaOrUnknown(false);
        assertAnswers(true, true, false);
    }

    @Test
    public void skipsAllWithoutPublisherId() {
        context = app;
        GDPR.checkGDPR(context, true);
        assertNull(getLatestAlertDialog());
        assertAnswers(true, true, false);
    }

    @Test
    public void failedUpdateNeitherAsksNorStores() {
        // "unknown" fails the pub-digits form, so the update fails and the status stays UNKNOWN.
        context = withPublisherId("unknown");
        GDPR.checkGDPR(context, true);
        assertNull(getLatestAlertDialog());
        assertEquals(ConsentStatus.UNKNOWN, consent.getConsentStatus());
    }
}
