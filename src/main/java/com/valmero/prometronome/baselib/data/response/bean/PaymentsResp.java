/*
 * Holds the result of a payment or redemption: a redemption code, the customer's VIP record and
 * the VIP payment order. Gson fills each field from the capitalized key named in @SerializedName,
 * such as "CustomerVip". It leaves a field null when that key is absent, so callers must
 * null-check what each getter returns.
 */
package com.valmero.prometronome.baselib.data.response.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.valmero.prometronome.baselib.data.db.entity.CustomerVip;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PaymentsResp implements Serializable {


    /**
     * RedemptionCode 优惠券信息，
     * CustomerVip 用户Vip信息，
     * VipPayments Vip购买订单信息
     */
    @JSONField
    @SerializedName("RedemptionCode")
    private RedemptionCode redemptionCode;
    /**
     * The key must match the server's spelling and case exactly; a lowercase "customerVip" in the
     * JSON would leave this field null under Gson.
     */
    @JSONField
    @SerializedName("CustomerVip")
    private CustomerVip customerVip;
    @JSONField
    @SerializedName("VipPayments")
    private VipPayments vipPayments;

    @Override
    public String toString() {
        return "PaymentsResp{" +
                "redemptionCode=" + redemptionCode +
                ", customerVip=" + customerVip +
                ", vipPayments=" + vipPayments +
                '}';
    }

    public RedemptionCode getRedemptionCode() {
        return redemptionCode;
    }

    public void setRedemptionCode(RedemptionCode redemptionCode) {
        this.redemptionCode = redemptionCode;
    }

    public CustomerVip getCustomerVip() {
        return customerVip;
    }

    public void setCustomerVip(CustomerVip customerVip) {
        this.customerVip = customerVip;
    }

    public VipPayments getVipPayments() {
        return vipPayments;
    }

    public void setVipPayments(VipPayments vipPayments) {
        this.vipPayments = vipPayments;
    }
}
