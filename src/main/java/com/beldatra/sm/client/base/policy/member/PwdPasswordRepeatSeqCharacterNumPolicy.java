/*
 * Registers the PasswordRepeatSeqCharacterNum policy with value 1 and type 1. Its check accepts
 * any params without reading them, so it never throws.
 */
package com.beldatra.sm.client.base.policy.member;

import com.beldatra.sm.client.base.policy.DefaultPolicy;
import com.beldatra.sm.client.base.policy.IPolicyCheck;
import com.beldatra.sm.client.base.policy.PolicyException;

/**
 * @Description:密码策略类
 * @ClassName:com.beldatra.sm.client.base.policy.member.PwdPasswordRepeatSeqCharacterNumPolicy
 */
public class PwdPasswordRepeatSeqCharacterNumPolicy extends DefaultPolicy implements IPolicyCheck {
    /**
     * 构造函数
     */
    public PwdPasswordRepeatSeqCharacterNumPolicy() {
        // Only this no-argument constructor exists, so these defaults are fixed here.
        super("PasswordRepeatSeqCharacterNum", 1, 1, ""); //$NON-NLS-1$
    }

    /**
     * do nothing
     */
    @Override
    public void check(String[] params) throws PolicyException {

    }
}
