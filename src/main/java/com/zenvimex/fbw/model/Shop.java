/*
 * Describes one shop with text, numeric, coordinate and list fields, each reachable only through a
 * plain getter and setter pair. Shop also nests itself: nearshop holds a list of further Shop
 * objects, and each of those can carry its own nearshop list, so code that walks this structure
 * must decide for itself where to stop. Lists are stored and returned as the same reference, so
 * modifying a list obtained from a getter also changes this shop's state. Nothing here validates
 * coordinates, ranges or nulls.
 */
package com.zenvimex.fbw.model;

import com.liu.mframe.base.BaseModel;

import java.util.List;

public class Shop extends BaseModel {
    /**
     * nightevent and todayevent are ints, while nextevent here and in GetShopListParam is a
     * String, so event values do not share one type across the model.
     */
    private int nightevent;
    private String content;
    private String businesshours;
    private  int todayevent;
    private int collectionstatus;
    /**
     * Coordinates are doubles that default to 0.0 until set, so a shop whose position was never
     * filled in reads as 0,0 rather than as unknown.
     */
    private double longitude;
    private double latitude;
    private String address;
    private String businessareaname;
    /**
     * commentnumber is a String while ordernumber is an int, so counts in this class are not
     * stored uniformly. Parse commentnumber before comparing it numerically.
     */
    private String commentnumber;
    private String contactnumber;
    /**
     * goodsphotos holds Pic objects while photos holds plain Strings. Both are null until set, so
     * iterate over them only after a null check.
     */
    private List<Pic> goodsphotos;
    private List<String> photos;
    private String description;
    private double maxsales;
    private List<Shop> nearshop;
    /**
     * distance and commentmark are floats while longitude and latitude are doubles, so mixing them
     * in arithmetic widens the floats to double.
     */
    private float distance;
    private String districtname;
    private float commentmark;
    private String label;
    private String logo;
    private String name;
    private String nextevent;
    /**
     * Primitive int defaulting to 0; the same name is a String in OrderModel.
     */
    private int ordernumber;
    private String payinfo;
    private String secondclassname;
    private String shopid;
    private String invoice;
    private String tips;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getInvoice() {
        return invoice;
    }

    public void setInvoice(String invoice) {
        this.invoice = invoice;
    }

    public String getPayinfo() {
        return payinfo;
    }

    public void setPayinfo(String payinfo) {
        this.payinfo = payinfo;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public List<Pic> getGoodsphotos() {
        return goodsphotos;
    }

    /**
     * Stores the caller's list reference directly, so later changes the caller makes to that list
     * show through getGoodsphotos.
     */
    public void setGoodsphotos(List<Pic> goodsphotos) {
        this.goodsphotos = goodsphotos;
    }

    public List<String> getPhotos() {
        return photos;
    }

    public void setPhotos(List<String> photos) {
        this.photos = photos;
    }

    public String getBusinesshours() {
        return businesshours;
    }

    public void setBusinesshours(String businesshours) {
        this.businesshours = businesshours;
    }

    public int getCollectionstatus() {
        return collectionstatus;
    }

    public void setCollectionstatus(int collectionstatus) {
        this.collectionstatus = collectionstatus;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }



    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCommentnumber() {
        return commentnumber;
    }

    public void setCommentnumber(String commentnumber) {
        this.commentnumber = commentnumber;
    }

    public String getContactnumber() {
        return contactnumber;
    }

    public void setContactnumber(String contactnumber) {
        this.contactnumber = contactnumber;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public double getMaxsales() {
        return maxsales;
    }

    public void setMaxsales(double maxsales) {
        this.maxsales = maxsales;
    }

    public List<Shop> getNearshop() {
        return nearshop;
    }

    public int getNightevent() {
        return nightevent;
    }

    public void setNightevent(int nightevent) {
        this.nightevent = nightevent;
    }


    /**
     * Like the other list setters, this keeps the given reference. It also accepts null, which
     * makes getNearshop return null.
     */
    public void setNearshop(List<Shop> nearshop) {
        this.nearshop = nearshop;
    }

    public String getBusinessareaname() {
        return businessareaname;
    }

    public void setBusinessareaname(String businessareaname) {
        this.businessareaname = businessareaname;
    }

    public String getDistrictname() {
        return districtname;
    }

    public void setDistrictname(String districtname) {
        this.districtname = districtname;
    }

    public float getCommentmark() {
        return commentmark;
    }

    public void setCommentmark(float commentmark) {
        this.commentmark = commentmark;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNextevent() {
        return nextevent;
    }

    public void setNextevent(String nextevent) {
        this.nextevent = nextevent;
    }

    public int getOrdernumber() {
        return ordernumber;
    }

    public void setOrdernumber(int ordernumber) {
        this.ordernumber = ordernumber;
    }

    public String getSecondclassname() {
        return secondclassname;
    }

    public void setSecondclassname(String secondclassname) {
        this.secondclassname = secondclassname;
    }

    public String getShopid() {
        return shopid;
    }

    public void setShopid(String shopid) {
        this.shopid = shopid;
    }

    public int getTodayevent() {
        return todayevent;
    }

    /**
     * Accepts any int value; the class places no limit on what todayevent may hold.
     */
    public void setTodayevent(int todayevent) {
        this.todayevent = todayevent;
    }
}
