/*
 * Names the SQLite database and the table and column names of the collections and resource tables.
 * XhyDBHelper's CREATE TABLE statements spell these names out literally instead of using the
 * constants. A renamed constant must therefore also change there, or the queries in XhyDBService
 * will no longer match the schema.
 */
package cn.weldanor.xuehuiyi.db;

public class DataBaseField {
    public static final String DBName = "xhy";
    public final static String TABLE_NAME_COLLECTIONS = "collections";
    public final static String XHY_COLLECTION_DATAID = "collection_data_id";
    /**
     * The collections type column and XHY_RESOURCE_TYPE share the column name "type", one in each
     * table.
     */
    public final static String XHY_COLLECTION_TYPE = "type";
    public final static String XHY_COLLECTION_TYPENAME = "type_name";
    public final static String XHY_COLLECTION_USERID= "user_id";
    public final static String XHY_COLLECTION_COLLECTIONNAME = "collection_name";
    public final static String XHY_COLLECTION_COLLECTIONWEBVIEWURL = "collection_webview_url";
    public final static String XHY_COLLECTION_PUBLISHER = "publisher";
    public final static String XHY_COLLECTION_COMMENT = "comment";
    public final static String TABLE_NAME_RESOURCE = "resource";
    public final static String XHY_RESOURCE_ID = "dataId";
    public final static String XHY_RESOURCE_TYPE = "type";
    public final static String XHY_RESOUCE_NAME = "name";
    public final static String XHY_RESOUCE_PATH = "path";
}
