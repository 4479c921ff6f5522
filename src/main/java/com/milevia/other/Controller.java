/*
 * Application subclass that keeps the cart, order lines and applied coupon in memory for as long
 * as the process lives, so every activity reaching it through getApplicationContext sees the same
 * state. Product and order lists are plain ArrayLists reached by index, and the coupon fields are
 * raw strings with no parsing. Nothing is persisted, so all of it is lost when the process ends.
 */
package com.milevia.other;

import android.app.Application;

import com.milevia.model.FruitData;
import com.milevia.model.OrderDetailsData;

import java.util.ArrayList;

public class Controller extends Application {
    private String coupon_amt;
    private String coupon_code;
    private String coupon_value;
    private String coupon_value_type;
    /**
     * Starts empty, so the size getters return 0 before anything is added.
     */
    private ArrayList<FruitData> myProducts = new ArrayList<>();
    private ArrayList<OrderDetailsData> orderProduct = new ArrayList<>();

    public FruitData getProducts(int pos) {
        // Throws IndexOutOfBoundsException when pos is negative or not below the list size.
        return this.myProducts.get(pos);
    }

    public void removeProducts(int pos) {
        // Removes by index, so every later item shifts down one position.
        this.myProducts.remove(pos);
    }

    public void removeAllProducts() {
        this.myProducts.clear();
    }

    public void setProducts(FruitData product) {
        this.myProducts.add(product);
    }

    public int getProductsArraylistSize() {
        return this.myProducts.size();
    }

    public ArrayList<FruitData> getMyProducts() {
        // Returns the live list, so changes made by the caller alter the cart directly.
        return this.myProducts;
    }

    public void setMyProducts(ArrayList<FruitData> myProducts) {
        // Replaces the list reference; passing null makes later calls here throw
        // NullPointerException.
        this.myProducts = myProducts;
    }

    public void setOrderProducts(ArrayList<OrderDetailsData> orderProduct) {
        // Replaces the order list outright; nothing here clears or merges the old contents.
        this.orderProduct = orderProduct;
    }

    public int getOrderProductsArraylistSize() {
        return this.orderProduct.size();
    }

    public OrderDetailsData getOrderProducts(int pos) {
        return this.orderProduct.get(pos);
    }

    public void removeOrderProducts(int pos) {
        this.orderProduct.remove(pos);
    }

    public String getCoupon_code() {
        return this.coupon_code;
    }

    public void setCoupon_code(String coupon_code) {
        this.coupon_code = coupon_code;
    }

    public String getCoupon_amt() {
        return this.coupon_amt;
    }

    public void setCoupon_amt(String coupon_amt) {
        this.coupon_amt = coupon_amt;
    }

    public String getCoupon_value() {
        return this.coupon_value;
    }

    public void setCoupon_value(String coupon_value) {
        this.coupon_value = coupon_value;
    }

    public String getCoupon_value_type() {
        return this.coupon_value_type;
    }

    public void setCoupon_value_type(String coupon_value_type) {
        this.coupon_value_type = coupon_value_type;
    }
}
