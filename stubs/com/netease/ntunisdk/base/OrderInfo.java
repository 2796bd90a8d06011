package com.netease.ntunisdk.base;

/**
 * Stand-in for the UniSDK framework's order (host code that can't be had): the product, the
 * status that a channel reports through checkOrderDone, and the pay-limit server's answer.
 */
public class OrderInfo {

    private final String productId;

    private int orderStatus;

    private int jfCode;

    private int jfSubCode;

    private String jfMessage;

    private String jfAasFfRule;

    public OrderInfo(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public int getJfCode() {
        return jfCode;
    }

    public void setJfCode(int jfCode) {
        this.jfCode = jfCode;
    }

    public int getJfSubCode() {
        return jfSubCode;
    }

    public void setJfSubCode(int jfSubCode) {
        this.jfSubCode = jfSubCode;
    }

    public String getJfMessage() {
        return jfMessage;
    }

    public void setJfMessage(String jfMessage) {
        this.jfMessage = jfMessage;
    }

    public String getJfAasFfRule() {
        return jfAasFfRule;
    }

    public void setJfAasFfRule(String jfAasFfRule) {
        this.jfAasFfRule = jfAasFfRule;
    }
}
