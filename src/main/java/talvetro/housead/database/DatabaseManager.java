/*
 * Creates the ad database once by making its folder and constructing AdInfoDB. Success is judged
 * by whether AdInfoDB.databaseHandler is non-null afterwards. A construction failure is printed
 * and leaves the handler null, so the next call tries again.
 */
package talvetro.housead.database;

import talvetro.housead.InterstitialHouseAdConfiguration;

import java.io.File;

/**
 * 创建（仅一次）SD 卡上的广告数据库
 */
public class DatabaseManager {

    /** @return true 数据库可用 */
    public boolean checkDatabase() {
        if (AdInfoDB.databaseHandler == null) {
            try {
                new File(InterstitialHouseAdConfiguration.AD_PICTURE_DATABASE_ROOT_PATH).mkdirs();
                new AdInfoDB(InterstitialHouseAdConfiguration.AD_PICTURE_DATABASE_ROOT_PATH
                        + InterstitialHouseAdConfiguration.AD_DATABASE_NAME, null,
                        InterstitialHouseAdConfiguration.DATABASE_VERSION);
            } catch (Exception e) {
                e.printStackTrace();
                AdInfoDB.databaseHandler = null;
            }
        }
        return AdInfoDB.databaseHandler != null;
    }
}
