/*
 * Creates the SQLite database that holds the collections and resource tables, at a schema version
 * fixed to VERSION. onCreate runs both CREATE statements the first time the database is opened.
 * "if not exists" keeps them from failing if a table is already there.
 */
package cn.weldanor.xuehuiyi.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class XhyDBHelper extends SQLiteOpenHelper {

    private static final int VERSION = 1;
    /**
     * collection_data_id is the primary key, so a second collection with the same data id is
     * rejected.
     */
    private String CREATE_TABLE_COLLECTION = "create table if not exists collections(collection_data_id integer primary key,user_id integer,collection_name TEXT,type integer,type_name TEXT,collection_webview_url TEXT, publisher TEXT, comment TEXT)";
    /**
     * The resource table has no key, so duplicate rows with the same dataId are allowed.
     */
    private String CREATE_TABLE_RESOURCE = "create table if not exists resource(name TEXT,type integer,dataId integer,path TEXT)";

    /**
     * Opens the database named by DataBaseField.DBName with the default cursor factory.
     */
    public XhyDBHelper(Context context) {
        super(context, DataBaseField.DBName, null, VERSION);
    }

    // the given version is ignored; the schema version is always VERSION
    public XhyDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_COLLECTION);
        db.execSQL(CREATE_TABLE_RESOURCE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
