// Stand-in for OpenIAB's Purchase: an owned sku.
package org.onepf.oms.appstore.googleUtils;

/**
 * A purchase of one sku.
 */
public class Purchase {

    private final String mSku;

    /**
     * Only the sku is kept, whereas OpenIAB's Purchase reads it and its other fields from the
     * store's purchase JSON.
     */
    public Purchase(String sku) {
        mSku = sku;
    }

    public String getSku() {
        return mSku;
    }

    @Override
    public String toString() {
        return "Purchase{" + mSku + "}";
    }
}
