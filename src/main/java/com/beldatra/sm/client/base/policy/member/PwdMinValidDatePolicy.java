package com.beldatra.sm.client.base.policy.member;

import com.beldatra.sm.client.base.policy.DefaultPolicy;
import com.beldatra.sm.client.base.policy.IPolicyCheck;
import com.beldatra.sm.client.base.policy.PolicyException;

/**
 * @Description:密码策略类
 * @ClassName:com.beldatra.sm.client.base.policy.member.PwdMinValidDatePolicy
 */
public class PwdMinValidDatePolicy extends DefaultPolicy implements IPolicyCheck
{

    /**
     * 构造函数
     */
    public PwdMinValidDatePolicy()
    {
        // The default setting is 10 with type 1, as in the other password policies here.
        this("MinPwdValidDays", //$NON-NLS-1$
             10,
             1,
             ""); //$NON-NLS-1$
    }

    /**
     * 构造函数
     *
     * @param name  strings pane name
     * @param value stirngs pane value
     * @param type  policy domain type
     * @param desc  strings description
     */
    public PwdMinValidDatePolicy(String name, int value, int type, String desc)
    {
        // The setting is only passed to the superclass. Check below never throws, whatever the
        // input.
        super(name, value, type, desc);
    }

    /**
     * do nothing
     *
     * @param params
     * @throws PolicyException
     */
    @Override
    public void check(String[] params) throws PolicyException
    {

    }


}
