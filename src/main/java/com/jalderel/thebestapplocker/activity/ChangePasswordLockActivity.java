/*
 * Lets the user type a new password twice and, on OK, saves the state of a checkbox to the default
 * SharedPreferences under "App dialog disguise" and returns the trimmed password to the caller in
 * EXTRA_PASSWORD with RESULT_OK. That checkbox is gated on premium status: isPremium starts from
 * the stored IS_PREMIUM_VERSION flag and is raised, and stored, by the inventory query run at
 * startup or by a finished purchase. A non-premium user who ticks the box gets a purchase dialog
 * whose prices come from that inventory query. Each dialog button starts the billing flow, whose
 * result must reach mHelper through onActivityResult before mPurchaseFinishedListener runs.
 */
package com.jalderel.thebestapplocker.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rey.material.widget.Button;
import com.rey.material.widget.CheckBox;
import com.splunk.mint.Mint;
import com.jalderel.thebestapplocker.R;
import com.jalderel.thebestapplocker.constants.Constants;
import com.jalderel.thebestapplocker.constants.SharedPreferenceConstants;
import com.jalderel.thebestapplocker.util.IabHelper;
import com.jalderel.thebestapplocker.util.IabResult;
import com.jalderel.thebestapplocker.util.Inventory;
import com.jalderel.thebestapplocker.util.Purchase;

import java.util.ArrayList;

public class ChangePasswordLockActivity extends AppCompatActivity implements OnClickListener {

    public static final String EXTRA_PASSWORD = "extraPassword";

    private EditText etResetPasswordNewPassword, etResetPasswordReTypeNewPassword;

    private Button btnResetPasswordLockCancel, btnResetPasswordLockOk;

    private CheckBox chbResetPasswordLockForceCloseDialog;

    private SharedPreferences appPrefs;

    private boolean isPremium;

    /**
     * in app billing
     */
    private IabHelper mHelper;
    /**
     * Empty until the inventory query succeeds, so a dialog opened before then shows blank price
     * labels.
     */
    private String monthlyPrice = "", yearlyPrice = "", fullVersionPrice = "";
    /**
     * Callback for when a purchase is finished
     */
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Does nothing on a failed result; a payload mismatch only shows a toast, and only the
        // three SKUs the dialog offers grant premium.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            SharedPreferences.Editor edit = appPrefs.edit();
            if (!result.isFailure()) {
                if (!verifyDeveloperPayload(purchase)) {
                    Toast.makeText(ChangePasswordLockActivity.this, R.string.error_purchasing_verification_fail, Toast.LENGTH_LONG).show();
                } else if (purchase.getSku().equals(Constants.UPGRADE_FULL_VERSION) || purchase.getSku().equals(Constants.UPGRADE_MONTHLY) || purchase.getSku().equals(Constants.UPGRADE_YEARLY)) {
                    // Persisting the flag means later launches start as premium even before the
                    // inventory query finishes.
                    edit.putBoolean(SharedPreferenceConstants.IS_PREMIUM_VERSION, true);
                    edit.apply();
                    // Updating the field lets the checkbox listener accept a tick right away
                    // without reloading preferences.
                    isPremium = true;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");
        setContentView(R.layout.activity_reset_password_lock);

        appPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Read before setUpInAppBilling so the checkbox works from stored state while billing is
        // still being set up.
        isPremium = appPrefs.getBoolean(SharedPreferenceConstants.IS_PREMIUM_VERSION, Constants.DEFAULT_IS_PREMIUM);

        getWidgetReferences();
        bindEventHandler();
        // Must run after appPrefs is set, because its callbacks write to it.
        setUpInAppBilling();
    }

    private void getWidgetReferences() {
        etResetPasswordNewPassword = (EditText) findViewById(R.id.etResetPasswordNewPassword);

        etResetPasswordReTypeNewPassword = (EditText) findViewById(R.id.etResetPasswordReTypeNewPassword);

        btnResetPasswordLockCancel = (Button) findViewById(R.id.btnResetPasswordLockCancel);

        btnResetPasswordLockOk = (Button) findViewById(R.id.btnResetPasswordLockOk);

        chbResetPasswordLockForceCloseDialog = (CheckBox) findViewById(R.id.chbResetPasswordLockForceCloseDialog);
    }

    private void bindEventHandler() {
        btnResetPasswordLockOk.setOnClickListener(this);

        btnResetPasswordLockCancel.setOnClickListener(this);

        // Fires after the CheckBox has already toggled, so isChecked gives the new state;
        // unticking is always allowed.
        chbResetPasswordLockForceCloseDialog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (chbResetPasswordLockForceCloseDialog.isChecked()) {
                    if (isPremium)
                        chbResetPasswordLockForceCloseDialog.setChecked(true);
                    else {
                        // Reverts the tick before offering the purchase, so a non-premium user
                        // never leaves the box checked.
                        chbResetPasswordLockForceCloseDialog.setChecked(false);
                        openIAPDialog();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnResetPasswordLockCancel:
                finish();
                break;

            case R.id.btnResetPasswordLockOk:
                // The empty check uses the trimmed text, so a password of only spaces is rejected.
                if (etResetPasswordNewPassword.getText().toString().trim().length() != 0) {
                    // The match compares the untrimmed text, while the returned value is trimmed;
                    // "abc " typed in both fields matches and is returned as "abc".
                    if (etResetPasswordNewPassword.getText().toString().equals(etResetPasswordReTypeNewPassword.getText().toString())) {
                        SharedPreferences.Editor edit = appPrefs.edit();
                        if (chbResetPasswordLockForceCloseDialog.isChecked()) {
                            // The stored flag always mirrors the checkbox, which can only be
                            // checked when isPremium was true at the time it was ticked.
                            edit.putBoolean("App dialog disguise", true);
                        } else {
                            edit.putBoolean("App dialog disguise", false);
                        }
                        edit.apply();
                        setResult(RESULT_OK, new Intent().putExtra(EXTRA_PASSWORD, etResetPasswordNewPassword.getText().toString().trim()));
                        finish();
                    } else {
                        Toast.makeText(this, R.string.password_not_match, Toast.LENGTH_SHORT).show();
                        // Only the retype field is cleared, so the user keeps the first entry and
                        // types the confirmation again.
                        etResetPasswordReTypeNewPassword.setText("");
                    }
                } else {
                    Toast.makeText(this, R.string.password_empty, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d("MainActivity", "onActivityResult handled by IABUtil.");
        }
    }

    /**
     * init in app billing
     */
    private void setUpInAppBilling() {
        final ArrayList<String> skuList = new ArrayList<String>();

        skuList.add(Constants.UPGRADE_FULL_VERSION);
        // The old full-version SKU is queried so that earlier buyers of it are still recognised as
        // premium, even though the dialog no longer sells it.
        skuList.add(Constants.UPGRADE_FULL_VERSION_OLD);
        skuList.add(Constants.UPGRADE_YEARLY);
        skuList.add(Constants.UPGRADE_MONTHLY);

        mHelper = new IabHelper(ChangePasswordLockActivity.this, Constants.BASE_64_ENCODE_PUBLIC_KEY);

        try {
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    if (result.isSuccess()) {
                        // Passing true asks for item details as well as owned purchases; the price
                        // lookups below depend on those details.
                        mHelper.queryInventoryAsync(true, skuList, new IabHelper.QueryInventoryFinishedListener() {
                            public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                                // Skips the work if the helper has been cleared by the time this
                                // asynchronous callback runs.
                                if (mHelper == null) return;

                                if (!result.isFailure()) {
                                    SharedPreferences.Editor edit = appPrefs.edit();

                                    // Owning any one of the four queried SKUs is enough to mark
                                    // the user premium.
                                    if (inv.hasPurchase(Constants.UPGRADE_FULL_VERSION) || inv.hasPurchase(Constants.UPGRADE_FULL_VERSION_OLD) || inv.hasPurchase(Constants.UPGRADE_YEARLY) || inv.hasPurchase(Constants.UPGRADE_MONTHLY)) {
                                        edit.putBoolean(SharedPreferenceConstants.IS_PREMIUM_VERSION, true);
                                        edit.apply();
                                        isPremium = true;
                                    }

                                    // Filled on every successful query, whether or not the user is
                                    // already premium.
                                    monthlyPrice = inv.getSkuDetails(Constants.UPGRADE_MONTHLY).getPrice();

                                    yearlyPrice = inv.getSkuDetails(Constants.UPGRADE_YEARLY).getPrice();

                                    fullVersionPrice = inv.getSkuDetails(Constants.UPGRADE_FULL_VERSION).getPrice();
                                }
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Show IAP dialog
     */
    private void openIAPDialog() {
        // A new dialog is built on every call, so each open shows the prices as they stand at that
        // moment.
        Dialog d = new Dialog(ChangePasswordLockActivity.this);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.dailog_inapp_purchase);

        android.widget.Button btnSubscribeMonthly = (android.widget.Button) d.findViewById(R.id.btnMonthlySubscribe), btnSubscribeYearly = (android.widget.Button) d
                .findViewById(R.id.btnYearlySubscribe), btnPurchaseFullVersion = (android.widget.Button) d
                .findViewById(R.id.btnFullVersionPurchase);

        ((TextView) d.findViewById(R.id.tvIapDialogMonthSubscriptionPrice)).setText(monthlyPrice);
        ((TextView) d.findViewById(R.id.tvIapDialogYearSubscriptionPrice)).setText(yearlyPrice);
        ((TextView) d.findViewById(R.id.tvIapDialogFullVersionPrice)).setText(fullVersionPrice);

        // One listener serves all three buttons and chooses the SKU by view id.
        OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btnMonthlySubscribe:
                        onMonthlySubscription();
                        break;

                    case R.id.btnYearlySubscribe:
                        onYearlySubscription();
                        break;

                    case R.id.btnFullVersionPurchase:
                        onFullVersionSubscription();
                        break;
                }
            }
        };

        btnPurchaseFullVersion.setOnClickListener(listener);
        btnSubscribeMonthly.setOnClickListener(listener);
        btnSubscribeYearly.setOnClickListener(listener);

        d.show();
    }

    /**
     * Start the purchase of the monthly subscription
     */
    private void onMonthlySubscription() {
        loadInAppItem(Constants.UPGRADE_MONTHLY);
    }

    /**
     * Start the purchase of the yearly subscription
     */
    private void onYearlySubscription() {
        loadInAppItem(Constants.UPGRADE_YEARLY);
    }

    /**
     * Start the purchase of the full version
     */
    private void onFullVersionSubscription() {
        loadInAppItem(Constants.UPGRADE_FULL_VERSION);
    }

    /**
     * Call in-app item for purchase
     *
     * @param version SKU code of the item to purchase
     */
    private void loadInAppItem(String version) {
        try {
            // 10001 is the request code the helper expects to see again in onActivityResult; the
            // same payload is checked later by verifyDeveloperPayload.
            mHelper.launchPurchaseFlow(ChangePasswordLockActivity.this, version, 10001, mPurchaseFinishedListener, Constants.PAYLOAD);
        } catch (IllegalStateException e) {
            // If the helper refuses to launch, the exception is only printed and no purchase
            // starts.
            e.printStackTrace();
        }
    }

    /**
     * Verifies the developer payload of a purchase.
     */
    private boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();

        // A purchase counts as verified only when its payload equals the constant sent with
        // launchPurchaseFlow.
        return payload.equals(Constants.PAYLOAD);
    }
}
