package com.valmero.prometronome.baselib.data.db.entity;

import java.io.Serializable;

/**
 * A user's Pro state: status 1 is Pro, 0 expired; endDate as the server sends it
 * ("yyyy-MM-dd HH:mm:ss"). Embedded in User, so its column names must not clash with User's.
 */
public class CustomerVip implements Serializable {
    private int status;
    private String endDate;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    @Override
    public String toString() {
        return "CustomerVip{status=" + status + ", endDate='" + endDate + "'}";
    }
}
