package com.valmero.prometronome.baselib.data.response.bean;

/**
 * A Pro product: price is what it costs now, offer the original price (shown struck through when
 * higher).
 */
public class ProductListResp {
    private int id;
    private String name;
    private double price;
    private double offer;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }

    public double getOffer() {
        return offer;
    }
}
