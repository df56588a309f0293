/*
 * Integer error codes for this module, all derived as offsets from one base value.
 */
package com.beldatra.sm.client.base.common;

public class SmInternalErrorCode {
    public final static int SM_INTERNAL_ERROR_BASE = 201392128;
    public final static int SM_INTERNAL_ERROR_SYS_INIT_ERROR_CODE = SM_INTERNAL_ERROR_BASE + 1;
    
    /**
     * Login failures start at base + 100, while the license failure sits below that at base + 50.
     */
    public final static int SM_INTERNAL_LOGIN_FAILURE_BASE = SM_INTERNAL_ERROR_BASE + 100;
    public final static int SM_INTERNAL_LOGIN_FAILURE_LICENSE = SM_INTERNAL_ERROR_BASE + 50;
    
    /**
     * Token errors start at base + 151.
     */
    public final static int SM_TOKEN_INVALID_BASE = SM_INTERNAL_LOGIN_FAILURE_BASE + 51;
    
    public final static int SM_MRB_COMM_ERROR_BASE = SM_INTERNAL_ERROR_BASE + 240;
    public final static int SM_MRB_RETURN_ERROR_BASE = SM_INTERNAL_ERROR_BASE + 250;

}
