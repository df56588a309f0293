package com.beldatra.external.sm.client.base.product.interfaces;

import java.util.List;
import java.util.Map;

/**
 * versionDetails is an output list that the implementation fills. The meaning of the int result is
 * left to each implementation.
 */
public interface IVersionManagerEx {

    /**
     * compare local and server version
     *
     * @param localVersion   the local version
     * @param serverVersion  the server version
     * @param versionDetails return the details version compare result
     * @return int
     */
    public abstract int compareVersion(Map<String, String> localVersion, Map<String, String> serverVersion,
            List<String> versionDetails);

}
