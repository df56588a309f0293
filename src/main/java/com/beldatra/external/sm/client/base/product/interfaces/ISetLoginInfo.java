package com.beldatra.external.sm.client.base.product.interfaces;

/**
 * set login info interface
 */
public interface ISetLoginInfo {

    /**
     * Set login info
     * @param userName  the user name
     * @param password  the user password
     */
    public void setLoginInfo(String userName, char[] password);

}
