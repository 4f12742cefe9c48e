package com.valmero.prometronome.baselib.data.db;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.valmero.prometronome.baselib.ProMetronomeApplication;
import com.valmero.prometronome.baselib.data.db.dao.UserDao;
import com.valmero.prometronome.baselib.data.db.entity.User;

/**
 * The app's Room database (file "metronome.db"), holding the logged-in user.
 */
@Database(entities = {User.class}, version = 1, exportSchema = false)
public abstract class MetronomeDatabase extends RoomDatabase {
    private static volatile MetronomeDatabase instance;

    public abstract UserDao userDao();

    /**
     * Main-thread queries are allowed: UserCache.initCache reads the user on the caller's thread
     * at start-up.
     */
    public static MetronomeDatabase getInstance() {
        if (instance == null) {
            synchronized (MetronomeDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(ProMetronomeApplication.getInstance(),
                            MetronomeDatabase.class, "metronome.db")
                            .allowMainThreadQueries()
                            .build();
                }
            }
        }
        return instance;
    }
}
