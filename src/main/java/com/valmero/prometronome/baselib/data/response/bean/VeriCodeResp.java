package com.valmero.prometronome.baselib.data.response.bean;

/**
 * Answer to a verification-code request. The callers take an empty code as "sent".
 */
public class VeriCodeResp {
    private String code;

    public String getCode() {
        return code;
    }
}
