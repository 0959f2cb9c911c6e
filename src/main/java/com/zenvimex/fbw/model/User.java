/*
 * Holds a user's profile, account figures and counters as private fields, each with an unchecked
 * getter and setter. Counts are ints and money values are doubles; all of them read 0 until set,
 * so an unset value looks the same as a real zero. isregistered and isdoublecoupon are Strings,
 * not booleans, so any test on them is a text comparison whose accepted values are decided by
 * whoever fills the object.
 */
package com.zenvimex.fbw.model;

import com.liu.mframe.base.BaseModel;

public class User extends BaseModel {
    private String nickname;
    private String sex;
    private String birthday;
    private String city;
    private String realname;
    private String identitycard;
    private String mobile;
    /**
     * token is a plain String with no special handling. The setter overwrites it and accepts null.
     */
    private String token;
    private String avatar;
    /**
     * doublecoupons, sumdoublecoupons and sumredenvelopes are separate ints. Nothing here ties one
     * to another, so keeping them consistent falls to the code that sets them.
     */
    private int doublecoupons;
    /**
     * doublemoney is a double here but a String in ChargeModel, so moving a value between the two
     * needs parsing or formatting.
     */
    private double doublemoney;
    private String isdoublecoupon;
    private int rechargecount;
    private double savemoney;
    /**
     * point is a String even though the nearby counters are ints, so parse it before any numeric
     * use.
     */
    private String point;
    /**
     * paypassword is stored as an int, not as text, and reads 0 until setPaypassword is called.
     */
    private int paypassword;
    private int sumdoublecoupons;
    private int sumredenvelopes;
    /**
     * balance, savemoney and rechargefee are doubles defaulting to 0.0, and no setter rejects
     * negative values.
     */
    private double balance;
    private String isregistered;
    private int waitcommentorder;
    /**
     * rechargefee is a double here, whereas ChargeModel keeps fee as a String.
     */
    private double rechargefee;

    public double getRechargefee() {
        return rechargefee;
    }

    public void setRechargefee(double rechargefee) {
        this.rechargefee = rechargefee;
    }

    public int getWaitcommentorder() {
        return waitcommentorder;
    }

    public void setWaitcommentorder(int waitcommentorder) {
        this.waitcommentorder = waitcommentorder;
    }

    public String getIsregistered() {
        return isregistered;
    }

    public void setIsregistered(String isregistered) {
        this.isregistered = isregistered;
    }

    public String getIsdoublecoupon() {
        return isdoublecoupon;
    }

    public void setIsdoublecoupon(String isdoublecoupon) {
        this.isdoublecoupon = isdoublecoupon;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public int getDoublecoupons() {
        return doublecoupons;
    }

    public void setDoublecoupons(int doublecoupons) {
        this.doublecoupons = doublecoupons;
    }

    public double getDoublemoney() {
        return doublemoney;
    }

    public void setDoublemoney(double doublemoney) {
        this.doublemoney = doublemoney;
    }

    public int getPaypassword() {
        return paypassword;
    }

    public void setPaypassword(int paypassword) {
        this.paypassword = paypassword;
    }

    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    public int getRechargecount() {
        return rechargecount;
    }

    public void setRechargecount(int rechargecount) {
        this.rechargecount = rechargecount;
    }

    public double getSavemoney() {
        return savemoney;
    }

    public void setSavemoney(double savemoney) {
        this.savemoney = savemoney;
    }

    public int getSumdoublecoupons() {
        return sumdoublecoupons;
    }

    public void setSumdoublecoupons(int sumdoublecoupons) {
        this.sumdoublecoupons = sumdoublecoupons;
    }

    public int getSumredenvelopes() {
        return sumredenvelopes;
    }

    public void setSumredenvelopes(int sumredenvelopes) {
        this.sumredenvelopes = sumredenvelopes;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getIdentitycard() {
        return identitycard;
    }

    public void setIdentitycard(String identitycard) {
        this.identitycard = identitycard;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getSex() {
        return sex;
    }

    /**
     * Stores sex as free text; no set of allowed values is enforced.
     */
    public void setSex(String sex) {
        this.sex = sex;
    }
}
