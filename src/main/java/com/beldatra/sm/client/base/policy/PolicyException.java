package com.beldatra.sm.client.base.policy;

/**
 * Thrown by a policy check when the password or user name breaks the rule; the message is the
 * text shown to the user.
 */
public class PolicyException extends Exception
{
    private static final long serialVersionUID = 1L;

    public PolicyException(String message)
    {
        super(message);
    }
}
