/*
 * Checks the digit count of a new password against the policy value inherited from DefaultPolicy.
 * A value of 0 switches the check off, -1 forbids digits, and any other value sets a minimum.
 * check takes the password from params[0] and counts its characters from the ASCII digit set with
 * PolicyUtil. On failure it throws PolicyException with a ResCenter message.
 */
package com.beldatra.sm.client.base.policy.member;

import com.beldatra.sm.client.base.auth.ResCenter;
import com.beldatra.sm.client.base.policy.DefaultPolicy;
import com.beldatra.sm.client.base.policy.IPolicyCheck;
import com.beldatra.sm.client.base.policy.PolicyException;

/**
 * @Description:密码策略类
 * @ClassName:com.beldatra.sm.client.base.policy.member.PwdMinNumberPolicy
 */
public class PwdMinNumberPolicy extends DefaultPolicy implements IPolicyCheck {

    /**
     * 一个密码
     */
    private final int NEW_PWD = 0;


    private static final String NUMBERCHARACTER = "0123456789"; //$NON-NLS-1$

    /**
     * 构造函数
     */
    public PwdMinNumberPolicy() {
        this("MinNumberNum",//$NON-NLS-1$
                1,
                1, ""); //$NON-NLS-1$

    }

    /**
     * 构造函数
     *
     * @param name
     * @param value
     * @param type
     * @param desc
     */
    public PwdMinNumberPolicy(String name, int value, int type, String desc) {
        super(name, value, type, desc);
    }

    /**
     * 检测密码中数字的个数
     *
     * @throws PolicyException 如果策略值为-1而密码中包含数字, 或数字个数少于策略值
     */
    @Override
    public void check(String[] params) throws PolicyException {
        // A disabled policy returns here, before params are even read.
        if (value == 0) {
            return;
        }
        // Null or empty params pass rather than fail.
        if (params == null || params.length <= 0) {
            return;
        }


        String pwd_string = params[NEW_PWD];
        int v = PolicyUtil.getMatchCharCounter(pwd_string, NUMBERCHARACTER);
        if (value == -1) {
            if (v > 0) {
                throw new PolicyException(ResCenter.getInstance().getString("pwdcannotcontainnumber")); //$NON-NLS-1$
            }
        } else {
            // Example: value 2 and password "ab1c" give v = 1, so the check throws with "2" merged
            // into the message.
            if (v < value) {
                throw new PolicyException(ResCenter.getInstance().getMergeString("PwdMinNumbersCheck", //$NON-NLS-1$
                        new String[]{value + ""})); //$NON-NLS-1$
            }
        }
    }


}
