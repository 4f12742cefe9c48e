/*
 * Lets Room keep User's list of CustomerVip in one text column: Gson writes the list as a JSON
 * array, and the TypeToken keeps the element type when it reads the array back.
 */
package com.valmero.prometronome.baselib.data.db.entity;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Stores User's list of CustomerVip as a JSON string column.
 */
public class DataConverter {
    private static final Gson GSON = new Gson();

    @TypeConverter
    public static String fromCustomerVipList(List<CustomerVip> list) {
        return GSON.toJson(list);
    }

    @TypeConverter
    public static List<CustomerVip> toCustomerVipList(String json) {
        return GSON.fromJson(json, new TypeToken<List<CustomerVip>>() {}.getType());
    }
}
