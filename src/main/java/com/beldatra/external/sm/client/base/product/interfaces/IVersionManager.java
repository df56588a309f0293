package com.beldatra.external.sm.client.base.product.interfaces;

import java.util.ArrayList;

/**
 * version manager
 */
public interface IVersionManager {

    /**
     * compare version
     * @param productID      the product ID
     * @param serverVersion  the server version
     * @return int
     */
    public int compareVersion(String productID, ArrayList serverVersion);

}
