/*
 * Declares a single password check over a byte array, returning a boolean.
 */
package com.beldatra.sm.client.base.product.interfaces;

public interface ILogin
{
    public boolean checkPassword( byte[] data );
}
