/*
 * A Pro purchase order filled by Gson, whose two fields show only through toString.
 */
package com.valmero.prometronome.baselib.data.response.bean;

import java.io.Serializable;

/**
 * A Pro purchase order.
 */
public class VipPayments implements Serializable {
    private int time;
    private String status;

    @Override
    public String toString() {
        return "VipPayments{time=" + time + ", status='" + status + "'}";
    }
}
