/*
 * Contract for a policy setting made of a name, an integer value, an integer type code and a
 * description, each with a getter and a setter.
 */
package com.beldatra.sm.client.base.policy;

public interface IPolicy
{

    public String getPolicyDesc();

    public String getPolicyName();

    public int getPolicyType();

    public int getPolicyValue();

    public void setPolicyDesc(String policyDesc);

    public void setPolicyName(String policyName);

    public void setPolicyType(int policyType);

    public void setPolicyValue(int policyValue);

}
