/*
 * Mutable pair of a city's id and display name, each with a getter and setter; nothing checks the
 * values set.
 */
package com.zenvimex.fbw.model;

import com.liu.mframe.base.BaseModel;

public class City extends BaseModel {
    private String cityid;
    private String cityname;

    public String getCityid() {
        return cityid;
    }

    public void setCityid(String cityid) {
        this.cityid = cityid;
    }

    public String getCityname() {
        return cityname;
    }

    public void setCityname(String cityname) {
        this.cityname = cityname;
    }
}
