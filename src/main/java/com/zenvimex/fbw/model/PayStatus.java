package com.zenvimex.fbw.model;

import com.liu.mframe.base.BaseModel;

/**
 * status: 0 waiting, 1 balance too low, 2 paid, 3 daily limit at the shop reached.
 */
public class PayStatus extends BaseModel {
    private int status;
    private String ordernumber;

    public int getStatus() {
        return status;
    }

    public String getOrdernumber() {
        return ordernumber;
    }
}
