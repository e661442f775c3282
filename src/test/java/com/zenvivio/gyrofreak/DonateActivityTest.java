/*
 * Robolectric tests of DonateActivity's Donate and Rate buttons. Before each activity is built,
 * BillingClient.setForTesting selects how the test billing behaves. The tests then check the
 * visibility of the trophy animation view and the latest toast.
 */
package com.zenvivio.gyrofreak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import com.android.billingclient.api.BillingClient;
import com.zenvivio.gyrofreak.activities.DonateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DonateActivityTest {
    /** Taps the layout's button number index (1 Donate, 2 Rate). */
    private static void tap(DonateActivity activity, int index) {
        // Depends on the layout's shape: the content view's first child is a ViewGroup whose
        // children 1 and 2 are the buttons, so reordering that layout breaks every test here.
        ViewGroup content = activity.findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(index).performClick();
    }

    /**
     * Taps Donate and returns the trophy animation view for the visibility checks.
     */
    private View donate(DonateActivity activity) {
        tap(activity, 1);
        return activity.findViewById(R.id.lottie_win_anim);
    }

    @Test
    public void donatingUnpaidShowsNoTrophy() {
        // Not paid, so the trophy stays INVISIBLE after donating.
        BillingClient.setForTesting(false);
        DonateActivity activity = Robolectric.buildActivity(DonateActivity.class).setup().get();
        assertEquals(View.INVISIBLE, donate(activity).getVisibility());
    }

    @Test
    public void aPaidPurchaseShowsTheTrophy() {
        BillingClient.setForTesting(true);
        DonateActivity activity = Robolectric.buildActivity(DonateActivity.class).setup().get();
        assertEquals(View.VISIBLE, donate(activity).getVisibility());
        assertEquals("Purchase succeed, Thanks", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anOwnedDonationIsConsumedAndBoughtAgain() {
        // The extra argument names a product already owned; the donation is still expected to end
        // with the trophy.
        BillingClient.setForTesting(true, "donate_product");
        DonateActivity activity = Robolectric.buildActivity(DonateActivity.class).setup().get();
        assertEquals(View.VISIBLE, donate(activity).getVisibility());
    }

    @Test
    public void rateOpensTheRatingDialogAndARatingShowsTheTrophy() {
        BillingClient.setForTesting(false);
        DonateActivity activity = Robolectric.buildActivity(DonateActivity.class).setup().get();
        tap(activity, 2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((RatingBar) dialog.findViewById(R.id.dialog_rating_rating_bar)).setRating(4);
        assertEquals("Thanks!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lottie_win_anim).getVisibility());
    }
}
