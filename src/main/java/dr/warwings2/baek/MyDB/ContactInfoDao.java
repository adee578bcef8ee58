/*
 * Stores and queries media records in the SQLite table instagram_file, which holds one row per
 * saved image or video and an avatar row per account flagged by userImg = 1. Each method that
 * reaches the database builds a new MyDBOpenHelper on MainActivity.mContext and opens a writable
 * connection. It runs one SQL statement with bound arguments, copies any result rows into
 * InstaGramItem objects, a string or an int, then closes the cursor and connection, so nothing is
 * kept between calls. The methods interact only through shared columns: updateTime orders most
 * lists and is rewritten by the like and time updates, hideStatus gates the liked and avatar
 * lists, and the deleteRepeat pair trims duplicate avatar rows.
 */
package dr.warwings2.baek.MyDB;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import dr.warwings2.baek.MainActivity;
import dr.warwings2.baek.Pojo.InstaGramItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Two kinds of row share the table. Rows with userImg = 1 hold an account's avatar path together
 * with the account-level showStatus and hideStatus. The other rows are archived images or videos.
 * In SQL, userImg != 1 is not true when userImg is NULL, so a media row needs a non-NULL userImg
 * other than 1 to show up in the archive queries.
 */
public class ContactInfoDao {

    /**
     * Written into showStatus by addUserImg. addUserVideo leaves showStatus out of its insert, so
     * video rows get the column's default instead.
     */
    private String showStatus_show = "1";  //展示的图片

    /**
     * select all of the image about request account number
     * @param accountNumber
     * @return
     */
    public List<InstaGramItem> selectAllImg(String accountNumber) {
        // Returns every non-avatar row of the account with only imgPath and videoPath filled; the
        // other InstaGramItem fields are never set. There is no ORDER BY, so the list comes back
        // in whatever order SQLite returns, and an account with no rows gives an empty list.
        MyDBOpenHelper helper = new MyDBOpenHelper(MainActivity.mContext);
        SQLiteDatabase db = helper.getWritableDatabase();
        String sql = "select imgPath,videoPath  from instagram_file where accountNumber = ? and userImg != 1";
        Cursor cursor = db.rawQuery(sql, new String[]{accountNumber});
        List<InstaGramItem> list = new ArrayList<InstaGramItem>();
        while (cursor.moveToNext()) {
            InstaGramItem item = new InstaGramItem();
            String img = cursor.getString(0);
            item.setImgPath(img);
            String video = cursor.getString(1);
            item.setVideoPath(video);
            list.add(item);
        }
        cursor.close();
        db.close();
        return list;
    }

    /**
     * 通过accountNumber 获取头像
     * @param accountNumber
     * @return
     */
    public String selectUsernameImg(String accountNumber) {
        // A null account returns an empty string, but an account with no avatar row falls through
        // and returns null, so callers can see two different empty results.
        if (accountNumber == null) {
            return "";
        }
        MyDBOpenHelper helper = new MyDBOpenHelper(MainActivity.mContext);
        SQLiteDatabase db = helper.getWritableDatabase();
        String sql = "select imgPath  from instagram_file where accountNumber = ? and userImg == 1";
        Cursor cursor = db.rawQuery(sql, new String[]{accountNumber});
        String imgPath = null;
        // The loop keeps the last row read. With no ORDER BY, which of several avatar rows for one
        // account wins is left to SQLite; the deleteRepeat methods reduce such duplicates.
        while (cursor.moveToNext()) {
            imgPath = cursor.getString(0);
        }
        cursor.close();
        db.close();
        return imgPath;
    }

    /**
     * 删除该用户所有信息
     * @param account
     */
    public void deleteTotalData(String account) {
        // Only accountNumber is matched, so the account's avatar row and all of its media rows are
        // removed together.
        MyDBOpenHelper helper = new MyDBOpenHelper(MainActivity.mContext);
        SQLiteDatabase db = helper.getWritableDatabase();
        String sql = "DELETE FROM instagram_file WHERE accountNumber = ?;";
        db.execSQL(sql, new Object[]{account});
        db.close();
    }

    /**
     * 通过id删除图片
     * @param id
     */
    public void deleteImage(int id) {
        MyDBOpenHelper helper = new MyDBOpenHelper(MainActivity.mContext);
        SQLiteDatabase db = helper.getWritableDatabase();
        String sql = "DELETE FROM instagram_file WHERE id = ?;";
        db.execSQL(sql, new Object[]{id});
        db.close();
    }

    /**
     * get seal page
     * @param accountNumber
     * @return
     */
    public InstaGramItem selectSealPage(String accountNumber) {
        // A null account returns null. An account with no media rows returns an InstaGramItem
        // whose fields were never set, because the item is built before the cursor is read.
        if (accountNumber == null) {
            return null;
        }
        MyDBOpenHelper helper = new MyDBOpenHelper(MainActivity.mContext);
        SQLiteDatabase db = helper.getWritableDatabase();
        // Picks the single media row with the latest updateTime. For example, with rows at 100 and
        // 200 the 200 row is returned; a later updateImageDownTime or updateLikeStatus on the 100
        // row stamps it with the current time and makes it the one returned.
        String sql = "select imgPath,videoPath  from instagram_file where accountNumber = ? and userImg != 1 order by updateTime desc limit 1";
        Cursor cursor = db.rawQuery(sql, new String[]{accountNumber});
        InstaGramItem item = new InstaGramItem();
        while (cursor.moveToNext()) {
            String imgPath = cursor.getString(0);
            item.setImgPath(imgPath);
            String videoPath = cursor.getString(1);
            item.setVideoPath(videoPath);
        }
        cursor.close();
        db.close();
        return item;
    }

    /**
     * 通过accountNumber 获取用户头像的条数
     * @param accountNumber
     * @return
     */
    public Integer selectUserImg(String accountNumber) {
        // A count(*) query always yields exactly one row, so the loop runs once and a missing
        // account gives 0. A result above 1 means the account has duplicate avatar rows.
        MyDBOpenHelper helper = new MyDBOpenHelper(MainActivity.mContext);
        SQLiteDatabase db = helper.getWritableDatabase();
        String sql = "select count(*) from instagram_file where accountNumber = ? and userImg = 1";
        Cursor cursor = db.rawQuery(sql, new String[]{accountNumber});
        cursor.getCount();
        int totalNum = 0;
        while (cursor.moveToNext()) {
            totalNum = cursor.getInt(0);
        }
        cursor.close();
        db.close();
        return totalNum;
    }

    /**
     * 获取地址为videoPath的信息
     * （目的：存在时，不进行数据的插入）
     * @param accountNumber
     * @param videoPath
     * @return
     */
    public Integer selectOneVideo(String accountNumber, String videoPath) {
        // Counts rows of this account whose videoPath equals the argument, to check whether a
        // video is already stored before inserting it; 0 means absent, and a path stored twice
        // gives 2.
        MyDBOpenHelper helper = new MyDBOpenHelper(MainActivity.mContext);
        SQLiteDatabase db = helper.getWritableDatabase();
        String sql = "select count(*) from instagram_file where accountNumber = ? and videoPath = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{accountNumber, videoPath});
        cursor.getCount();
        int totalNum = 0;
        while (cursor.moveToNext()) {
            totalNum = cursor.getInt(0);
        }
        cursor.close();
        db.close();
        return totalNum;
    }

    /**
     * 获取地址为imgPath的信息
     * （目的：存在时，不进行数据的插入）
     * @param accountNumber
     * @param imgPath
     * @return
     */
    public Integer selectOneImage(String accountNumber, String imgPath) {
        // Unlike selectOneVideo, a null account returns 0 here without opening the database.
        if (accountNumber == null) {
            return 0;
        }
        MyDBOpenHelper helper = new MyDBOpenHelper(MainActivity.mContext);
        SQLiteDatabase db = helper.getWritableDatabase();
        String sql = "select count(*) from instagram_file where accountNumber = ? and imgPath = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{accountNumber, imgPath});
        cursor.getCount();
        int totalNum = 0;
        while (cursor.moveToNext()) {
            totalNum = cursor.getInt(0);
        }
        cursor.close();
        db.close();
        return totalNum;
    }

    /**
     * add image inf
     * @param username
     * @param accountNumber
     * @param downFile
     * @param imgPath
     * @param isUserImg
     * @param likeStatus
     * @param hideStatus
     * @param updateTime
     */
    public void addUserImg(String username, String accountNumber,
                           String downFile, String imgPath, Integer isUserImg, int likeStatus, int hideStatus, long updateTime) {
        // Inserts one row with no existence check. An isUserImg of 1 creates an avatar row, any
        // other value an archive row, and calling it twice for the same account and path stores
        // two rows. updateTime comes from the caller, whereas the update methods stamp
        // System.currentTimeMillis themselves.
        MyDBOpenHelper helper = new MyDBOpenHelper(MainActivity.mContext);
        SQLiteDatabase db = helper.getWritableDatabase();
        String sql = "insert into instagram_file (username,accountNumber,downPath,imgPath,userImg,showStatus,updateTime,likeStatus,hideStatus) values (?,?,?,?,?,?,?,?,?);";
        db.execSQL(sql, new Object[]{
                username, accountNumber, downFile, imgPath, isUserImg, showStatus_show, updateTime, likeStatus, hideStatus
        });
        db.close();
    }

    /**
     * add video inf
     * @param username
     * @param accountNumber
     * @param downFile
     * @param videoPath
     * @param isUserImg
     * @param likeStatus
     * @param hideStatus
     * @param updateTime
     */
    public void addUserVideo(String username, String accountNumber,
                             String downFile, String videoPath, Integer isUserImg, int likeStatus, int hideStatus, long updateTime) {
        // Works like addUserImg but fills videoPath instead of imgPath and leaves showStatus out
        // of the insert.
        MyDBOpenHelper helper = new MyDBOpenHelper(MainActivity.mContext);
        SQLiteDatabase db = helper.getWritableDatabase();
        String sql = "insert into instagram_file (username,accountNumber,downPath,videoPath,userImg,updateTime,likeStatus,hideStatus) values (?,?,?,?,?,?,?,?);";
        db.execSQL(sql, new Object[]{
                username, accountNumber, downFile, videoPath, isUserImg, updateTime, likeStatus, hideStatus
        });
        db.close();
        System.out.println("保存完毕");
    }

    /**
     * update iamge updateTime
     * @param imgPath
     */
    public void updateImageDownTime(String imgPath) {
        // Matches on imgPath alone, across all accounts, and sets updateTime to the current time
        // in epoch milliseconds. Every row with that path therefore moves to the front of the
        // lists ordered by updateTime desc.
        MyDBOpenHelper helper = new MyDBOpenHelper(MainActivity.mContext);
        long time = System.currentTimeMillis();
        SQLiteDatabase db = helper.getWritableDatabase();
        String sql = "update instagram_file SET updateTime = ? WHERE imgPath = ?;";
        db.execSQL(sql, new Object[]{
                time, imgPath
        });
        db.close();
    }

    /**
     * update video updateTime
     * @param videoPath
     */
    public void updateVideoDownTime(String videoPath) {
        // The video counterpart of updateImageDownTime: it matches on videoPath alone, across all
        // accounts.
        MyDBOpenHelper helper = new MyDBOpenHelper(MainActivity.mContext);
        long time = System.currentTimeMillis();
        SQLiteDatabase db = helper.getWritableDatabase();
        String sql = "update instagram_file SET updateTime = ? WHERE videoPath = ?;";
        db.execSQL(sql, new Object[]{
                time, videoPath
        });
        db.close();
    }

    /**
     * 修改头像地址和 showStatus 状态值
     * @param accountNumber
     * @param imgPath
     * @param status
     */
    public void updateUserImg(String accountNumber, String imgPath, int status) {
        // Rewrites imgPath and showStatus on every avatar row of the account. The userImg = 1
        // filter leaves the account's media rows unchanged.
        MyDBOpenHelper helper = new MyDBOpenHelper(MainActivity.mContext);
        SQLiteDatabase db = helper.getWritableDatabase();
        String sql = "update instagram_file SET imgPath = ?,showStatus = ? WHERE userImg = 1 and accountNumber = ?;";
        db.execSQL(sql, new Object[]{
                imgPath, status, accountNumber,
        });
        db.close();
    }


    /**
     * 获取 userImg 为1的信息条数
     * @param accountNumber
     * @return
     */
    public int selectUserInfo(String accountNumber) {
        // Counts the same rows as selectUserImg, but a null account returns 0 without opening the
        // database.
        if (accountNumber == null) {
            return 0;
        }
        MyDBOpenHelper helper = new MyDBOpenHelper(MainActivity.mContext);
        SQLiteDatabase db = helper.getWritableDatabase();
        String sql = "select count(*) from instagram_file where userImg = 1 and accountNumber = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{
                accountNumber,
        });
        cursor.getCount();
        int totalNum = 0;
        while (cursor.moveToNext()) {
            totalNum = cursor.getInt(0);
        }
        cursor.close();
        db.close();
        return totalNum;
    }

    /**
     * 获取 userImg 为1是信息的条数
     * @return
     */
    public int selectItemNum() {
        // Counts avatar rows across all accounts, hidden ones included. selectListAll drops hidden
        // accounts, so the two results can differ.
        MyDBOpenHelper helper = new MyDBOpenHelper(MainActivity.mContext);
        SQLiteDatabase db = helper.getWritableDatabase();
        String sql = "select count(*) from instagram_file where userImg =1";
        Cursor cursor = db.rawQuery(sql, null);
        cursor.getCount();
        int totalNum = 0;
        while (cursor.moveToNext()) {
            totalNum = cursor.getInt(0);
        }
        cursor.close();
        db.close();
        return totalNum;
    }

    /**
     * 获取 userImg 为1是存档信息
     * @return
     */
    public List<InstaGramItem> selectListAll() {
        // Lists avatar rows of every account, newest updateTime first, with id, status and
        // showStatus filled so that callers can act on a row by id.
        List<InstaGramItem> instaGramItems = new ArrayList<InstaGramItem>();
        MyDBOpenHelper helper = new MyDBOpenHelper(MainActivity.mContext);
        SQLiteDatabase db = helper.getWritableDatabase();
        String sql = "select username,accountNumber,imgPath,status,showStatus,hideStatus,id from instagram_file where userImg = 1 order by updateTime desc";
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            InstaGramItem item = new InstaGramItem();
            String username = cursor.getString(0);
            item.setUsername(username);
            String accountNumber = cursor.getString(1);
            item.setAccountNumber(accountNumber);
            item.setUsername(username);
            String imgPath = cursor.getString(2);
            item.setImgPath(imgPath);
            String status = cursor.getString(3);
            item.setStatus(status);
            String showStatus = cursor.getString(4);
            item.setShowStatus(showStatus);
            int hideStatus = cursor.getInt(5); //hide 状态值
            int id = cursor.getInt(6);
            item.setId(id);
            // Hidden accounts are filtered in Java rather than in SQL. A row with hideStatus 1
            // belongs to selectLockImage, and any other value keeps it here, so the two lists
            // split the avatar rows between them.
            if (hideStatus != 1) {
                instaGramItems.add(item);
            }
        }
        cursor.close();
        db.close();
        return instaGramItems;
    }

    /**
     * 获取archive 中的存档的个数
     * @param accountNumber
     * @return
     */
    public int selectImgTotal(String accountNumber) {
        // Uses the same filter as selectItemList, so for a given account it equals the size of
        // that list. A null account returns 0 before the database is opened.
        if (accountNumber == null) {
            return 0;
        }
        MyDBOpenHelper helper = new MyDBOpenHelper(MainActivity.mContext);
        SQLiteDatabase db = helper.getWritableDatabase();
        String sql = "select count(*) from instagram_file where userImg != 1 and accountNumber = ?;";
        Cursor cursor = db.rawQuery(sql, new String[]{
                accountNumber,
        });
        int totalNum = 0;
        while (cursor.moveToNext()) {
            totalNum = cursor.getInt(0);
        }
        cursor.close();
        db.close();
        return totalNum;
    }


    /**
     * 查询此账号下所有存档图片
     * @param account
     * @return
     */
    public List<InstaGramItem> selectItemList(String account) {
        MyDBOpenHelper helper = new MyDBOpenHelper(MainActivity.mContext);
        List<InstaGramItem> instaGramItems = new ArrayList<InstaGramItem>();
        SQLiteDatabase db = helper.getWritableDatabase();
        // Ordered by id descending rather than by updateTime. Touching a row's updateTime
        // therefore does not reorder this list, unlike selectItemListByNumber.
        String sql = "select username,accountNumber,imgPath,videoPath,status,id from instagram_file where userImg != 1 and accountNumber = ? Order by id desc;";
        Cursor cursor = db.rawQuery(sql, new String[]{
                account
        });
        while (cursor.moveToNext()) {
            InstaGramItem item = new InstaGramItem();
            String username = cursor.getString(0);
            item.setUsername(username);
            String accountNumber = cursor.getString(1);
            item.setAccountNumber(accountNumber);
            String imgPath = cursor.getString(2);
            item.setImgPath(imgPath);
            String videoPath = cursor.getString(3);
            item.setVideoPath(videoPath);
            String status = cursor.getString(4);
            item.setStatus(status);
            int id = cursor.getInt(5);
            item.setId(id);
            instaGramItems.add(item);
        }
        cursor.close();
        db.close();
        return instaGramItems;
    }

    /**
     * 获取对应显示的条目
     * @param account
     * @param number
     * @return
     */
    public List<InstaGramItem> selectItemListByNumber(String account, String number) throws Exception {
        // A null account returns null, not an empty list.
        if (account == null) {
            return null;
        }
        MyDBOpenHelper helper = new MyDBOpenHelper(MainActivity.mContext);
        // The inner query takes the newest number media rows by updateTime, and the outer query
        // re-sorts them ascending. For example, with number "3" and updateTimes 10, 20, 30 and 40,
        // the inner query gives 40, 30, 20 and the method returns 20, 30, 40.
        String sql = "select username,accountNumber,imgPath,videoPath,status,downPath,id,likeStatus,id from (select username,accountNumber,imgPath,videoPath,status,downPath,id,updateTime,likeStatus from instagram_file where userImg != 1 and accountNumber = ? order by updateTime desc limit ?) s order by s.updateTime asc;";
        String[] selectionArgs = null;
        // With no number, the limited subquery is replaced by a plain query that returns every
        // media row of the account newest first, the opposite direction to the limited case.
        if (number == null) {
            sql = "select username,accountNumber,imgPath,videoPath,status,downPath,id,likeStatus,id from instagram_file where userImg != 1 and accountNumber = ? Order by updateTime desc;";
            selectionArgs = new String[]{
                    account,
            };
        } else {
            selectionArgs = new String[]{
                    account, String.valueOf(number)
            };
        }
        List<InstaGramItem> instaGramItems = new ArrayList<InstaGramItem>();
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        while (cursor.moveToNext()) {
            InstaGramItem item = new InstaGramItem();
            String username = cursor.getString(0);
            item.setUsername(username);
            String accountNumber = cursor.getString(1);
            item.setAccountNumber(accountNumber);
            String imgPath = cursor.getString(2);
            item.setImgPath(imgPath);
            String videoPath = cursor.getString(3);
            item.setVideoPath(videoPath);
            String status = cursor.getString(4);
            item.setStatus(status);
            String downPath = cursor.getString(5);
            item.setDownPath(downPath);
            int id = cursor.getInt(6);
            item.setId(id);
            int likeStatus = cursor.getInt(7);
            item.setLikeStatus(likeStatus);
            int id1 = cursor.getInt(8);
            item.setId(id1);
            instaGramItems.add(item);
        }
        cursor.close();
        db.close();
        return instaGramItems;
    }


    /**
     * 获取 likeStatus 为1 的条目
     * @return
     */
    public List<InstaGramItem> selectItemListByNumber() {
        // Lists liked rows of every account, newest updateTime first. userImg is not checked, so
        // avatar and media rows both qualify. hideStatus = 0 leaves out hidden accounts and rows
        // whose hideStatus is NULL. selectLikeImgTotal counts the same rows.
        MyDBOpenHelper helper = new MyDBOpenHelper(MainActivity.mContext);
        String sql = "select username,accountNumber,imgPath,videoPath,status,downPath,id,likeStatus from instagram_file where likeStatus = 1 and hideStatus = 0 order by updateTime desc;";
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        List<InstaGramItem> instaGramItems = new ArrayList<InstaGramItem>();
        while (cursor.moveToNext()) {
            InstaGramItem item = new InstaGramItem();
            String username = cursor.getString(0);
            item.setUsername(username);
            String accountNumber = cursor.getString(1);
            item.setAccountNumber(accountNumber);
            String imgPath = cursor.getString(2);
            item.setImgPath(imgPath);
            String videoPath = cursor.getString(3);
            item.setVideoPath(videoPath);
            String status = cursor.getString(4);
            item.setStatus(status);
            String downPath = cursor.getString(5);
            item.setDownPath(downPath);
            int id = cursor.getInt(6);
            item.setId(id);
            int likeStatus = cursor.getInt(7);
            item.setLikeStatus(likeStatus);
            instaGramItems.add(item);
        }
        cursor.close();
        db.close();
        return instaGramItems;
    }


    /**
     * 修改 showStatus 状态值
     * @param accountNumber
     * @param status
     */
    public void updateShowStatus(String accountNumber, String status) {
        // Only avatar rows change, and updateTime is left alone, so the account keeps its place in
        // selectListAll.
        MyDBOpenHelper helper = new MyDBOpenHelper(MainActivity.mContext);
        SQLiteDatabase db = helper.getWritableDatabase();
        String sql = "update instagram_file SET showStatus = ? WHERE userImg = 1 and accountNumber = ?;";
        db.execSQL(sql, new Object[]{
                status, accountNumber
        });
        db.close();
    }

    /**
     * 修改 showStatus 状态值 修改updateTime
     * @param accountNumber
     * @param status
     * @param dateTime
     */
    public void updateShowStatus(String accountNumber, String status, long dateTime) {
        // Also sets updateTime to the caller's value, which moves the account within selectListAll
        // and selectLockImage because both order by updateTime desc.
        MyDBOpenHelper helper = new MyDBOpenHelper(MainActivity.mContext);
        SQLiteDatabase db = helper.getWritableDatabase();
        String sql = "update instagram_file SET showStatus = ?,updateTime = ? WHERE userImg = 1 and accountNumber = ?;";
        db.execSQL(sql, new Object[]{
                status, dateTime, accountNumber
        });
        db.close();
    }

    /**
     * 根据 imgPath 删除数据
     * @param imagePath
     */
    public void deleteImage(String imagePath) {
        MyDBOpenHelper helper = new MyDBOpenHelper(MainActivity.mContext);
        SQLiteDatabase db = helper.getWritableDatabase();
        // Deletes every row with this imgPath in any account, including an avatar row that holds
        // the same path.
        String sql = "DELETE FROM instagram_file WHERE imgPath = ?;";
        db.execSQL(sql, new Object[]{
                imagePath
        });
        db.close();
    }

    /**
     * 根据 videoPath 删除数据
     * @param videoPath
     */
    public void deleteVideo(String videoPath) {
        MyDBOpenHelper helper = new MyDBOpenHelper(MainActivity.mContext);
        SQLiteDatabase db = helper.getWritableDatabase();
        // Deletes every row with this videoPath, whatever account it belongs to.
        String sql = "DELETE FROM instagram_file WHERE videoPath = ?;";
        db.execSQL(sql, new Object[]{
                videoPath
        });
        db.close();
    }



    /**
     * 通过比对，当accountNumber相同时，删除id较小的那条数据
     * （目的是为了保证，userImg == 1  的数据共存时，只有最后一条被采用）
     */
    public void deleteRepeat(){
        // Deletes only the lowest-id avatar row of each account that has more than one, so one
        // call shrinks each duplicate group by one. For example, with avatar ids 4, 9 and 12 for
        // one account, 4 is deleted and 9 and 12 remain until the next call. The statement has no
        // placeholders, hence the empty argument array.
        MyDBOpenHelper helper = new MyDBOpenHelper(MainActivity.mContext);
        SQLiteDatabase db = helper.getWritableDatabase();
        String sql = "delete from instagram_file where id in (select min(id ) from instagram_file where userImg = 1 group by accountNumber having count(accountNumber) > 1);";
        db.execSQL(sql,new Object[]{

        });
        db.close();
    }

    /**
     * 根据accountNumber 删除重复数据
     * @param accountNumber
     */
    public void deleteRepeat(String accountNumber){
        MyDBOpenHelper helper = new MyDBOpenHelper(MainActivity.mContext);
        SQLiteDatabase db = helper.getWritableDatabase();
        // Keeps the account's newest avatar row (max id over its userImg = 1 rows). With a single
        // avatar row the subquery yields NULL, `id < NULL` is never true, and nothing is deleted.
        String sql = "delete from instagram_file  where accountNumber = ? and userImg = 1  and  id < ( select max(id) from instagram_file t2 where t2.accountNumber = ? and t2.userImg = 1 group by accountNumber having count(t2.accountNumber) > 1 );";
        // The account is bound twice, once for the outer filter and once for the subquery. With
        // avatar ids 4, 9 and 12, the subquery gives 12 and both 4 and 9 go in a single call,
        // unlike the no-argument overload.
        db.execSQL(sql,new Object[]{
                accountNumber,
                accountNumber
        });
        db.close();
    }

    /**
     * 获取重复的 accountNumber
     * @return
     */
    public List<String> selectRepeatAccountNumber() {
        MyDBOpenHelper helper = new MyDBOpenHelper(MainActivity.mContext);
        List<String> repeatAccountNumbers = new ArrayList<String>();
        SQLiteDatabase db = helper.getWritableDatabase();
        // The inner query counts avatar rows per account, and the outer query keeps accounts with
        // more than one. For example, account A with two avatar rows and B with one gives [A];
        // each returned account is one that deleteRepeat(String) would trim.
        String sql = "select s.accountNumber accountNumber from (select count(*) count, * from instagram_file where userImg = 1 group by accountNumber) s where count > 1;";
        Cursor cursor = db.rawQuery(sql, new String[]{
        });
        while (cursor.moveToNext()) {
            String accountNumber = cursor.getString(0);
            repeatAccountNumbers.add(accountNumber);
        }
        cursor.close();
        db.close();
        return repeatAccountNumbers;
    }

    /**
     * 根据id 更新点赞状态，同时更新updateTime
     * @param id
     * @param likeStatus
     */
    public void updateLikeStatus(int id, int likeStatus) {
        // Stamps updateTime with the current time along with the like flag. A row set to
        // likeStatus 1 in a visible account therefore becomes the one selectLikeImageAll returns
        // and moves to the top of the liked list.
        MyDBOpenHelper helper = new MyDBOpenHelper(MainActivity.mContext);
        long time = System.currentTimeMillis();
        SQLiteDatabase db = helper.getWritableDatabase();
        String sql = "update instagram_file SET likeStatus = ?,updateTime = ? WHERE id = ?;";
        db.execSQL(sql, new Object[]{
                likeStatus, time, id
        });
        db.close();
    }


    /**
     * 获取 updateTime 最新的一条点赞条目
     * @return
     */
    public List<InstaGramItem> selectLikeImageAll() {
        MyDBOpenHelper helper = new MyDBOpenHelper(MainActivity.mContext);
        List<InstaGramItem> items = new ArrayList<InstaGramItem>();
        SQLiteDatabase db = helper.getWritableDatabase();
        // LIMIT 1 means the list holds at most one item, the most recently updated visible liked
        // row. updateTime is selected but not copied into the item.
        String sql = "select imgPath,videoPath,updateTime from instagram_file where likeStatus = 1 and hideStatus = 0 order by updateTime desc LIMIT 1;";
        Cursor cursor = db.rawQuery(sql, new String[]{
        });
        while (cursor.moveToNext()) {
            InstaGramItem item = new InstaGramItem();
            String imgPath = cursor.getString(0);
            item.setImgPath(imgPath);
            String videoPath = cursor.getString(1);
            item.setVideoPath(videoPath);
            items.add(item);
        }
        cursor.close();
        db.close();
        return items;
    }

    /**
     * 获取 likedImageList 存档的个数
     * @return
     */
    public int selectLikeImgTotal() {
        MyDBOpenHelper helper = new MyDBOpenHelper(MainActivity.mContext);
        SQLiteDatabase db = helper.getWritableDatabase();
        // Counts exactly the rows that selectItemListByNumber() with no arguments returns.
        String sql = "select count(*) from instagram_file where likeStatus = 1 and hideStatus == 0;";
        Cursor cursor = db.rawQuery(sql, null);
        int totalNum = 0;
        while (cursor.moveToNext()) {
            totalNum = cursor.getInt(0);
        }
        cursor.close();
        db.close();
        return totalNum;
    }


    /**
     * 获取 所有标记为hideStatus 的值
     * @return
     */
    public List<InstaGramItem> selectLockImage() {
        MyDBOpenHelper helper = new MyDBOpenHelper(MainActivity.mContext);
        SQLiteDatabase db = helper.getWritableDatabase();
        List<InstaGramItem> instaGramItems = new ArrayList<InstaGramItem>();

        // Returns avatar rows of hidden accounts, newest updateTime first; these are the rows
        // selectListAll leaves out. id is not read, so it stays unset on these items.
        String sql = "select username,accountNumber,imgPath,status,showStatus from instagram_file where userImg = 1 and hideStatus = 1 order by updateTime desc";
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            InstaGramItem item = new InstaGramItem();
            String username = cursor.getString(0);
            item.setUsername(username);
            String accountNumber = cursor.getString(1);
            item.setAccountNumber(accountNumber);
            item.setUsername(username);
            String imgPath = cursor.getString(2);
            item.setImgPath(imgPath);
            String status = cursor.getString(3);
            item.setStatus(status);
            String showStatus = cursor.getString(4);
            item.setShowStatus(showStatus);
            instaGramItems.add(item);
        }
        cursor.close();
        db.close();
        return instaGramItems;
    }

    /**
     * 根据accountnumber 改变hide 的值
     * @param account
     * @param status
     */
    public void updateHideStatus(String account,int status) {
        // Matches on accountNumber only, so the avatar row and all media rows of the account
        // change together. The liked queries, which require hideStatus = 0, then skip the
        // account's rows, and selectAccountNumberIsLock reads the new value from the avatar row.
        MyDBOpenHelper helper = new MyDBOpenHelper(MainActivity.mContext);
        System.currentTimeMillis();
        SQLiteDatabase db = helper.getWritableDatabase();
        String sql = "update instagram_file SET hideStatus = ? WHERE accountNumber = ?;";
        db.execSQL(sql, new Object[]{
                status, account
        });
        db.close();
    }

    /**
     * 获取所有 hideStatus 为 1 的头像条目
     * @return
     */
    public List<InstaGramItem> selectLike() {
        // Runs the same query as selectLockImage and fills the same fields, giving the avatar rows
        // whose hideStatus is 1.
        List<InstaGramItem> instaGramItems = new ArrayList<InstaGramItem>();
        MyDBOpenHelper helper = new MyDBOpenHelper(MainActivity.mContext);
        SQLiteDatabase db = helper.getWritableDatabase();
        String sql = "select username,accountNumber,imgPath,status,showStatus from instagram_file where userImg = 1 and hideStatus = 1 order by updateTime desc";
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            InstaGramItem item = new InstaGramItem();
            String username = cursor.getString(0);
            item.setUsername(username);
            String accountNumber = cursor.getString(1);
            item.setAccountNumber(accountNumber);
            String imgPath = cursor.getString(2);
            item.setImgPath(imgPath);
            String status = cursor.getString(3);
            item.setStatus(status);
            String showStatus = cursor.getString(4);
            item.setShowStatus(showStatus);
            instaGramItems.add(item);
        }
        cursor.close();
        db.close();
        return instaGramItems;
    }

    /**
     * 根据id 修改imgPath的存档地址
     * @param id
     * @param newSave
     */
    public void updateHideImgPath(int id, String newSave) {
        // Changes only the stored path of the row with this id. The id can come from
        // selectListAll, selectItemList or selectItemListByNumber.
        MyDBOpenHelper helper = new MyDBOpenHelper(MainActivity.mContext);
        SQLiteDatabase db = helper.getWritableDatabase();
        String sql = "update instagram_file SET imgPath = ? WHERE id = ?;";
        db.execSQL(sql, new Object[]{
                newSave, id,
        });
        db.close();
    }

    /**
     * 根据id 修改videoPath的存档地址
     * @param id
     * @param newSave
     */
    public void updateHideVideoPath(int id, String newSave) {
        // Runs the same statement as updateItemForVideo.
        MyDBOpenHelper helper = new MyDBOpenHelper(MainActivity.mContext);
        SQLiteDatabase db = helper.getWritableDatabase();
        String sql = "update instagram_file SET videoPath = ? WHERE id = ?;";
        db.execSQL(sql, new Object[]{
                newSave, id,
        });
        db.close();
    }

    /**
     * 根据accountNumber 查询hideStatus 状态值
     * @param accountNumber
     * @return
     */
    public int selectAccountNumberIsLock(String accountNumber) {
        // Reads hideStatus from the account's avatar row. The result is 0 for a null account, for
        // an account with no avatar row, or when the account is not hidden; with several avatar
        // rows, the last one read wins.
        if (accountNumber == null) {
            return 0;
        }
        MyDBOpenHelper helper = new MyDBOpenHelper(MainActivity.mContext);
        SQLiteDatabase db = helper.getWritableDatabase();
        String sql = "select hideStatus from instagram_file where  userImg = 1 and accountNumber = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{accountNumber});
        int status = 0;
        while (cursor.moveToNext()) {
            status = cursor.getInt(0);
        }
        cursor.close();
        db.close();
        return status;
    }


    /**
     * 根据videoPath 查询对应条目的id
     * @param videoPath
     * @return
     */
    public int selectItemForVideo(String videoPath) {
        // Matches videoPath across all accounts and returns the id of the last row read, or 0 when
        // nothing matches. It pairs with updateItemForVideo, which changes the path by that id.
        MyDBOpenHelper helper = new MyDBOpenHelper(MainActivity.mContext);
        SQLiteDatabase db = helper.getWritableDatabase();
        String sql = "select id from instagram_file where videoPath = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{
                videoPath,
        });
        int id = 0;
        while (cursor.moveToNext()) {
            id = cursor.getInt(0);
        }
        cursor.close();
        db.close();
        return id;
    }

    /**
     * 根据id 修改 videoPath
     * @param id
     * @param videoPath
     */
    public void updateItemForVideo(int id, String videoPath) {
        // Updates by id alone. If the id is the 0 that selectItemForVideo returns for a missing
        // path, only a row whose id is 0 would change.
        MyDBOpenHelper helper = new MyDBOpenHelper(MainActivity.mContext);
        SQLiteDatabase db = helper.getWritableDatabase();
        String sql = "update instagram_file SET videoPath = ? WHERE id = ?;";
        db.execSQL(sql, new Object[]{
                videoPath, id,
        });
        db.close();
    }
}
