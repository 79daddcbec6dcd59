// Stand-in for OpenIAB's OpenIabHelper: a store that answers unpaid (no purchase, every purchase flow fails).
package org.onepf.oms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.Purchase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The billing helper. Setup succeeds; inventories hold no purchase; the purchase flow fails with
 * "billing unavailable". Only a test's call to recordPurchaseForTest makes a sku owned.
 * Listeners are called directly, before the call returns.
 */
public class OpenIabHelper {

    public static final String NAME_GOOGLE = "com.google.play";
    public static final String NAME_AMAZON = "com.amazon.apps";
    public static final String NAME_SAMSUNG = "com.samsung.apps";

    public static final int SETUP_RESULT_NOT_STARTED = -1;
    public static final int SETUP_RESULT_SUCCESSFUL = 0;
    public static final int SETUP_DISPOSED = 3;

    private static final Map<String, Purchase> sOwned = new LinkedHashMap<String, Purchase>();

    private int mSetupState = SETUP_RESULT_NOT_STARTED;

    /**
     * The context and options are ignored, so no store is searched for and no purchase is
     * verified, while OpenIAB uses the options' store search strategy and verify mode for these.
     */
    public OpenIabHelper(Context context, Options options) {
    }

    /**
     * Sets up the helper; always succeeds.
     */
    public void startSetup(IabHelper.OnIabSetupFinishedListener listener) {
        if (mSetupState == SETUP_DISPOSED) {
            throw new IllegalStateException("OpenIabHelper was disposed");
        }
        mSetupState = SETUP_RESULT_SUCCESSFUL;
        listener.onIabSetupFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public boolean setupSuccessful() {
        return mSetupState == SETUP_RESULT_SUCCESSFUL;
    }

    public int getSetupState() {
        return mSetupState;
    }

    /**
     * Gives the inventory: empty, unless a test recorded a purchase. Fails before setup.
     */
    public void queryInventoryAsync(IabHelper.QueryInventoryFinishedListener listener) {
        if (!setupSuccessful()) {
            listener.onQueryInventoryFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_ERROR,
                    "Billing helper is not set up."), null);
            return;
        }
        Inventory inventory;
        synchronized (OpenIabHelper.class) {
            inventory = new Inventory(new ArrayList<Purchase>(sOwned.values()));
        }
        listener.onQueryInventoryFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
    }

    /**
     * The purchase flow of the stand-in store: it never starts an activity and always fails.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   IabHelper.OnIabPurchaseFinishedListener listener) {
        IabResult result;
        synchronized (OpenIabHelper.class) {
            if (sOwned.containsKey(sku)) {
                result = new IabResult(IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Item already owned: " + sku);
            } else {
                result = new IabResult(IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                        "Billing is not available in this build.");
            }
        }
        listener.onIabPurchaseFinished(result, null);
    }

    /**
     * The stand-in starts no purchase activity, so no result is its own: always false.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** Test hook: makes later inventories hold a purchase of the sku. */
    public static synchronized void recordPurchaseForTest(String sku) {
        sOwned.put(sku, new Purchase(sku));
    }

    /** Test hook: forgets the purchases recorded by tests. */
    public static synchronized void resetForTest() {
        sOwned.clear();
    }

    /**
     * Options of the helper.
     */
    public static class Options {
        private final int mStoreSearchStrategy;
        private final int mVerifyMode;

        private Options(int storeSearchStrategy, int verifyMode) {
            mStoreSearchStrategy = storeSearchStrategy;
            mVerifyMode = verifyMode;
        }

        /**
         * Builds options.
         */
        public static final class Builder {
            private int mStoreSearchStrategy;
            private int mVerifyMode;

            public Builder setStoreSearchStrategy(int storeSearchStrategy) {
                mStoreSearchStrategy = storeSearchStrategy;
                return this;
            }

            public Builder setVerifyMode(int verifyMode) {
                mVerifyMode = verifyMode;
                return this;
            }

            public Options build() {
                return new Options(mStoreSearchStrategy, mVerifyMode);
            }
        }
    }
}
