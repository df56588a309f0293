/*
 * Applies the special-character rule to a new password, using the value inherited from
 * DefaultPolicy. A value of 0 disables it, -1 bans every listed symbol, and any other value is the
 * least count allowed. check reads params[0] and counts its characters found in SPECIALCHARACTER
 * through PolicyUtil. When the rule fails it throws PolicyException carrying a ResCenter message.
 */
package com.beldatra.sm.client.base.policy.member;

import com.beldatra.sm.client.base.auth.ResCenter;
import com.beldatra.sm.client.base.policy.DefaultPolicy;
import com.beldatra.sm.client.base.policy.IPolicyCheck;
import com.beldatra.sm.client.base.policy.PolicyException;

/**
 * @Description:密码策略类
 * @ClassName:com.beldatra.sm.client.base.policy.member.PwdMinSpecialCharPolicy
 */
public class PwdMinSpecialCharPolicy extends DefaultPolicy implements IPolicyCheck {
    /**
     * 新的密码
     */
    private final int NEW_PWD = 0;

    /**
     * The set ends with a space, so spaces in a password count as special characters; letters and
     * digits are not in it.
     */
    private static final String SPECIALCHARACTER = "~!@#$%^&*()_+-={}|[]\\:\";'<>?,./` "; //$NON-NLS-1$

    /**
     * 构造函数
     */
    public PwdMinSpecialCharPolicy() {
        this("MinSpecCharNum", //$NON-NLS-1$
                1,
                1,
                ""); //$NON-NLS-1$
    }

    /**
     * 构造函数
     *
     * @param name
     * @param value
     * @param type
     * @param desc
     */
    public PwdMinSpecialCharPolicy(String name, int value, int type, String desc) {
        super(name, value, type, desc);
    }

    /**
     * 检测密码中特殊字符的个数
     *
     * @throws PolicyException 如果策略值为-1而密码中包含特殊字符, 或特殊字符个数少于策略值
     */
    @Override
    public void check(String[] params) throws PolicyException {
        if (value == 0) {
            return;
        }
        if (params == null || params.length <= 0) {
            return;
        }


        String pwd_string = params[NEW_PWD];
        int v = PolicyUtil.getMatchCharCounter(pwd_string, SPECIALCHARACTER);
        if (value == -1) {
            if (v > 0) {
                throw new PolicyException(ResCenter.getInstance().getString("pwdcannotcontainspecial")); //$NON-NLS-1$
            }
        } else {
            if (v < value) {
                // Example: value 2 with "pa$s" gives v = 1, so the check throws with "2" merged
                // into the message.
                throw new PolicyException(ResCenter.getInstance().getMergeString("PwdSpacialCharsCheck", //$NON-NLS-1$
                        new String[]{value + ""})); //$NON-NLS-1$
            }
        }
    }
}
