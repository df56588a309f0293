package com.beldatra.sm.client.base.policy.member;

import com.beldatra.sm.client.base.policy.DefaultPolicy;
import com.beldatra.sm.client.base.policy.IPolicyCheck;
import com.beldatra.sm.client.base.policy.PolicyException;

/**
 * @Description:用户的策略类
 * @ClassName:com.beldatra.sm.client.base.policy.member.UserActiveDatePolicy
 */
public class UserActiveDatePolicy extends DefaultPolicy implements IPolicyCheck {
    /**
     * 构造函数
     */
    public UserActiveDatePolicy() {
        // The default setting is 60 with type 2, as in the other user policies here. Check below
        // accepts every input, so the class only carries the setting.
        this("MaxNoLoginDays", //$NON-NLS-1$
                60,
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
    public UserActiveDatePolicy(String name, int value, int type, String desc) {
        super(name, value, type, desc);
    }

    /**
     * do nothing
     *
     * @param params
     * @throws PolicyException
     */
    @Override
    public void check(String[] params) throws PolicyException {

    }


}
