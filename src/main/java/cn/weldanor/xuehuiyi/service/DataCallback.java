/*
 * Defines the listener that a data load reports to, together with DataFlag, which carries the raw
 * bytes, headers, sizes, cache file and hash values of one result alongside the converted value.
 * onCache and onFinish receive the value with its flag and may throw. The other events cannot
 * throw checked exceptions. DataFlag compares the cached and new hashes to tell whether new data
 * really differs.
 */
package cn.weldanor.xuehuiyi.service;

import java.io.File;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public interface DataCallback<T> {
	public static class DataFlag {
		/**
		 * Shared instances: SUCCESS differs from EMPTY only in success being true, which the
		 * static block sets.
		 */
		public static final DataFlag EMPTY = new DataFlag ();
		public static final DataFlag SUCCESS = new DataFlag ();
		static {
			SUCCESS.success = true;
		}
		
		public final Map<String, String> dataHeads  = new HashMap<String, String> ();
		public byte[] data = null;
		public long lastModified = 0;
		public long dataSize = 0;
		public boolean isCacheData = false; //是否是缓存数据
		public boolean isNewData = false; //是否是新数据
		public File cacheFile = null;
		public boolean success = false;
		public boolean hasCache; //是否有缓存
		public String cacheDataHash; //缓存数据的Hash值
		public String newDataHash; //新数据的Hash值
    	public DataFlag () {
    		this.dataHeads.clear ();
    		this.hasCache = false;
    		this.cacheDataHash = null;
    		this.newDataHash = null;
    	}
    	/**
    	 * Requires data to be non-null. The bytes go in as UTF-8 text, as the service reads them.
    	 */
    	public JSONObject toJSONObject() throws JSONException {
    		return new JSONObject ()
    				.put("data", new String (this.data, Charset.forName ("UTF-8")))
    				.put("lastModified", this.lastModified)
    				.put("dataSize", this.dataSize)
    				.put("isCacheData", this.isCacheData)
    				.put("isNewData", this.isNewData)
    				.put("cacheFile", this.cacheFile)
    				.put("success", this.success)
    				.put("dataHeads", this.dataHeads)
    				.put("hasCache", this.hasCache)
    				.put("cacheDataHash", this.cacheDataHash)
    				.put("newDataHash", this.newDataHash);
    	}
    	
    	/**
    	 * True only when new data arrived, a cache exists and both hashes match, so cacheDataHash
    	 * must be non-null whenever isNewData and hasCache are both true.
    	 */
    	public boolean isIdentical () {
    		return this.isNewData && this.hasCache && this.cacheDataHash.equals (this.newDataHash);
    	}
    	
    	/**
    	 * Example: with the field set and cache and new hashes both equal to x, isIdentical is
    	 * true, so this returns false and unchanged data is not treated as new.
    	 */
    	public boolean isNewData () {
    		return this.isNewData && (! this.isIdentical ());
    	}
	};
	
	public void onStart ();
	public void onCache (T data, DataFlag f) throws Exception;
	public void onFinish (T data, DataFlag f) throws Exception;
	public void onProgress (int downloaded, int total);
	public void onError (Exception err);
	public void onComplete ();
}
