// Stand-in for the SolarEngine SDK: a purchase event.
package com.reyun.solar.engine.infos;

import org.json.JSONObject;

public class SEPurchaseEventModel {
    private final String orderId, currency, payType, productId, productName, failReason;
    private final double amount;
    private final int quantity, payStatus;
    private final JSONObject properties;

    public SEPurchaseEventModel(String orderId, double amount, String currency, String payType, String productId,
            String productName, int quantity, int payStatus, String failReason, JSONObject properties) {
        this.orderId = orderId;
        this.amount = amount;
        this.currency = currency;
        this.payType = payType;
        this.productId = productId;
        this.productName = productName;
        this.quantity = quantity;
        this.payStatus = payStatus;
        this.failReason = failReason;
        this.properties = properties;
    }

    @Override
    public String toString() {
        return "order=" + orderId + " amount=" + amount + " currency=" + currency + " payType=" + payType + " product="
                + productId + "/" + productName + " quantity=" + quantity + " status=" + payStatus + " failReason=" + failReason
                + " properties=" + properties;
    }
}
