/*
 * Creates the SQLite database file holding one "data" table of per-user readings keyed by a text
 * timestamp, plus a unique index on user and date. Android calls onCreate on the first open and
 * onUpgrade when the stored version is lower than DB_VERSION.
 */
package drarebex.blelib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import drarebex.blelib.utils.LOG;

/**
 * 数据库的创建与升级
 */
public class DBOpenHelper extends SQLiteOpenHelper {

    /**
     * onUpgrade compares against the literal 3, so raising this number alone makes onUpgrade run
     * without rebuilding the table.
     */
    private final static int DB_VERSION = 3; //数据库版本
    private final static String DB_NAME = "czjk"; // 数据库的名


    private final static String CREATE_TABLE_DATA = "CREATE TABLE data (id INTEGER " +
            "PRIMARY KEY AUTOINCREMENT, " +
            "user_id TEXT , " +
            "date TEXT , " +
            "type INTEGER," +
            "step INTEGER," +
            "heart_value INTEGER," +
            "resting_heart_value INTEGER," +
            "systolic_value INTEGER," +
            "diastolic_value INTEGER," +
            "sleep_move INTEGER);";
    private final static String DROP_TABLE = "DROP TABLE data";
    /**
     * Allows one row per user and date, which is why DBTools.saveData updates a matching row
     * instead of inserting a second one.
     */
    private final static String CREATE_TABLE_UNIQUE_INDEX = "CREATE UNIQUE INDEX IDX_data_USER_ID_DATE ON \"data\" (\"user_id\" ASC,\"date\" ASC );";

    public DBOpenHelper(Context context) {
        super(context, DB_NAME , null , DB_VERSION);
    }

    /**
     * 创建表
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //创建数据库时执行
        db.execSQL(CREATE_TABLE_DATA);
        db.execSQL(CREATE_TABLE_UNIQUE_INDEX);
        LOG.i("创建数据库");
    }

    /**
     * 旧版本低于3时删除并重建表。
     * @param oldVersion 旧的版本号
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Databases older than version 3 lose all stored rows here, since the table is dropped
        // before being recreated with its index.
        if (oldVersion < 3){
            db.execSQL(DROP_TABLE);
            db.execSQL(CREATE_TABLE_DATA);
            db.execSQL(CREATE_TABLE_UNIQUE_INDEX);
        }
        LOG.i("创建数据库");
    }

    public boolean deleteDatabase(Context context) {
        return context.deleteDatabase(DB_NAME);
    }
}
