/*
 * Event object carrying a payment type string and an integer result code.
 */
package com.valmero.prometronome.baselib.event;

public class PayResultEvent {

    public String payType;
    public int result;

    public PayResultEvent(String payType,int result) {
        this.payType = payType;
        this.result = result;
    }
}
