/*
 * Holds one order: identifiers and dates as text, amounts as double, a comment status as int, and
 * two nested objects, a Comment and a Shop. The accessors only read and write fields. Nothing
 * keeps the amounts consistent with each other, or keeps shopid equal to the nested shop's own
 * shopid; whoever fills the object decides that.
 */
package com.zenvimex.fbw.model;

import com.liu.mframe.base.BaseModel;

public class OrderModel extends BaseModel {
    private String shopid;
    private String shopname;
    /**
     * Amounts are doubles here, whereas ChargeModel keeps its money fields as Strings. Primitive
     * doubles read 0.0 until they are set.
     */
    private double orderamount;
    private double redenvelopeamount;
    private double fee;
    private double actualamount;
    private int commentstatus;
    /**
     * comment and shop stay null until their setters run, so callers must check them before
     * dereferencing.
     */
    private Comment comment;
    private String created_at;
    /**
     * This is a String here, while Shop declares its ordernumber as an int, so the two cannot be
     * compared without conversion.
     */
    private String ordernumber;
    private Shop shop;

    public double getOrderamount() {
        return orderamount;
    }

    public void setOrderamount(double orderamount) {
        this.orderamount = orderamount;
    }

    public double getActualamount() {
        return actualamount;
    }

    public void setActualamount(double actualamount) {
        this.actualamount = actualamount;
    }

    public Comment getComment() {
        return comment;
    }

    public void setComment(Comment comment) {
        this.comment = comment;
    }

    public String getShopname() {
        return shopname;
    }

    public void setShopname(String shopname) {
        this.shopname = shopname;
    }

    public int getCommentstatus() {
        return commentstatus;
    }

    public void setCommentstatus(int commentstatus) {
        this.commentstatus = commentstatus;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getOrdernumber() {
        return ordernumber;
    }

    public void setOrdernumber(String ordernumber) {
        this.ordernumber = ordernumber;
    }

    public double getRedenvelopeamount() {
        return redenvelopeamount;
    }

    public void setRedenvelopeamount(double redenvelopeamount) {
        this.redenvelopeamount = redenvelopeamount;
    }

    public double getFee() {
        return fee;
    }

    public void setFee(double fee) {
        this.fee = fee;
    }

    public Shop getShop() {
        return shop;
    }

    public void setShop(Shop shop) {
        this.shop = shop;
    }

    public String getShopid() {
        return shopid;
    }

    public void setShopid(String shopid) {
        this.shopid = shopid;
    }
}
