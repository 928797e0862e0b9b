/*
 * An immutable record of one paid order: both order ids, the pay and creation times, and the fee.
 * All fields are set once in the constructor and read through getters.
 */
package com.xiaomi.mitv.osspay.sdk.data;

/** A paid order as the TV pay service reports it. */
public class PayOrder {

    private final String miOrderId;
    private final String customerOrderId;
    private final long payTime;
    private final long createTime;
    private final long payFee;

    /**
     * Stores the times and the fee exactly as given; no unit or range is checked.
     */
    public PayOrder(String miOrderId, String customerOrderId, long payTime, long createTime, long payFee) {
        this.miOrderId = miOrderId;
        this.customerOrderId = customerOrderId;
        this.payTime = payTime;
        this.createTime = createTime;
        this.payFee = payFee;
    }

    public String getMiOrderId() {
        return miOrderId;
    }

    public String getCustomerOrderId() {
        return customerOrderId;
    }

    public long getPayTime() {
        return payTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getPayFee() {
        return payFee;
    }
}
