package com.beldatra.sm.client.base.product.interfaces;

import com.beldatra.iview.commstyle.commini.DescContainer;

/**
 * Product hook that validates a command area description container.
 */
public interface ICheckCommandAreaDesc
{
    /**
     * Check command area desc
     * 
     * @param container
     * @return if success return true;else return false
     */
    public boolean check(DescContainer container);
}
