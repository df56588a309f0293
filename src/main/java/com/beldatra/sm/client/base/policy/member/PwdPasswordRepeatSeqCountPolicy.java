/*
 * Registers the PasswordRepeatSeqCount policy with value 2 and type 1. Its check body is empty, so
 * no params are inspected and no PolicyException is raised.
 */
package com.beldatra.sm.client.base.policy.member;

import com.beldatra.sm.client.base.policy.DefaultPolicy;
import com.beldatra.sm.client.base.policy.IPolicyCheck;
import com.beldatra.sm.client.base.policy.PolicyException;

/**
 * @Description:密码策略类
 * @ClassName:com.beldatra.sm.client.base.policy.member.PwdPasswordRepeatSeqCountPolicy
 */
public class PwdPasswordRepeatSeqCountPolicy extends DefaultPolicy implements IPolicyCheck {
    /**
     * 构造函数
     */
    public PwdPasswordRepeatSeqCountPolicy() {
        // There is no constructor taking name, value, type or description, so these defaults are
        // fixed here.
        super("PasswordRepeatSeqCount", 2, 1, ""); //$NON-NLS-1$
    }

    /**
     * do nothing
     */
    @Override
    public void check(String[] params) throws PolicyException {

    }
}
