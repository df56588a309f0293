/*
 * Requires a new password to differ from the old one in at least value places. check takes the new
 * password from params[0] and the old one from params[2]. It adds the length gap to the number of
 * positions, within the shorter length, where GlobalUtil's char comparison is non-zero. When that
 * total is below value it throws PolicyException with a ResCenter message.
 */
package com.beldatra.sm.client.base.policy.member;

import com.beldatra.sm.client.base.auth.ResCenter;
import com.beldatra.sm.client.base.policy.DefaultPolicy;
import com.beldatra.sm.client.base.policy.IPolicyCheck;
import com.beldatra.sm.client.base.policy.PolicyException;
import com.beldatra.sm.client.loginui.common.GlobalUtil;

/**
 * @Description:密码策略类
 * @ClassName:com.beldatra.sm.client.base.policy.member.PwdNewAndOldDiffCharPolicy
 */
public class PwdNewAndOldDiffCharPolicy extends DefaultPolicy implements IPolicyCheck {
    /**
     * 新旧密码
     */
    private final int NEW_PWD = 0,
            OLD_PWD = 2;

    public PwdNewAndOldDiffCharPolicy() {
        this("MinNewOldPwdDiffNum", //$NON-NLS-1$
                3,
                1,
                ""); //$NON-NLS-1$
    }

    public PwdNewAndOldDiffCharPolicy(String name, int value, int type, String desc) {
        super(name, value, type, desc);
    }

    @Override
    public void check(String[] params) throws PolicyException {
        int count = 0;

        // At least three entries are needed; index 1 is not read here.
        if (params == null || params.length <= 2) {
            return;
        }
        String short_string = params[NEW_PWD];
        String long_string = params[OLD_PWD];

        // An empty old password leaves nothing to compare, so the check passes.
        if (long_string.equals("")) { //$NON-NLS-1$
            return;
        }

        // 保证 short_string 为较短的密码
        if (short_string.length() > long_string.length()) {
            short_string = params[OLD_PWD];
            long_string = params[NEW_PWD];


        }

        char[] short_char = short_string.toCharArray();
        char[] long_char = long_string.toCharArray();
        int short_length = short_char.length;
        int long_length = long_char.length;
        int diff_value = (long_length - short_length);


        // The length gap alone can satisfy the rule, and with value 0 or below this always
        // returns.
        if (diff_value >= value) {
            return;
        }

        for (int i = 0; i < short_length; i++) {
            if (GlobalUtil.globalDealWithCharCompare(
                    short_char[i], long_char[i]) != 0) {
                count++;
            }
        }

        // Example: value 3, new "pass12", old "pass". The gap is 2 with no mismatch in the first
        // four characters, so the total is 2 and the check throws.
        count += diff_value;


        if (count < value) {
            throw new PolicyException(ResCenter.getInstance().getMergeString("PwdMinNewOldPwdDiffNum", //$NON-NLS-1$
                    new String[]{value + ""}));
        }
    }

}
