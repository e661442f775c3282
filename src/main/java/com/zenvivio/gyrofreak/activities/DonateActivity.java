/*
 * Runs a donation screen that sells one in-app product through Play Billing and offers a rating
 * dialog, with a trophy animation shown when either succeeds. onCreate hides the animation and
 * connects the billing client. Once connected, the product details are fetched and turned into
 * flowParams, which the donate button needs before it can start a purchase. If the store reports
 * the product as already owned, that purchase is consumed and the purchase flow is launched again,
 * so the same product can be bought more than once.
 */
package com.zenvivio.gyrofreak.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.codemybrainsout.ratingdialog.RatingDialog;
import com.zenvivio.gyrofreak.R;

import java.util.Arrays;

public class DonateActivity extends AppCompatActivity {
	/**
	 * The only SKU queried; flowParams stays null unless the store returns details for it.
	 */
	private String skuId_DONATE = "donate_product";

	private BillingClient mBillingClient;
	/**
	 * Built once the SKU query returns a non-empty list; onClickDonate ignores taps until then.
	 */
	private BillingFlowParams flowParams;
	LottieAnimationView throphyAnim;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_donate);

		throphyAnim = findViewById(R.id.lottie_win_anim);
		// Stays hidden until a purchase reports OK or a rating is chosen.
		throphyAnim.setVisibility(View.INVISIBLE);
		initBillingClient();
	}

	public void onClickDonate(View view) {
		// Product details may not have been loaded yet
		if (flowParams == null) {
			return;
		}
		mBillingClient.launchBillingFlow(DonateActivity.this, flowParams);
	}

	public void onClickRate(View view) {
		openRateThisAppDialog();
	}

	private void initBillingClient() {
		PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, purchasesList) -> {
			// An OK response shows the thanks toast and the trophy without reading purchasesList.
			if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
				Toast.makeText(getApplicationContext(), "Purchase succeed, Thanks", Toast.LENGTH_LONG).show();
				throphyAnim.setVisibility(View.VISIBLE);
			} else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {

				// Uses the first purchase's token from the callback list, or, when that list is
				// null, from the client's cached INAPP purchases; only index 0 is read, since one
				// SKU is sold.
				String purchaseToken = purchasesList != null ? purchasesList.get(0).getPurchaseToken() : mBillingClient.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList().get(0).getPurchaseToken();
				//Initiate Consume Flow Of That Purchase Token.

				ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
				// Consuming the owned purchase frees the product for another buy; on OK the
				// purchase flow is relaunched with the same flowParams.
				mBillingClient.consumeAsync(params, (consumeResult, consumedToken) -> {
						if(consumeResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
							mBillingClient.launchBillingFlow(DonateActivity.this, flowParams);
						}
				});
			}
		};

		// The billing library requires enablePendingPurchases before build().
		mBillingClient = BillingClient.newBuilder(this).setListener(purchasesUpdatedListener).enablePendingPurchases().build();
		mBillingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				// A failed setup leaves flowParams null, so donate taps do nothing.
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

					SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder()
							.setSkusList(Arrays.asList(skuId_DONATE))
							.setType(BillingClient.SkuType.INAPP)
							.build();

					mBillingClient.querySkuDetailsAsync(skuDetailsParams,
							(detailsResult, skuDetailsList) -> {
									// A null or empty result also leaves flowParams null.
									if (skuDetailsList == null || skuDetailsList.isEmpty()) {
										return;
									}
									SkuDetails skuDetails = skuDetailsList.get(0);
									flowParams = BillingFlowParams.newBuilder()
											.setSkuDetails(skuDetails)
											.build();
							});
				}
			}


			@Override
			public void onBillingServiceDisconnected() {
			}
		});
	}

	private void openRateThisAppDialog() {
		// Any selected rating shows a toast and the trophy; thanksToUser is not read.
		RatingDialog ratingDialog = new RatingDialog.Builder(this)
				.playstoreUrl("https://play.google.com/store/apps/details?id=com.example.gyrofreak")
				.onRatingChanged(new RatingDialog.Builder.RatingDialogListener() {
					@Override
					public void onRatingSelected(float rating, boolean thanksToUser) {
						Toast.makeText(getApplicationContext(), "Thanks!", Toast.LENGTH_LONG).show();
						throphyAnim.setVisibility(View.VISIBLE);

					}
				}).build();
		ratingDialog.show();
	}
}
