/*
 * Builds a version-1 instagram_file table with one row by hand, then opens it through
 * MyDBOpenHelper. It checks that the upgrade raises the version to 2, adds likeStatus and
 * hideStatus, and keeps the row.
 */
package dr.warwings2.baek.MyDB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 19: a version-1 database gets the likeStatus and hideStatus columns and keeps its rows. */
@RunWith(RobolectricTestRunner.class)
public class MyDBOpenHelperTest {

    @Test
    public void upgradesVersionOneDatabase() {
        Context context = RuntimeEnvironment.getApplication();
        // The version-1 table: the current one without likeStatus and hideStatus.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("instaDown"), null);
        // The same schema as now, minus the two status columns, so only the upgrade can add them.
        old.execSQL("CREATE TABLE instagram_file (id integer primary key autoincrement, username varchar(100),accountNumber varchar(100), downPath varchar(1000),imgPath varchar(1000),videoPath varchar(1000),userImg varchar(1000),status varchar(1),showStatus varchar(1), createTime TIMESTAMP default (datetime('now', 'localtime')),updateTime long(20))");
        ContentValues row = new ContentValues();
        row.put("accountNumber", "sunny_days");
        row.put("imgPath", "/InstStory/a.jpg");
        old.insert("instagram_file", null, row);
        // The stored version must be 1 so that opening through the helper runs its upgrade path
        // and not its create path.
        old.setVersion(1);
        old.close();

        SQLiteDatabase db = new MyDBOpenHelper(context).getWritableDatabase();
        assertEquals(2, db.getVersion());
        Cursor cursor = db.rawQuery("select accountNumber, likeStatus, hideStatus from instagram_file", null);
        assertTrue(cursor.moveToNext());
        assertEquals("sunny_days", cursor.getString(0));
        // Both new columns read as 0 for the existing row.
        assertEquals(0, cursor.getInt(1));
        assertEquals(0, cursor.getInt(2));
        // The count confirms the upgrade neither dropped nor duplicated the row.
        assertEquals(1, cursor.getCount());
        cursor.close();
        db.close();
    }
}
