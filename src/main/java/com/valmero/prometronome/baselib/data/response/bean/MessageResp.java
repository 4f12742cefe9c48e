/*
 * Generic response envelope that pairs a state string with a typed data payload; it is
 * serializable and exposes bean accessors for JSON binding. main parses the first command-line
 * argument as JSON into a MessageResp holding a PaymentsResp, and prints its fields when the state
 * is payments.
 */
package com.valmero.prometronome.baselib.data.response.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;

public class MessageResp<T> implements Serializable {

    @JSONField
    private String state;
    private T data;

    @JSONField
    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "MessageResp{" +
                "state='" + state + '\'' +
                ", data=" + data +
                '}';
    }

    public static void main(String[] args) {
        Gson gson = new Gson();
        String res = args[0].toString();
        // The anonymous TypeToken subclass keeps the full generic type, so Gson builds a
        // PaymentsResp for data.
        MessageResp<PaymentsResp> socketResp = gson.fromJson(res, new TypeToken<MessageResp<PaymentsResp>>() {}.getType());
        if(socketResp != null){
            // The literal comes first, so a missing state yields false instead of throwing.
            if("payments".equals(socketResp.getState())){
                System.out.println("socket pay result state::"+socketResp.getState());
                System.out.println("socket pay result data::"+socketResp.getData());
                System.out.println("socket pay result customerVip::"+socketResp.getData().getCustomerVip());
                System.out.println("socket pay result getVipPayments::"+socketResp.getData().getVipPayments());
            }
        }

    }
}
