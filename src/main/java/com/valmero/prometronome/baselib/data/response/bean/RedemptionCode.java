package com.valmero.prometronome.baselib.data.response.bean;

import java.io.Serializable;

/**
 * A redeemed code; time is what it adds to Pro (shown in vip_success_tip).
 */
public class RedemptionCode implements Serializable {
    private int time;

    public int getTime() {
        return time;
    }

    @Override
    public String toString() {
        return "RedemptionCode{time=" + time + '}';
    }
}
