package com.beldatra.sm.client.base.policy.member;

import com.beldatra.sm.client.base.policy.DefaultPolicy;
import com.beldatra.sm.client.base.policy.IPolicyCheck;
import com.beldatra.sm.client.base.policy.PolicyException;

/**
 * @Description:用户策略
 * @ClassName:com.beldatra.sm.client.base.policy.member.UserGlobalAutoLockPolicy
 */
public class UserGlobalAutoLockPolicy extends DefaultPolicy implements IPolicyCheck {
    /**
     * 构造函数
     */
    public UserGlobalAutoLockPolicy() {
        // The default setting is -1 with type 2. Check below accepts every input, so the class
        // only carries the setting.
        this("AutoLockMins", -1, 2, ""); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * 构造函数
     *
     * @param name
     * @param value
     * @param type
     * @param desc
     */
    public UserGlobalAutoLockPolicy(String name, int value, int type, String desc) {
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
