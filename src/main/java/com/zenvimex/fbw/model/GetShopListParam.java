/*
 * Collects query values for a shop list request in one object whose getters and setters store and
 * return fields unchanged. Unlike the other models, most fields start with a value: every String
 * except event begins as an empty string, and page begins at 1. A fresh instance can therefore be
 * read without null checks on all of them except event.
 */
package com.zenvimex.fbw.model;

import com.liu.mframe.base.BaseModel;

public class GetShopListParam extends BaseModel{
    private String cityid="";
    /**
     * mylongitude and mylatitude are Strings here, while Shop stores longitude and latitude as
     * double, so values passed between the two need conversion.
     */
    private String mylongitude="";
    private String mylatitude="";
    /**
     * Starts at 1 rather than 0. setPage accepts any int, including 0 or a negative number,
     * without checking it.
     */
    private int page=1;
    private String districtid ="";
    private String firstclassid ="";
    private String secondclassid = "";
    private String nextevent = "";
    /**
     * Has no initializer, unlike its neighbours, so getEvent returns null on a new instance until
     * setEvent is called.
     */
    private String event;
    private String sort="";
    private String bussinessareaid="";

    public String getMylatitude() {
        return mylatitude;
    }

    public void setMylatitude(String mylatitude) {
        this.mylatitude = mylatitude;
    }

    public String getBussinessareaid() {
        return bussinessareaid;
    }

    public void setBussinessareaid(String bussinessareaid) {
        this.bussinessareaid = bussinessareaid;
    }

    public String getCityid() {
        return cityid;
    }

    public void setCityid(String cityid) {
        this.cityid = cityid;
    }

    public String getDistrictid() {
        return districtid;
    }

    public void setDistrictid(String districtid) {
        this.districtid = districtid;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getFirstclassid() {
        return firstclassid;
    }

    public void setFirstclassid(String firstclassid) {
        this.firstclassid = firstclassid;
    }

    public String getMylongitude() {
        return mylongitude;
    }

    public void setMylongitude(String mylongitude) {
        this.mylongitude = mylongitude;
    }

    public String getNextevent() {
        return nextevent;
    }

    public void setNextevent(String nextevent) {
        this.nextevent = nextevent;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public String getSecondclassid() {
        return secondclassid;
    }

    public void setSecondclassid(String secondclassid) {
        this.secondclassid = secondclassid;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }
}
