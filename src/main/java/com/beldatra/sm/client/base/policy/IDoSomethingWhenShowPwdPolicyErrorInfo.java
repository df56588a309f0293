package com.beldatra.sm.client.base.policy;

/**
 * 登陆&修改密码 ->错误提示信息->密码策略检测前后 所要执行的操作
 */
public interface IDoSomethingWhenShowPwdPolicyErrorInfo
{
    /**
     * 在检验策略之后，显示错误 提示信息之前
     * */
    public void doSomethingBeforeShowInfo(String errorInfo);

    /**
     * 在检验策略之后，并显示错误提示信息之后
     * */
    public void doSomethingAfterShowInfo(String errorInfo);

}
