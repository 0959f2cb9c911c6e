/*
 * Carries three values: endtime and doublecouponid as text, and an int status that stays 0 until
 * setStatus is called, since nothing in the class sets it otherwise.
 */
package com.zenvimex.fbw.model;

import com.liu.mframe.base.BaseModel;

public class DCModel extends BaseModel {
    private String endtime;
    private String doublecouponid;
    private int status;

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getDoublecouponid() {
        return doublecouponid;
    }

    public void setDoublecouponid(String doublecouponid) {
        this.doublecouponid = doublecouponid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
