/*
 * Builds a key-sorted map from alternating key and value arguments.
 */
package com.valmero.prometronome.baselib.data.request;

import java.util.Map;
import java.util.TreeMap;

public class RequestParamUtil {
    public static Map<String, String> createLocalParams(String... params) {
        Map<String, String> map = new TreeMap<>();
        // The loop steps by two, so params[i] is a key and params[i + 1] its value. An odd count
        // throws on the missing last value, and a repeated key keeps its last value.
        for (int i = 0; i < params.length; i += 2) {
            map.put(params[i], params[i + 1]);
        }
        return map;
    }
}
