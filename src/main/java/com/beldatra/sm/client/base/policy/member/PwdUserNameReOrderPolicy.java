/*
 * Rejects a new password that equals the user name spelled backwards, but only when the inherited
 * value is 0. The default constructor sets -1, so a default instance does nothing. check reads the
 * password from params[0] and the name from params[1].
 */
package com.beldatra.sm.client.base.policy.member;

import com.beldatra.sm.client.base.auth.ResCenter;
import com.beldatra.sm.client.base.policy.DefaultPolicy;
import com.beldatra.sm.client.base.policy.IPolicyCheck;
import com.beldatra.sm.client.base.policy.PolicyException;

/**
 * @Description:密码策略类
 * @ClassName:com.beldatra.sm.client.base.policy.member.PwdUserNameReOrderPolicy
 */
public class PwdUserNameReOrderPolicy extends DefaultPolicy implements IPolicyCheck {
    /**
     * 密码、用户名称
     */
    private final int NEW_PWD = 0, USER = 1;

    /**
     * 构造函数
     */
    public PwdUserNameReOrderPolicy() {
        this("EnPwdRevUName", //$NON-NLS-1$
                -1,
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
    public PwdUserNameReOrderPolicy(String name, int value, int type, String desc) {
        super(name, value, type, desc);
    }

    /**
     * 密码和用户称不能为顺序相反检测
     *
     * @param params
     * @throws PolicyException
     */
    @Override
    public void check(String[] params) throws PolicyException {
        if (value != 0) {
            return;
        }
        // Both the password and the user name are needed, so fewer than two entries pass.
        if (params == null || params.length <= 1) {
            return;
        }
        String pwd_string = params[NEW_PWD];
        String user_string = params[USER];

        StringBuffer buffer = new StringBuffer(user_string);
        buffer = buffer.reverse();
        // The match is exact and case-sensitive: user "admin" rejects "nimda" but not "Nimda" or
        // "nimda1".
        if (pwd_string.equals(buffer.toString())) {
            throw new PolicyException(ResCenter.getInstance().getString("PwdRevUName"));

        }
    }


}
