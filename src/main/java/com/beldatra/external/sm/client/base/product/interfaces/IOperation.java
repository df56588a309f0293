package com.beldatra.external.sm.client.base.product.interfaces;

import com.beldatra.external.sm.client.base.common.model.UserInfo;

/**
 * operation interface
 */
public interface IOperation {

    /**
     * Do the check before operate
     *
     * @param operationID the operation ID
     * @param user        the user operated
     * @return boolean
     */
    public boolean doPreviousOperation(int operationID, UserInfo user, byte[] imtInfo);

    /**
     * Do the check after operate
     *
     * @param operationID the operation ID
     * @param user        the user operated
     * @return boolean
     */
    public boolean doPostOperation(int operationID, UserInfo user, byte[] imtInfo);

}
