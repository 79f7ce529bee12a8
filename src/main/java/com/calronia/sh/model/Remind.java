/*
 * Holds one reminder setting as four values: a time, a way of reminding, a day count and an on/off
 * flag. The three text values are stored as plain strings, so nothing here parses or checks their
 * format.
 */
package com.calronia.sh.model;

public class Remind
{
    /** 提醒时间 */
    private String remindTime;
    /** 提醒方式 */
    private String remindtype;
    /** 提醒天数 */
    private String reminddays;
    /** 开关 */
    private boolean bool;
    
    /**
     * Stores all four values exactly as passed, with no null or format checks.
     */
    public Remind(String remindTime, String remindtype, String reminddays, boolean bool)
    {
        super();
        this.remindTime = remindTime;
        this.remindtype = remindtype;
        this.reminddays = reminddays;
        this.bool = bool;
    }
    
    /** @return 返回 remindTime */
    public String getRemindTime()
    {
        return remindTime;
    }
    
    /** @param 对remindTime进行赋值 */
    public void setRemindTime(String remindTime)
    {
        this.remindTime = remindTime;
    }
    
    /** @return 返回 remindtype */
    public String getRemindtype()
    {
        return remindtype;
    }
    
    /** @param 对remindtype进行赋值 */
    public void setRemindtype(String remindtype)
    {
        this.remindtype = remindtype;
    }
    
    /** @return 返回 reminddays */
    public String getReminddays()
    {
        return reminddays;
    }
    
    /** @param 对reminddays进行赋值 */
    public void setReminddays(String reminddays)
    {
        this.reminddays = reminddays;
    }
    
    /** @return 返回 bool */
    public boolean isBool()
    {
        return bool;
    }
    
    /** @param 对bool进行赋值 */
    public void setBool(boolean bool)
    {
        this.bool = bool;
    }
    
    
}
