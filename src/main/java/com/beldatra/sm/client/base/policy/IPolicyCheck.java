/*
 * Checks an array of password strings and signals a violation by throwing PolicyException.
 */
package com.beldatra.sm.client.base.policy;

public interface IPolicyCheck
{
    public void check(String[] pwd) throws PolicyException;
}
