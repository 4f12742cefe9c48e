package com.valmero.prometronome.baselib.data.response.bean;

import java.util.List;

/**
 * A page of results: {"list": [...]}.
 */
public class ListResponse<T> {
    private List<T> list;

    public List<T> getList() {
        return list;
    }
}
