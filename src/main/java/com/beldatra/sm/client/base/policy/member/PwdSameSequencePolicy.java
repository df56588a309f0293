/*
 * Rejects a new password that holds the same character four times in a row, but only when the
 * inherited policy value is exactly 0. check walks params[0] once, counting adjacent equal pairs
 * and resetting the count on any change. It throws PolicyException with a ResCenter message when
 * the run reaches four.
 */
package com.beldatra.sm.client.base.policy.member;

import com.beldatra.sm.client.base.auth.ResCenter;
import com.beldatra.sm.client.base.policy.DefaultPolicy;
import com.beldatra.sm.client.base.policy.IPolicyCheck;
import com.beldatra.sm.client.base.policy.PolicyException;

/**
 * @Description:密码策略类
 * @ClassName:com.beldatra.sm.client.base.policy.member.PwdSameSequencePolicy
 */
public class PwdSameSequencePolicy extends DefaultPolicy implements IPolicyCheck {

    /**
     * 新密码
     */
    private final int NEW_PWD = 0;

    /**
     * 构造函数
     */
    public PwdSameSequencePolicy() {
        // The value is -1. With this default, check below returns at once.
        this("PwdSameSequence", -1, 1, ""); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * 构造函数
     *
     * @param name
     * @param value
     * @param type
     * @param desc
     */
    public PwdSameSequencePolicy(String name, int value, int type, String desc) {
        super(name, value, type, desc);
    }


    /**
     * 相同字母四次报错的检测
     *
     * @throws PolicyException
     */
    @Override
    public void check(String[] params) throws PolicyException {
        int maxSequenece = 4;
        // Any value other than 0 turns the check off.
        if (value != 0) {
            return;
        }
        if (params == null || params.length <= 0) {
            return;
        }
        char[] imtInfo = params[NEW_PWD].toCharArray();
        int count = 0;
        for (int i = 1; i < imtInfo.length; i++) {
            if (imtInfo[i - 1] - imtInfo[i] == 0) {
                count++;
                // Three equal pairs mean four equal characters, so "aaaa" throws at i = 3 while
                // "aaab" stops at count 2. The comparison is exact, so "aA" is not a pair.
                if (count == maxSequenece - 1) {
                    throw new PolicyException(
                            ResCenter.getInstance().getString("PwdCanNotContainsSequenceStr")); //$NON-NLS-1$
                }
            } else {
                count = 0;
            }
        }

    }


}
