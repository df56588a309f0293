/*
 * Pairs a display flag with a text in two public mutable fields, both set by the constructor.
 */
package com.beldatra.sm.client.base.common.model;

public class LawInfo
{
    public boolean isShow;
    public String info;
    
    public LawInfo(boolean isShow, String info)
    {
        this.isShow = isShow;
        this.info = info;        
    }
}
