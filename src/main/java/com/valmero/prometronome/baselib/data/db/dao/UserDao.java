package com.valmero.prometronome.baselib.data.db.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.valmero.prometronome.baselib.data.db.entity.User;

@Dao
public interface UserDao {
    /**
     * Replaces a stored user with the same id; returns the row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(User user);

    @Delete
    void delete(User user);

    /**
     * The stored user (the table holds only the logged-in one), or null.
     */
    @Query("SELECT * FROM User LIMIT 1")
    User getLoginUser();
}
