/*
 * Holds one charge record as private fields, each read and written through a matching getter and
 * setter, with no checks and no derived values. The fields fee, actualmoney, doublemoney and money
 * are Strings, so a caller must parse them before doing arithmetic. Double.parseDouble throws on
 * null or non-numeric text, so parse only after checking the value.
 */
package com.zenvimex.fbw.model;

import com.liu.mframe.base.BaseModel;

public class ChargeModel extends BaseModel{
    private String fee;
    private String actualmoney;
    private String path;
    /**
     * Primitive int, so it reads 0 until set, and an unset value cannot be told from a stored 0;
     * doublestatus below behaves the same way.
     */
    private int sharestatus;
    private String created_at;
    private String doublemoney;
    private int doublestatus;
    private String doubletime;
    private String money;
    private String rechargenumber;

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getActualmoney() {
        return actualmoney;
    }

    public void setActualmoney(String actualmoney) {
        this.actualmoney = actualmoney;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getSharestatus() {
        return sharestatus;
    }

    public void setSharestatus(int sharestatus) {
        this.sharestatus = sharestatus;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getDoublemoney() {
        return doublemoney;
    }

    public void setDoublemoney(String doublemoney) {
        this.doublemoney = doublemoney;
    }

    public int getDoublestatus() {
        return doublestatus;
    }

    public void setDoublestatus(int doublestatus) {
        this.doublestatus = doublestatus;
    }

    public String getDoubletime() {
        return doubletime;
    }

    public void setDoubletime(String doubletime) {
        this.doubletime = doubletime;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getRechargenumber() {
        return rechargenumber;
    }

    /**
     * Stores the reference as given, so null clears the value; no format or length is enforced on
     * the text.
     */
    public void setRechargenumber(String rechargenumber) {
        this.rechargenumber = rechargenumber;
    }
}
