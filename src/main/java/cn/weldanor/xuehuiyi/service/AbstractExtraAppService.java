package cn.weldanor.xuehuiyi.service;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.io.File;

/**
 * Shared contract for app services: string hashing, a named byte cache under a settable directory,
 * dispatch to the UI or a background thread, and bitmap loading. launchBitmap has four overloads,
 * delivering into an ImageView or a DataCallback<Bitmap>, each with or without a target width and
 * height.
 */
public interface AbstractExtraAppService {
	/**
	 * 获取字符串的哈希32位唯一识别码
	 * 
	 * @param url
	 * 要识别的字符串
	 * @return 32位哈希值
	 */
	public String getHash(String url);
	/**
	 * 设置程序的缓存文件夹路径
	 * @param cacheDir 缓存文件夹目录
	 */
	public void setCacheDir(File cacheDir);
	
	/**
	 * 获取程序缓存目录
	 * @return 缓存目录
	 */
	public File getCacheDir();
	/**
	 * 获取PutCache数据的获取文件
	 * @param name 数据名
	 * @return 数据的File对象
	 */
	public File getCacheFile(String name);
	/**
	 * 获取缓存数据
	 * @param name 要获取的数据名
	 * @return 数据
	 */
	public byte[] getCache(String name);
	/**
	 * 存储缓存数据
	 * @param name 文件名
	 * @param data 数据
	 * @return true 存储成功
	 */
	public boolean putCache(String name, byte[] data);
	/**
	 * 在UI线程处理数据
	 * @param runnable 数据
	 */
	public void runOnUiThread(Runnable runnable);
	/**
	 * 在后台线程处理数据
	 * @param runnable 数据
	 */
	public void runOnBackstageThread(Runnable runnable);

	/**
	 * 从服务器端获取Bitmap图片数据
	 *
	 * @param url
	 *      图片URL地址
	 * @param image
	 *      ImageView对象
	 */
	public void launchBitmap(String url, DataLaunchMode launchMode, int width, int height, ImageView image);

	/**
	 * 从服务器端获取Bitmap图片数据
	 *
	 * @param url
	 *      图片URL地址
	 * @param callback
	 *      回调函数
	 */
	public void launchBitmap(String url, DataLaunchMode launchMode, int width, int height, DataCallback<Bitmap> callback);

	/**
	 * 从服务器端获取Bitmap图片数据
	 *
	 * @param url
	 *      图片URL地址
	 * @param image
	 *      ImageView对象
	 */
	public void launchBitmap(String url, DataLaunchMode launchMode, ImageView image);

	/**
	 * 从服务器端获取Bitmap图片数据
	 *
	 * @param url
	 *      图片URL地址
	 * @param callback
	 *      回调函数
	 */
	public void launchBitmap(String url, DataLaunchMode launchMode, DataCallback<Bitmap> callback);
}
