/*
 * A plain mutable IPolicy that stores a policy's name, integer value, type code and description
 * exactly as given. No getter or setter checks its input, so null names or out-of-range values
 * pass straight through.
 */
package com.beldatra.sm.client.base.policy;

public class DefaultPolicy implements IPolicy
{

    protected String name;

    /**
     * PolicyConstant gives 0 (NO_LIMIT) and -1 (PROHIBITED) a special meaning for this value.
     */
    protected int value;

    protected int type;

    protected String desc;

    public DefaultPolicy(String name, int value, int type, String desc)
    {
        this.name = name;
        this.value = value;
        this.type = type;
        this.desc = desc;
    }

    @Override
    public String getPolicyDesc()
    {
        return desc;
    }

    @Override
    public String getPolicyName()
    {
        return name;
    }

    @Override
    public int getPolicyType()
    {
        return type;
    }

    @Override
    public int getPolicyValue()
    {
        return value;
    }

    @Override
    public void setPolicyDesc(String desc)
    {
        this.desc = desc;

    }

    @Override
    public void setPolicyName(String name)
    {
        this.name = name;
    }

    @Override
    public void setPolicyType(int type)
    {
        this.type = type;
    }

    @Override
    public void setPolicyValue(int value)
    {
        this.value = value;
    }

}
