/*
 * Rejects new passwords that contain ascending or descending runs of letters or digits, judging
 * neighbours by character code. check throws PolicyException with the PwdCanNotContainsIncOrDecStr
 * text at the first hit.
 */
package com.beldatra.sm.client.base.policy.member;

import com.beldatra.sm.client.base.auth.ResCenter;
import com.beldatra.sm.client.base.policy.DefaultPolicy;
import com.beldatra.sm.client.base.policy.IPolicyCheck;
import com.beldatra.sm.client.base.policy.PolicyException;

/**
 * 
 * 密码增长减少序列的策略
 */
public class PwdIncOrDecSequencePolicy extends DefaultPolicy implements IPolicyCheck {
    
    private final int NEW_PWD = 0;
    private static final String CHAR_AND_NUMBER = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    
    /**
     * 默认初始化
     */
    public PwdIncOrDecSequencePolicy() {
        this("Complex", -1, 1, "");
    }
    
    /**
     * @param name
     * @param defaultValue
     * @param type
     * @param categoryid
     */
    public PwdIncOrDecSequencePolicy(String name, int defaultValue, int type, String categoryid) {
        super(name, defaultValue, type, categoryid);
    }
    
    /**
     * 检查密码是否包含字符或者数字的升序或者降序的情况，如果包含则抛出PolicyException
     * @param newPassword String[]
     * @throws PolicyException
     * @see com.beldatra.sm.client.base.policy.IPolicyCheck#check(String[])
     */
    @Override
    public void check(String[] newPassword) throws PolicyException {
        // The check runs only when the policy value equals NEW_PWD (0); any other value turns it
        // off, and a null or empty array is never inspected.
        if (newPassword != null && newPassword.length > 0 && value == NEW_PWD ) {
            char[] imtInfo = newPassword[0].toCharArray();
            for (int i = 1; i < imtInfo.length; i++) {
                // Only the current and the previous character must be in CHAR_AND_NUMBER; the
                // character two back is not tested for membership.
                if (
                        (CHAR_AND_NUMBER.indexOf(imtInfo[i]) != -1 ) &&
                        (CHAR_AND_NUMBER.indexOf(imtInfo[i - 1]) != -1)
                    ) {
                    // Codes one apart count as a run, whether adjacent or with one character
                    // between: ab and 21 fail, aXb fails through the a-b pair, and ace passes.
                    if (Math.abs(imtInfo[i - 1] - imtInfo[i]) == 1 || 
                            (i > 1 && Math.abs(imtInfo[i - 2] - imtInfo[i]) == 1)) {
                        throw new PolicyException(ResCenter.getInstance().getString("PwdCanNotContainsIncOrDecStr"));
                    }                    
                }
            }            
        }
    }
}
