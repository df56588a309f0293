package com.beldatra.sm.client.base.policy.member;

import com.beldatra.sm.client.base.policy.DefaultPolicy;
import com.beldatra.sm.client.base.policy.IPolicyCheck;
import com.beldatra.sm.client.base.policy.PolicyException;

/**
 * @Description:密码过期
 * @ClassName:com.beldatra.sm.client.base.policy.member.PwdOverduePromptDatePolicy
 */
public class PwdOverduePromptDatePolicy extends DefaultPolicy implements IPolicyCheck {
    /**
     * 构造函数
     */
    public PwdOverduePromptDatePolicy() {
        // The default setting is 10 with type 1. The class only carries this value, since check
        // below accepts every input.
        this("PwdExpireTipDays", //$NON-NLS-1$
                10,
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
    public PwdOverduePromptDatePolicy(String name, int value, int type, String desc) {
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
