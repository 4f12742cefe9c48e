/*
 * Shared column-name constants for the uuid and creation-time columns.
 */
package com.valmero.prometronome;

public interface PMBaseColumns {
    String COL_UUID = "uuid";
    String COL_CREATED_AT = "created_at";
}
