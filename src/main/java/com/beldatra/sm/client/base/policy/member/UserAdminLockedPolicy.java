package com.beldatra.sm.client.base.policy.member;

import com.beldatra.sm.client.base.policy.DefaultPolicy;
import com.beldatra.sm.client.base.policy.IPolicyCheck;
import com.beldatra.sm.client.base.policy.PolicyException;

/**
 * @Description:用户策略类
 * @ClassName:com.beldatra.sm.client.base.policy.member.UserAdminLockedPolicy
 */
public class UserAdminLockedPolicy extends DefaultPolicy implements IPolicyCheck {
    public UserAdminLockedPolicy() {
        // The default setting is -1 with type 2. Check below never throws, so the class only
        // carries the setting.
        this("SuperUserNotAllowLocked",//$NON-NLS-1$
                -1,
                2,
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
    public UserAdminLockedPolicy(String name, int value, int type, String desc) {
        super(name, value, type, desc);
    }

    @Override
    public void check(String[] params) throws PolicyException {

    }

}
