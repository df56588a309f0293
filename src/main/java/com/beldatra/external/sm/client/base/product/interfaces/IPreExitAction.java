package com.beldatra.external.sm.client.base.product.interfaces;

/**
 * pre exit action
 */
public interface IPreExitAction {

    /**
     * Do something before exit
     *
     * @return boolean
     */
    public boolean doPreExitAction();

}
