/*
 * Immutable payment request: every field is final and is set once by the seven-argument
 * constructor.
 */
package com.talrevik.user.bean;

/**
 * 支付参数：订单、角色、区服、商品，金额和币种可选
 */
public class RCPaymentParams {
    private final String roleId;
    private final String zoneId;
    private final String orderId;
    private final String goodsId;
    private final String extParams;
    private final float amount;
    private final String currency;

    /**
     * Shorthand for a payment without a price: it delegates with amount 0.0f and currency null. A
     * request made this way therefore differs from a priced one only in those two values.
     */
    public RCPaymentParams(String roleId, String zoneId, String orderId, String goodsId, String extParams) {
        this(roleId, zoneId, orderId, goodsId, extParams, 0.0f, null);
    }

    /**
     * Values are stored as given, with no checks, so null strings and any float, zero or negative
     * included, are kept.
     */
    public RCPaymentParams(String roleId, String zoneId, String orderId, String goodsId, String extParams, float amount, String currency) {
        this.roleId = roleId;
        this.zoneId = zoneId;
        this.orderId = orderId;
        this.goodsId = goodsId;
        this.extParams = extParams;
        this.amount = amount;
        this.currency = currency;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getZoneId() {
        return zoneId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getExtParams() {
        return extParams;
    }

    public float getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }
}
