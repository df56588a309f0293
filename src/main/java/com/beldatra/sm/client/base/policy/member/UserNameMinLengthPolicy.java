package com.beldatra.sm.client.base.policy.member;

import com.beldatra.sm.client.base.auth.ResCenter;
import com.beldatra.sm.client.base.policy.DefaultPolicy;
import com.beldatra.sm.client.base.policy.IPolicyCheck;
import com.beldatra.sm.client.base.policy.PolicyException;

/**
 * @Description:用户策略类
 * @ClassName:com.beldatra.sm.client.base.policy.member.UserNameMinLengthPolicy
 */
public class UserNameMinLengthPolicy extends DefaultPolicy implements IPolicyCheck {
    /**
     * Index 0 of params is the text whose length is checked as the user name.
     */
    private final int NEW_PWD = 0;

    /**
     * 构造函数
     */
    public UserNameMinLengthPolicy() {
        this("MinUserLength", //$NON-NLS-1$
                6,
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
    public UserNameMinLengthPolicy(String name, int value, int type, String desc) {
        super(name, value, type, desc);
    }

    @Override
    public void check(String[] params) throws PolicyException {

        // Null or empty input passes. A value of 0 or less can never fail, since a length is never
        // negative.
        if (params == null || params.length <= 0) {
            return;
        }
        String u_text = params[NEW_PWD];
        // Example: with the default 6, "admin" has 5 characters and is rejected.
        if (u_text.length() < value) {
            throw new PolicyException(ResCenter.getInstance().getMergeString("shortusernametxt", //$NON-NLS-1$
                    new String[]{value + ""})); //$NON-NLS-1$
        }
    }

}
