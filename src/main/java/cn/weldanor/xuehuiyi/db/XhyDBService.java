/*
 * Singleton access point for reading and writing the collections and resource tables through
 * XhyDBHelper. Every method that touches the database opens it with getWritableDatabase, runs one
 * query, insert or delete, and closes it before returning, so no connection is held between calls.
 * Collections are keyed by data id: adding checks for an existing row first, and deleting matches
 * on data id. Resource rows are looked up and deleted by dataId. The list methods read every row
 * of a table into beans.
 */
package cn.weldanor.xuehuiyi.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.weldanor.xuehuiyi.bean.CollectionBean;
import cn.weldanor.xuehuiyi.bean.ResourceBean;

import java.util.ArrayList;
import java.util.List;

public class XhyDBService {
    private XhyDBHelper mDBHelper;
    /**
     * The single shared instance, built on the first getInstance call and reused after that.
     */
    private static XhyDBService mInstance;

    private XhyDBService(Context context) {
        mDBHelper = new XhyDBHelper(context);
    }

    /**
     * Only the first call's Context builds the helper; later calls return the same instance and
     * ignore their argument.
     */
    public static XhyDBService getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new XhyDBService(ctx);
        }
        return mInstance;
    }

    // returns -1 if a collection with the same data id is already stored
    public long addCollection(CollectionBean collection) {

        long i;
        // The existence check opens and closes its own database handle before this branch opens
        // another one.
        if (isCollectionExist(collection.getDataId())) {
            i = -1;
        } else {
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put(DataBaseField.XHY_COLLECTION_DATAID, collection.getDataId());
            cv.put(DataBaseField.XHY_COLLECTION_USERID, collection.getUserId());
            cv.put(DataBaseField.XHY_COLLECTION_COLLECTIONNAME, collection.getCollectionName());
            cv.put(DataBaseField.XHY_COLLECTION_COLLECTIONWEBVIEWURL, collection.getCollectionWebviewUrl());
            cv.put(DataBaseField.XHY_COLLECTION_TYPE, collection.getType());
            cv.put(DataBaseField.XHY_COLLECTION_TYPENAME, collection.getTypeName());
            cv.put(DataBaseField.XHY_COLLECTION_PUBLISHER, collection.getPublisher());
            cv.put(DataBaseField.XHY_COLLECTION_COMMENT, collection.getComment());
            // Android's insert returns the new row id, or -1 if SQLite rejects the row.
            i = db.insert(DataBaseField.TABLE_NAME_COLLECTIONS, null, cv);
            db.close();
        }
        return i;
    }

    public boolean isCollectionExist(int id) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        // The id is bound as text, e.g. 42 becomes "42", because query takes its selection
        // arguments as strings.
        Cursor cu = db.query(DataBaseField.TABLE_NAME_COLLECTIONS, null, DataBaseField.XHY_COLLECTION_DATAID + "=?", new String[]{id + ""}, null, null, null);
        // This loop acts as an if: the first row found means a match, so both handles are closed
        // and true is returned at once.
        while (cu.moveToNext()) {
            cu.close();
            db.close();
            return true;
        }
        cu.close();
        db.close();
        return false;
    }

    public List<CollectionBean> getAllCollectionBeans() {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        Cursor cursor = db.query(DataBaseField.TABLE_NAME_COLLECTIONS, null, null, null, null, null, null);
        CollectionBean collectionBean;
        List<CollectionBean> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            // Column indexes are looked up by name on each row, so the column order in the table
            // does not matter.
            int dataId = cursor.getInt(cursor.getColumnIndex(DataBaseField.XHY_COLLECTION_DATAID));
            int userId = cursor.getInt(cursor.getColumnIndex(DataBaseField.XHY_COLLECTION_USERID));
            String name = cursor.getString(cursor.getColumnIndex(DataBaseField.XHY_COLLECTION_COLLECTIONNAME));
            int type = cursor.getInt(cursor.getColumnIndex(DataBaseField.XHY_COLLECTION_TYPE));
            String typeName = cursor.getString(cursor.getColumnIndex(DataBaseField.XHY_COLLECTION_TYPENAME));
            String webViewUrl = cursor.getString(cursor.getColumnIndex(DataBaseField.XHY_COLLECTION_COLLECTIONWEBVIEWURL));
            String publisher = cursor.getString(cursor.getColumnIndex(DataBaseField.XHY_COLLECTION_PUBLISHER));
            String comment = cursor.getString(cursor.getColumnIndex(DataBaseField.XHY_COLLECTION_COMMENT));
            // userId is passed before dataId in this constructor call, the reverse of the order in
            // which they are read.
            collectionBean = new CollectionBean(userId, dataId, name, type, typeName, webViewUrl, publisher, comment);
            list.add(collectionBean);
        }
        cursor.close();
        db.close();
        return list;
    }

    /**
     * Inserts with no duplicate check; because the resource table has no key, the same dataId can
     * be stored more than once.
     */
    public long addResouce(ResourceBean resouce) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(DataBaseField.XHY_RESOURCE_TYPE, resouce.getType());
        cv.put(DataBaseField.XHY_RESOUCE_NAME, resouce.getResourceName());
        cv.put(DataBaseField.XHY_RESOUCE_PATH, resouce.getResourcePath());
        cv.put(DataBaseField.XHY_RESOURCE_ID, resouce.getDataId());
        long i = db.insert(DataBaseField.TABLE_NAME_RESOURCE, null, cv);
        db.close();
        return i;
    }

    /**
     * Reports only whether at least one resource row has this dataId; the row itself is not
     * returned.
     */
    public boolean findResourceById(int id) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        Cursor cu = db.query(DataBaseField.TABLE_NAME_RESOURCE, null, DataBaseField.XHY_RESOURCE_ID + "=?", new String[]{id + ""}, null, null, null);
        while (cu.moveToNext()) {

            cu.close();
            db.close();
            return true;
        }
        cu.close();
        db.close();
        return false;
    }

    /**
     * Matches on data id alone and ignores the bean's other fields; returns the number of rows
     * removed, 0 if none matched.
     */
    public long deleteCollection(CollectionBean collection) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        String whereClause = DataBaseField.XHY_COLLECTION_DATAID + "=?";
        String[] whereArgs = {collection.getDataId() + ""};
        int i = db.delete(DataBaseField.TABLE_NAME_COLLECTIONS, whereClause, whereArgs);
        db.close();
        return i;
    }

    /**
     * Removes every resource row with the bean's dataId, which can be more than one since the
     * table has no key.
     */
    public long deleteResouce(ResourceBean resouce) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        String whereClause = DataBaseField.XHY_RESOURCE_ID + "=?";
        String[] whereArgs = {resouce.getDataId() + ""};
        int i = db.delete(DataBaseField.TABLE_NAME_RESOURCE, whereClause, whereArgs);
        db.close();
        return i;
    }

    public List<ResourceBean> getAllResource() {
        List<ResourceBean> list = new ArrayList<>();
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        Cursor cu = db.query(DataBaseField.TABLE_NAME_RESOURCE, null, null, null, null, null, null);
        ResourceBean resouceBean;
        // If the cursor is null, the loop is skipped, and the empty list is still returned after
        // the database is closed.
        if (null != cu) {
            while (cu.moveToNext()) {
                int type = cu.getInt(cu.getColumnIndex(DataBaseField.XHY_RESOURCE_TYPE));
                String name = cu.getString(cu.getColumnIndex(DataBaseField.XHY_RESOUCE_NAME));
                String path = cu.getString(cu.getColumnIndex(DataBaseField.XHY_RESOUCE_PATH));
                int dataId = cu.getInt(cu.getColumnIndex(DataBaseField.XHY_RESOURCE_ID));
                resouceBean = new ResourceBean(dataId, type, name, path);
                list.add(resouceBean);
            }
            cu.close();
        }
        db.close();
        return list;
    }
}
