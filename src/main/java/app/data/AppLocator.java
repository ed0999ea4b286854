package app.data;

import android.content.Context;

import com.talrera.music.mp3.object.data.db.GreenDAOHelper;
import com.talrera.music.mp3.object.playeritem.DaoMaster;
import com.talrera.music.mp3.object.playeritem.DaoSession;

/**
 * Hands out the one GreenDAOHelper of the app. The first init opens the database with the
 * application context (MyApplication does it at start); later calls do nothing.
 */
public class AppLocator {

    private static final String DATABASE_NAME = "music.db";
    private static AppLocator instance;

    private GreenDAOHelper greenDAOHelper;

    public static synchronized AppLocator getInstance() {
        if (instance == null) {
            instance = new AppLocator();
        }
        return instance;
    }

    public synchronized void init(Context context) {
        if (greenDAOHelper == null) {
            Context appContext = context.getApplicationContext();
            DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(appContext, DATABASE_NAME);
            DaoSession daoSession = new DaoMaster(helper.getWritableDb()).newSession();
            greenDAOHelper = new GreenDAOHelper(appContext, daoSession);
        }
    }

    public GreenDAOHelper getGreenDAOHelper() {
        return greenDAOHelper;
    }
}
