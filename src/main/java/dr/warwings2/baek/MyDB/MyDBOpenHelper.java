/*
 * Opens the "instaDown" SQLite database at version 2, creates the instagram_file table on first
 * use, and adds the two status columns when an older database is upgraded.
 */
package dr.warwings2.baek.MyDB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyDBOpenHelper extends SQLiteOpenHelper {

    public MyDBOpenHelper(Context context) {
        super(context, "instaDown", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Fresh databases already get likeStatus and hideStatus here, so onUpgrade is not reached
        // for them.
        db.execSQL("CREATE TABLE instagram_file (id integer primary key autoincrement, username varchar(100),accountNumber varchar(100), downPath varchar(1000),imgPath varchar(1000),videoPath varchar(1000),userImg varchar(1000),status varchar(1),showStatus varchar(1), createTime TIMESTAMP default (datetime('now', 'localtime')),updateTime long(20),likeStatus int(1) DEFAULT (0),hideStatus int(1) DEFAULT (0)) ;");
    }
    // 版本发生跟新会执行当前方法
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        System.out.println("onUpgrade 数据库被更新了");
        // Runs only for an existing file whose stored version is lower than 2; both ALTERs add
        // their column with default 0.
        db.execSQL("alter table instagram_file add likeStatus int(1) DEFAULT (0);");
        db.execSQL("alter table instagram_file add hideStatus int(1) DEFAULT (0);");
    }
}
