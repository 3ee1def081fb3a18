/*
 * Holds one home entry as plain text fields that the getter and setter pairs read and write
 * directly, with no checks, parsing or defaults; every field starts null until it is set.
 */
package com.jalnerix.saleapp.entity;

/**
 * One entry of the home configuration: a menu, banner, product or headline.
 */
public class HomeConfig {
    /**
     * Prices and all other values stay strings, so any numeric formatting or comparison is up to
     * the code that reads them.
     */
    private String id;
    private String title;
    private String imgUrl;
    private String linkUrl;
    private String messageState;
    private String price;
    private String priceAfter;
    private String descriptions;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getMessageState() {
        return messageState;
    }

    public void setMessageState(String messageState) {
        this.messageState = messageState;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPriceAfter() {
        return priceAfter;
    }

    public void setPriceAfter(String priceAfter) {
        this.priceAfter = priceAfter;
    }

    public String getDescriptions() {
        return descriptions;
    }

    public void setDescriptions(String descriptions) {
        this.descriptions = descriptions;
    }
}
