// Stand-in for OpenIAB's Inventory: the purchases that the store knows of.
package org.onepf.oms.appstore.googleUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * The purchases owned, by sku.
 */
public class Inventory {

    private final Map<String, Purchase> mPurchases = new HashMap<String, Purchase>();

    public Inventory(Collection<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            mPurchases.put(purchase.getSku(), purchase);
        }
    }

    /** The purchase of the sku, or null when it is not owned. */
    public Purchase getPurchase(String sku) {
        return mPurchases.get(sku);
    }
}
