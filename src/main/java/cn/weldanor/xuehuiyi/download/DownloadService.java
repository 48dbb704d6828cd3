package cn.weldanor.xuehuiyi.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.weldanor.xuehuiyi.entity.DownloadInfo;

/**
 * The saved progress of each download thread, one row per url and thread, in a table of its own.
 */
public class DownloadService {
    private final SQLiteOpenHelper mHelper;

    public DownloadService(Context context) {
        mHelper = new SQLiteOpenHelper(context, "download", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("create table if not exists download_info(thread_id integer, path TEXT, download_size integer)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public synchronized boolean isExist(String path) {
        Cursor cursor = mHelper.getReadableDatabase().rawQuery(
                "select count(*) from download_info where path=?", new String[]{path});
        cursor.moveToFirst();
        boolean exist = cursor.getInt(0) > 0;
        cursor.close();
        return exist;
    }

    /**
     * The bytes that all threads of this url have written so far.
     */
    public synchronized int getDownloadSize(String path) {
        Cursor cursor = mHelper.getReadableDatabase().rawQuery(
                "select sum(download_size) from download_info where path=?", new String[]{path});
        cursor.moveToFirst();
        int size = cursor.getInt(0);
        cursor.close();
        return size;
    }

    /**
     * The bytes that one thread of this url has written so far, 0 when none are saved.
     */
    public synchronized int getThreadDownloadSize(String path, int threadId) {
        Cursor cursor = mHelper.getReadableDatabase().rawQuery(
                "select download_size from download_info where path=? and thread_id=?",
                new String[]{path, String.valueOf(threadId)});
        int size = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        cursor.close();
        return size;
    }

    /**
     * Saves the thread's progress, replacing what it had saved before.
     */
    public synchronized void save(DownloadInfo info) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        Object[] key = {info.getPath(), info.getThreadId()};
        db.execSQL("delete from download_info where path=? and thread_id=?", key);
        db.execSQL("insert into download_info(path, thread_id, download_size) values(?,?,?)",
                new Object[]{info.getPath(), info.getThreadId(), info.getDownloadSize()});
    }

    public synchronized void delete(String path) {
        mHelper.getWritableDatabase().execSQL("delete from download_info where path=?", new Object[]{path});
    }
}
