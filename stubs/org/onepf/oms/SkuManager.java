// Stand-in for OpenIAB's SkuManager: maps the app's skus to each store's skus.
package org.onepf.oms;

import java.util.HashMap;
import java.util.Map;

/**
 * The store-specific sku of each of the app's skus.
 */
public final class SkuManager {

    private static final SkuManager sInstance = new SkuManager();

    private final Map<String, Map<String, String>> mStoreSkus = new HashMap<String, Map<String, String>>();

    private SkuManager() {
    }

    public static SkuManager getInstance() {
        return sInstance;
    }

    /**
     * Maps the app's sku to the store's sku (mapping it again replaces the earlier mapping).
     */
    public synchronized SkuManager mapSku(String sku, String storeName, String storeSku) {
        Map<String, String> skus = mStoreSkus.get(storeName);
        if (skus == null) {
            skus = new HashMap<String, String>();
            mStoreSkus.put(storeName, skus);
        }
        skus.put(sku, storeSku);
        return this;
    }
}
