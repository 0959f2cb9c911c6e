package com.zenvimex.fbw.model;

import com.liu.mframe.base.BaseModel;

/**
 * data is the signed order string the pay service takes.
 */
public class ReadyAliPay extends BaseModel {
    private String ordernumber;
    private String data;

    public String getOrdernumber() {
        return ordernumber;
    }

    public String getData() {
        return data;
    }
}
