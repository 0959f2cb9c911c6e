/*
 * Getters return the lists as held and give null for any field never filled; the shops sit one
 * level down, under getShop().getData().
 */
package com.zenvimex.fbw.model;

import com.liu.mframe.base.BaseModel;

import java.util.List;

/**
 * The home page: banners, categories, night categories and the first page of shops.
 */
public class TodayIndexData extends BaseModel {
    private List<Banner> banner;
    private List<Categroy> category;
    /**
     * Uses the same Categroy type as category, so both lists can be shown the same way.
     */
    private List<Categroy> occur;
    private ShopPage shop;

    public List<Banner> getBanner() {
        return banner;
    }

    public List<Categroy> getCategory() {
        return category;
    }

    public List<Categroy> getOccur() {
        return occur;
    }

    public ShopPage getShop() {
        return shop;
    }

    /**
     * Wraps the shop list in its own object, matching a nested data field.
     */
    public static class ShopPage extends BaseModel {
        private List<Shop> data;

        public List<Shop> getData() {
            return data;
        }
    }
}
