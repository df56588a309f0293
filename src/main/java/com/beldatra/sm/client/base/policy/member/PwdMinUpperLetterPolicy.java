/*
 * Enforces the uppercase-letter rule on a new password through the value inherited from
 * DefaultPolicy. A value of 0 turns it off, -1 forbids capitals, and any other value is the
 * minimum count. check reads params[0] and counts its characters that appear in UPPERCHARACTER via
 * PolicyUtil. It throws PolicyException with a ResCenter message when the rule is broken.
 */
package com.beldatra.sm.client.base.policy.member;

import com.beldatra.sm.client.base.auth.ResCenter;
import com.beldatra.sm.client.base.policy.DefaultPolicy;
import com.beldatra.sm.client.base.policy.IPolicyCheck;
import com.beldatra.sm.client.base.policy.PolicyException;

/**
 * @Description:密码策略类
 * @ClassName:com.beldatra.sm.client.base.policy.member.PwdMinUpperLetterPolicy
 */
public class PwdMinUpperLetterPolicy extends DefaultPolicy implements IPolicyCheck {


    private static final int NEW_PWD = 0;

    /**
     * Only the 26 ASCII capitals are listed, so lowercase and accented capitals add nothing to the
     * count.
     */
    private static String UPPERCHARACTER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ"; //$NON-NLS-1$

    /**
     * Default constructor
     */
    public PwdMinUpperLetterPolicy() {
        this("MinUppercaseNum", //$NON-NLS-1$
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
    public PwdMinUpperLetterPolicy(String name, int value, int type, String desc) {
        super(name, value, type, desc);
    }

    /**
     * 检测密码
     *
     * @throws PolicyException 在违反密码策略的时候.
     */
    @Override
    public void check(String[] params) throws PolicyException {
        if (value == 0) {
            return;
        }
        // Null or empty params skip the check, as in the other count policies.
        if (params == null || params.length <= 0) {
            return;
        }

        String pwd_string = params[NEW_PWD];

        int v = PolicyUtil.getMatchCharCounter(pwd_string, UPPERCHARACTER);
        if (value == -1) {
            if (v > 0) {
                throw new PolicyException(ResCenter.getInstance().getString("pwdcannotcontainuppercharacters")); //$NON-NLS-1$
            }
        } else {
            // Example: value 1 and "secret9" give v = 0, so the check throws with "1" in the
            // message.
            if (v < value) {
                throw new PolicyException(ResCenter.getInstance().getMergeString("PwdUpperCharsCheck", //$NON-NLS-1$
                        new String[]{value + ""})); //$NON-NLS-1$
            }
        }
    }


}
