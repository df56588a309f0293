/*
 * Limits how much of the user name a new password may contain, with params[0] as the password and
 * params[1] as the user name. A value of -1 disables the check. A value of 0, or one longer than
 * the name, forbids the whole name. A positive value forbids any run of that many consecutive name
 * characters. Matching uses String.indexOf, so it is case-sensitive.
 */
package com.beldatra.sm.client.base.policy.member;

import com.beldatra.sm.client.base.auth.ResCenter;
import com.beldatra.sm.client.base.policy.DefaultPolicy;
import com.beldatra.sm.client.base.policy.IPolicyCheck;
import com.beldatra.sm.client.base.policy.PolicyException;

/**
 * @Description:密码策略类
 * @ClassName:com.beldatra.sm.client.base.policy.member.PwdUserNamePolicy
 */
public class PwdUserNamePolicy extends DefaultPolicy implements IPolicyCheck {
    /**
     * 密码、用户名称
     */
    private final int NEW_PWD = 0, USER = 1;


    /**
     * 构造函数
     */
    public PwdUserNamePolicy() {
        this("MaxSameSubstringLenWithName", -1, 1, ""); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * 构造函数
     *
     * @param name
     * @param value
     * @param type
     * @param desc
     */
    public PwdUserNamePolicy(String name, int value, int type, String desc) {
        super(name, value, type, desc);
    }

    /**
     * 密码是否包含用户名的检测
     *
     * @throws PolicyException 在违反密码策略的时候.
     */
    @Override
    public void check(String[] params) throws PolicyException {
        if (value == -1) {
            return;
        }
        if (params == null || params.length <= 1) {
            return;
        }
        int i;

        String pwd_string = params[NEW_PWD];
        String user_string = params[USER];

        // 策略值大于用户名长度且密码短于用户名时不检测
        if (value > user_string.length() && user_string.length() > pwd_string.length()) {
            // Returning here loses nothing: the whole name cannot fit in a shorter password, and
            // the substring loop would run zero times.
            return;
        }
        if (value > user_string.length() || value == 0) {
            if (pwd_string.indexOf(user_string) != -1) {
                throw new PolicyException(ResCenter.getInstance().getString("PwdCanNotContainsAllUserName")); //$NON-NLS-1$
            }
        }
        if (value > 0) {
            // Example: user "alice" with value 3 tries "ali", "lic" and "ice"; password "xlicx"
            // holds "lic" and throws.
            for (i = 0; i <= user_string.length() - value; i++) {
                String tmp = user_string.substring(i, i + value);
                if (pwd_string.indexOf(tmp) != -1) {
                    throw new PolicyException(ResCenter.getInstance().getMergeString("PwdCanNotContainsUserName", //$NON-NLS-1$
                            new String[]{value + ""}));
                }
            }
        }
    }

}
