package com.beldatra.sm.client.base.policy.member;

import com.beldatra.sm.client.base.policy.DefaultPolicy;
import com.beldatra.sm.client.base.policy.IPolicyCheck;
import com.beldatra.sm.client.base.policy.PolicyException;

/**
 * @Description:用户策略类
 * @ClassName:com.beldatra.sm.client.base.policy.member.UserLoginAttemptPolicy
 */
public class UserLoginAttemptPolicy extends DefaultPolicy implements IPolicyCheck {
    /**
     * 构造函数
     */
    public UserLoginAttemptPolicy() {
        // The default setting is 3 with type 2. Check below accepts every input, so the class only
        // carries the setting.
        this("MaxLoginRetryNum", 3, 2, ""); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * 构造函数
     *
     * @param name
     * @param value
     * @param type
     * @param desc
     */
    public UserLoginAttemptPolicy(String name, int value, int type, String desc) {
        super(name, value, type, desc);
    }

    /**
     * do nothing
     *
     * @param params
     */
    @Override
    public void check(String[] params) throws PolicyException {

    }


}
