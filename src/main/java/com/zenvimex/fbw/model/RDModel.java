package com.zenvimex.fbw.model;

import com.liu.mframe.base.BaseModel;

/**
 * A red envelope. amount is text, shown as it comes; the ids are "0" when the envelope is not
 * limited to a city or class; status is 1 used, 2 expired.
 */
public class RDModel extends BaseModel {
    private String amount;
    private int minimumamount;
    private String cityid;
    private String cityname;
    private String firstclassid;
    private String firstclassname;
    private String secondclassid;
    private String secondclassname;
    private String endtime;
    private int status;

    public String getAmount() {
        return amount;
    }

    public int getMinimumamount() {
        return minimumamount;
    }

    public String getCityid() {
        return cityid;
    }

    public String getCityname() {
        return cityname;
    }

    public String getFirstclassid() {
        return firstclassid;
    }

    public String getFirstclassname() {
        return firstclassname;
    }

    public String getSecondclassid() {
        return secondclassid;
    }

    public String getSecondclassname() {
        return secondclassname;
    }

    public String getEndtime() {
        return endtime;
    }

    public int getStatus() {
        return status;
    }
}
