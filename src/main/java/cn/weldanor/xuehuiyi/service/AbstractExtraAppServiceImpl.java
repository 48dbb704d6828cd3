/*
 * Implements a local data service for an Android app that fetches HTTP resources, stores their
 * bytes as cache files named by an MD5 of the request, and reports results to DataCallback
 * listeners, with bitmap and JSON decoding layered on top. A request enters through
 * processHttpData, directly or through launchBitmap or processHttpJson, which picks one of four
 * loading modes. Each mode posts a task to an executor; the task reads the cache file, calls the
 * callback and, when needed, runs an HttpThread whose MSimpleHttpListener turns the response into
 * a DataFlag. The tasks share the cache directory, the dataLaunched map and the date formatter.
 * setCacheDir has to run before any load, because every cache path is built from that directory.
 * The service should be built on a thread with a Looper, normally the main one, since
 * runOnUiThread posts to the Handler created here.
 */
package cn.weldanor.xuehuiyi.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.widget.ImageView;

import cn.weldanor.xuehuiyi.http.FormFile;
import cn.weldanor.xuehuiyi.http.FormParameter;
import cn.weldanor.xuehuiyi.http.HTTPException;
import cn.weldanor.xuehuiyi.http.HttpListener;
import cn.weldanor.xuehuiyi.http.HttpMethod;
import cn.weldanor.xuehuiyi.http.HttpRequestProperty;
import cn.weldanor.xuehuiyi.http.HttpThread;
import cn.weldanor.xuehuiyi.http.SimpleHttpListener;
import cn.weldanor.xuehuiyi.service.DataCallback.DataFlag;
import cn.weldanor.xuehuiyi.utils.IOUtils;
import cn.weldanor.xuehuiyi.utils.JSONUtils;
import cn.weldanor.xuehuiyi.utils.LogUtils;
import cn.weldanor.xuehuiyi.utils.MD5;
import cn.weldanor.xuehuiyi.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 本地服务接口AbstractExtraAppService的抽象实现, 实现应用的部分功能.<br />
 * 这是一个抽象父类, 一般只需要继承该类即可.<br />
 */
public abstract class AbstractExtraAppServiceImpl implements AbstractExtraAppService {

    public static final String TAG = "XueHuiYiService";
    
	/**
	 * Built once when the class loads, from the device's Build fields, and sent as the user agent
	 * on each HttpThread unless getAppDefaultHttpUserAgent is overridden.
	 */
	private static final String APP_DEFAULT_HTTP_USER_AGENT = "android;;[brand="
			+ android.os.Build.BRAND
			+ "][device="
			+ android.os.Build.DEVICE
			+ "][display="
			+ android.os.Build.DISPLAY
			+ "][model="
			+ android.os.Build.MODEL
			+ "][release="
			+ android.os.Build.VERSION.RELEASE
			+ "][sdk=" + android.os.Build.VERSION.SDK + "]";

    /**
     * Locale.US keeps English day and month names, as HTTP date headers require, whatever the
     * device locale. The pool threads share it, so each use holds its lock.
     */
    static final SimpleDateFormat LAST_MODIFIED_FORAMT = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);

	/**
	 * Used for the app cache directory, the display density and bitmap decoding, and kept for the
	 * service's whole lifetime.
	 */
	protected Context context;
	
	/**
	 * 服务缓存目录实例对象
	 * <p>
	 * 本地文件存储目录
	 */
	private File cacheDir = null;
	/**
	 * Created with no Looper argument, so it binds to the Looper of the thread that constructs
	 * this service; runOnUiThread reaches the UI thread only when the service is built there.
	 */
	protected final Handler mHandler = new Handler();
	
	/**
	 * The pool sizes come from overridable methods called during field initialization, before any
	 * subclass constructor or field initializer has run, so an override has to return a value that
	 * does not depend on subclass fields.
	 */
	protected final Executor backstageThreadExecutor = Executors.newFixedThreadPool(getBackstageThreadPoolCount());
	/** 加载图片的线程池 **/
	protected final Executor backstageImageLoadThreadExecutor = Executors.newFixedThreadPool(getBackstageImageLoadThreadPoolCount());
	/**
	 * Fixed three-thread pool used only by LaunchDataInLastCacheTask for background refreshes, so
	 * refreshes do not take threads from the caller's executor.
	 */
	private final Executor backstageReLoadThreadExecutor = Executors.newFixedThreadPool(3);
	/**
	 * Maps a request hash to true once that request has been fetched from the network in this
	 * process; LaunchDataInLastCacheTask reads it to refresh a cache file at most once per run. It
	 * is synchronized because pool threads write it.
	 */
	public final Map<String, Boolean> dataLaunched = Collections.synchronizedMap(new HashMap<String, Boolean>());

	/**
	 * 构造器
	 * 
	 * @param ctx  {@link Context}
	 */
	protected AbstractExtraAppServiceImpl(Context ctx) {
		context = ctx;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void setCacheDir(File cacheDir) {
		// Accepts null; getCache and putCache then return null and false.
		this.cacheDir = cacheDir;
	}
	
	/**
	 * 设置缓存目录, 外部存储可用时使用外部存储下的sdcardPath目录, 否则使用应用缓存目录
	 */
    public final void setCacheDir(String sdcardPath) {
        // The app's internal cache directory is the fallback when sdcardPath is null or external
        // storage is not mounted.
        File cacheDir = context.getCacheDir();
        if (sdcardPath != null && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // sdcardPath is appended to the external storage root as plain text, so it needs a
            // leading separator: "/app/cache" gives <external root>/app/cache.
            cacheDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + sdcardPath);

            // The result of mkdirs is ignored; if it fails, putCache later sees a directory it
            // cannot write and returns false.
            cacheDir.mkdirs();
            File nomediaFile = new File(cacheDir.getPath() + "/.nomedia"); // 存在.nomedia文件的目录不被Android media scanner扫描
            if (!nomediaFile.exists()) {
            	try {
					nomediaFile.createNewFile();
				} catch (IOException e) {
					LogUtils.printStackTrace(e);
				}
            }
        }
        // Routes through the File overload so both setters end in the same field.
        setCacheDir(cacheDir);
        LogUtils.i(TAG, "Cache Directory: " + getCacheDir());
    }

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final File getCacheDir() {
		return cacheDir;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void runOnUiThread(Runnable action) {
		// Handler.post only enqueues, so the action runs later even when the caller is already on
		// the handler's thread.
		mHandler.post(action);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void runOnBackstageThread(Runnable action) {
		// With the default eight threads busy, further actions wait in the fixed pool's unbounded
		// queue.
		backstageThreadExecutor.execute(action);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void launchBitmap(final String url, final DataLaunchMode mode,
			final int width, final int height, final DataCallback<Bitmap> callback) {
		// inDensity tags the decoded bitmap with the screen density; these options serve only the
		// local-file branch.
		final BitmapFactory.Options bfOptions = new BitmapFactory.Options();
		bfOptions.inDensity = context.getResources().getDisplayMetrics().densityDpi;
		if (url.startsWith("file:///")) { // 本地资源图片，解码后相关操作
			FileInputStream in = null;
			Bitmap bmp = null;
			try {
				File imageFile = new File(Uri.parse(url).getPath());
				in = new FileInputStream(imageFile);
				bmp = BitmapFactory.decodeFileDescriptor(in.getFD(), null, bfOptions);
				// Scales only when both sizes are positive; the -1 defaults from the shorter
				// overloads deliver the decoded size.
				if (width > 0 && height > 0 && bmp != null) {
					// When the sizes differ, the original stays in bmp and is recycled in finally
					// once the scaled copy has been delivered.
					Bitmap dstBmp = Bitmap.createScaledBitmap(bmp, width, height, true);
					if (dstBmp == bmp) bmp = null; // delivered itself, so not recycled below
					callback.onFinish(dstBmp, DataFlag.EMPTY);
				} else {
					callback.onFinish(bmp, DataFlag.EMPTY);
					bmp = null; // delivered, so not recycled below
				}
			} catch (Exception e) {
				callback.onError(e);
			} finally {
				// Recycles only a bitmap the callback did not receive, which is the unscaled
				// source after scaling.
				if (bmp != null) {
					bmp.recycle();
				}
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						LogUtils.printStackTrace(e);
					}
				}
			}
		} else { // 网络图片
			// 在图片加载线程池 {@link #getBackstageImageLoadThreadPool()} 中请求
			processHttpData(getBackstageImageLoadThreadPool(), url, mode, HttpMethod.GET, null, new SimpleDataCallback<byte[]>() {
				
				// Network images run on the image pool as a GET with no params, so their cache
				// file name is getHash(url); this wrapper turns cached and fresh bytes into
				// bitmaps and forwards events only when the caller gave a callback.
				private boolean hasCallback = callback != null;
				// Bitmap decoded in onCache, kept so onFinish can hand it on again when the fresh
				// data is reported identical to the cache.
				private Bitmap cacheBmp;
				
				@Override
				public void onStart() {
					if (hasCallback) {
						callback.onStart();
					}
				}
				
				@Override
				public void onProgress(int offset, int length) {
					if (hasCallback) {
						callback.onProgress(offset, length);
					}
				}
				
				@Override
				public void onCache(byte[] data, DataFlag flag) throws Exception {
					if (hasCallback) {
						// Decoding runs on the pool thread; an exception thrown here goes back to
						// the task that called onCache, which catches it and reports it through
						// onError.
						cacheBmp = decode(data, width, height);
						callback.onCache(cacheBmp, flag);
					}
				}

				@Override
				public void onError(Exception e) {
					if (hasCallback) {
						callback.onError(e);
					}
				}
				
				// Samples first and scales second, so an image at least twice the target size is
				// not decoded at full resolution.
				final Bitmap decode(byte[] data, int scaleWidth, int scaleHeight) {
					Bitmap bitmap;
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// The first pass fills only outWidth and outHeight; no pixel memory is
					// allocated.
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeByteArray(data, 0, data.length, opts );
					// The ratios are integer quotients: an 800x600 image with a 200x150 target
					// gives 4 and 4, so inSampleSize becomes 4 and the decode comes out at
					// 200x150. Non-positive sizes give a ratio of 0.
					int yRatio = scaleWidth > 0 ? (int) Math.ceil(opts.outHeight / scaleHeight) : 0;
					int xRatio = scaleHeight > 0 ? (int) Math.ceil(opts.outWidth / scaleWidth) : 0;
					// The larger ratio is used; ratios of 0 or 1 keep full resolution.
					if (yRatio > 1 || xRatio > 1) {
						opts.inSampleSize = (yRatio > xRatio) ? yRatio : xRatio;
					} else {
						opts.inSampleSize = 1;
					}
					opts.inJustDecodeBounds = false;
					Bitmap src = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
					// After sampling, createScaledBitmap brings the result to the exact requested
					// size, and the sampled source is recycled unless it was returned as is.
					if (scaleWidth > 0 && scaleHeight > 0) {
						bitmap = Bitmap.createScaledBitmap(src, scaleWidth, scaleHeight, true);
						if (bitmap != src) src.recycle(); // a source already at that size is returned itself
					} else {
						bitmap = src;
					}
					return bitmap;
				}

				@Override
				public void onFinish(byte[] data, DataFlag flag) throws Exception {
					if (hasCallback) {
						// An identical result reuses cacheBmp from onCache, which saves a second
						// decode of the same bytes.
						if (flag.isIdentical()) {
							callback.onFinish(cacheBmp, flag);
						} else {
							Bitmap newBmp = decode(data, width, height);
							callback.onFinish(newBmp, flag);
						}
					}
				}
				
				@Override
				public void onComplete() {
					if (hasCallback) {
						callback.onComplete();
					}
				}
			});
		}
	}
	
	/**
	 * 加载ImageView控件上的图片
	 * 
	 * @param url  图片请求URL
	 * @param mode 数据加载模式
	 * @param view 图片存放在ImageView控件中
	 * 
	 * @see #launchBitmap(String, DataLaunchMode, int, int, DataCallback)
	 * @see #getBackstageImageLoadThreadPool()
	 */
	@Override
	public void launchBitmap(String url, DataLaunchMode mode, int width, int height, ImageView view) {
		// Only onFinish is overridden in LaunchBitmapViewCallback, so only the finished bitmap
		// reaches the view, set on the UI thread.
		launchBitmap(url, mode, width, height, new LaunchBitmapViewCallback(url, width, height, view));
	}
	
	/**
	 * 加载默认大小图片
	 * @param url  图片请求URL
	 * 
	 * @see #launchBitmap(String, DataLaunchMode, int, int, DataCallback)
	 * @see #getBackstageImageLoadThreadPool()
	 */
	@Override
	public void launchBitmap(String url, DataLaunchMode mode, DataCallback<Bitmap> callback) {
		// -1 for both sizes means no sampling and no scaling.
		launchBitmap(url, mode, -1, -1, callback);
	}
	
	/**
	 * 加载默认大小ImagieView控件上的图片
	 * 
	 * @param url  图片请求URL
	 * @param view 图片存放在ImageView控件中
	 * 
	 * @see #launchBitmap(String, DataLaunchMode, int, int, DataCallback)
	 * @see #getBackstageImageLoadThreadPool()
	 */
	@Override
	public void launchBitmap(String url, DataLaunchMode mode, ImageView view) {
		launchBitmap(url, mode, -1, -1, view);
	}
	
	/**
	 * 获取后台业务线程池线程个数
	 */
	protected int getBackstageThreadPoolCount() {
		// Read once during field initialization; the pool already created keeps the size returned
		// then.
		return 8;
	}
	
	/**
	 * 获取app应用程序后台业务线程池
	 */
	public Executor getBackstageThreadPool() {
		return backstageThreadExecutor;
	}
	
	/**
	 * 获取后台加载图片业务线程池线程个数
	 */
	protected int getBackstageImageLoadThreadPoolCount() {
		// Read once during field initialization, like getBackstageThreadPoolCount.
		return 8;
	}
	
	/**
	 * 获取app应用程序图片加载业务线程池
	 */
	public Executor getBackstageImageLoadThreadPool() {
		return backstageImageLoadThreadExecutor;
	}
	
	/**
	 * 获取app应用程序http访问的header中的user-agent属性值
	 * 
	 * <p>默认情况下使用一个通用用户代理, 具体参考{@link #APP_DEFAULT_HTTP_USER_AGENT}
	 * 
	 * @return  默认：<br />
	 *          <span style="color:grey;">"android;;[brand="
	 *          + {@link android.os.Build#BRAND}
	 *          + "][device="
	 *          + {@link android.os.Build#DEVICE}
	 *          + "][display="
	 *          + {@link android.os.Build#DISPLAY}
	 *          + "][model="
	 *          + {@link android.os.Build#MODEL}
	 *          + "][release="
	 *          + {@link android.os.Build.VERSION#RELEASE}
	 *          + "][sdk="
	 *          + {@link android.os.Build.VERSION#SDK}
	 *          + "]"</span>
	 */
	protected String getAppDefaultHttpUserAgent() {
		return APP_DEFAULT_HTTP_USER_AGENT;
	}
	
	/**
	 * 获取默认HTTP请求Header属性
	 */
	protected List<HttpRequestProperty> getAppHttpRequestHeadProperties() {
		// A fresh list on each call, so a change to it affects only one request; createHttpThread
		// sets each entry as a request header.
		ArrayList<HttpRequestProperty> properties = new ArrayList<HttpRequestProperty>();
		properties.add(new HttpRequestProperty("Accept", "*/*"));
		properties.add(new HttpRequestProperty("Connection", "Close"));
		properties.add(new HttpRequestProperty("Accept-Charset", "utf-8"));
		properties.add(new HttpRequestProperty("Cache-Control", "no-cache"));
		return properties;
	}
	
	/**
	 * 获取app应用程序http服务连接超时设置
     *
     * <p>默认值: 60000ms / 1分钟
     * @return Http连接超时间
	 */
	protected int getHttpThreadConnectTimeOut() {
		// 60 * 1000 milliseconds; createHttpThread reads it for every new thread, so an override
		// applies to later requests.
		return 60 * 1000;
	}
	
	/**
	 * 获取app应用程序http服务读取超时设置
     *
     * <p>默认值: 60000ms / 1分钟
     * @return Http读取超时间
	 */
	protected int getHttpThreadReadTimeOut() {
		return 60 * 1000;
	}
	
	/**
	 * 创建HTTP请求线程, 参数值以utf-8编码
	 */
	public final HttpThread createHttpThread(URL url, HttpMethod method, Map<String, String> params, FormFile[] files, DataCallback<byte[]> callback) {
        // Stays null when params is null or empty, so the HttpThread gets no form parameters at
        // all.
        FormParameter[] formParam = null;
        if (params != null && params.size() > 0) {
            formParam = new FormParameter[params.size()];
            int i = 0;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                formParam[i] = new FormParameter();
                formParam[i].setName(entry.getKey());
                try {
                    // Values are URL-encoded as UTF-8, so "a b" becomes "a+b"; names are passed
                    // unchanged.
                    formParam[i].setValue(URLEncoder.encode(entry.getValue(), "utf-8"));
                } catch (Exception e) {
                    // If encoding throws, as URLEncoder does for a null value, the raw value or an
                    // empty string is used instead.
                    formParam[i].setValue(StringUtils.isEmpty(entry.getValue()) ? "" : entry.getValue());
                }
                i++;
            }
        }
        HttpThread httpThread = new HttpThread(url, method, formParam, files, null);
        httpThread.setConnectTimeOut(getHttpThreadConnectTimeOut());
        httpThread.setReadTimeOut(getHttpThreadReadTimeOut());
        httpThread.setHttpAgent(getAppDefaultHttpUserAgent());
        List<HttpRequestProperty> properties = getAppHttpRequestHeadProperties();
        if (properties != null && !properties.isEmpty()) {
        	for (HttpRequestProperty pr : properties) {
        		httpThread.setRequestProperty(pr);
        	}
        }
        // The listener's constructor registers it on the thread, which keeps the only reference;
        // callers that need other handling replace it afterwards with setHttpListener.
        new MSimpleHttpListener(httpThread, callback);
        return httpThread;
    }
	
	/**
	 * 创建HTTP请求线程, url无效时回调onError并返回{@link HttpThread#EMPTY}
	 */
	public final HttpThread createHttpThread(String url, HttpMethod method, Map<String, String> params, FormFile[] files, DataCallback<byte[]> callback) {
		try {
			return createHttpThread(new URL(url), method, params, files, callback);
		} catch (MalformedURLException e) {
			LogUtils.e(TAG, "invalidate url: (" + url + ")");
			if (callback != null) {
				callback.onError(e);
			}
			// The callback has already had onError by now; callers such as launchNewData pass the
			// returned HttpThread.EMPTY straight to an executor.
			return HttpThread.EMPTY;
		}
	}
	
	/**
	 * 创建不带上传文件的HTTP请求线程
	 */
	public final HttpThread createHttpThread(String url, HttpMethod method, Map<String, String> params, DataCallback<byte[]> callback) {
		return createHttpThread(url, method, params, null, callback);
	}
	
	/**
	 * 根据url, 请求方法和参数计算MD5哈希值
	 */
	public final String getHash(String url, HttpMethod method, Map<String, String> params) {
		// Concatenates the url, the method's toString and each key and value with no separators,
		// then takes the MD5 of the default-charset bytes. The map's iteration order enters the
		// text, so the same pairs in a different order give a different name.
		StringBuffer original = new StringBuffer(url);
		if (method != null) {
			original.append(method.toString());
		}
		if (params != null && params.size() > 0) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				original.append(entry.getKey()).append(entry.getValue());
			}
		}
		return MD5.getMD5(original.toString().getBytes());
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final String getHash(String url) {
		// Cache name for a plain GET; launchBitmap's network requests end up under this same name
		// because they pass GET and no params.
		return getHash(url, HttpMethod.GET, null);
	}
	
	/**
	 * 获取图片缓存文件名, 指定宽高时附加"-宽-高"
	 */
	public final String getImageFileHash(String url, int width, int height) {
		// Width 100 and height 50 give "<md5>-100-50"; any non-positive size falls back to the
		// plain hash, so scaled and unscaled copies of one image live in separate files.
		return width > 0 && height > 0 ? getHash(url) + "-" + width + "-" + height : getHash(url);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final File getCacheFile(String cacheFileName) {
		// Plain string join with no checks, so cacheDir has to be set before this is called; the
		// returned file need not exist.
		return new File(cacheDir.getAbsolutePath() + "/" + cacheFileName);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final byte[] getCache(String cacheFileName) {
		File cacheDir = getCacheDir();
		if (cacheDir != null) {
			File cacheFile = getCacheFile(cacheFileName);
			if (cacheFile.exists() && cacheFile.canRead()) {
				// A missing, unreadable or empty file all yield null, so callers treat an empty
				// cache file as no cache.
				byte[] bs = IOUtils.toByteArray(cacheFile);
				if (bs != null && bs.length > 0) {
				    LogUtils.i(TAG, "Read Cache File: "+cacheFile+" Success, "+bs.length+" bytes.");
					return bs;
				}
			}
		}
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean putCache(String cacheFileName, byte[] data) {
		File cacheDir = getCacheDir();
		// Null or empty data is never written, so a zero-length response leaves any existing cache
		// file untouched.
		if (cacheDir != null && cacheDir.canWrite() && data != null && data.length > 0) {
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
			File cacheFile = getCacheFile(cacheFileName);
			// Creates parent directories, which only matters when cacheFileName contains a
			// separator.
			cacheFile.getParentFile().mkdirs();
			try {
				// Both branches write the whole array the same way; only the log text differs,
				// telling a new file from a replaced one.
				if (!cacheFile.exists()) {
					boolean ok = IOUtils.writeFile(cacheFile, data);
					LogUtils.i(TAG, "Add Cache File: "+cacheFile+" Saved, "+data.length+" bytes.");
					return ok;
				} else {
					boolean ok = IOUtils.writeFile(cacheFile, data);
					LogUtils.i(TAG, "Replace Cache File: "+cacheFile+" Saved, "+data.length+" bytes.");
					return ok;
				}
			} catch (Exception e) {
				// Exceptions are only logged, and the method then returns false.
				LogUtils.printStackTrace(e);
			}
		}
		return false;
	}
	
	/**
	 * 按数据加载模式在指定线程池中处理HTTP数据请求
	 */
	public final void processHttpData(Executor executor, String url, DataLaunchMode mode, HttpMethod method, Map<String, String> params, DataCallback<byte[]> callback) {
		// LAUNCH_NEW_DATA matches none of the chained branches below, so each of the four modes
		// starts exactly one task; a null or other mode starts nothing and never calls the
		// callback.
		if (mode == DataLaunchMode.LAUNCH_NEW_DATA) {
			launchNewData(executor, url, method, params, callback);
		}
		if (mode == DataLaunchMode.LAUNCH_DATA_IN_ONLY_CACHE) {
			launchDataInOnlyCache(executor, url, method, params, callback);
		} else if (mode == DataLaunchMode.LAUNCH_DATA_IN_LAST_CACHE) {
			launchDataInCacheInLastCache(executor, url, method, params, callback);
		} else if (mode == DataLaunchMode.LAUNCH_DATA_WITH_LAST_MODIFIED) {
		    launchDataWithLastModified(executor, url, method, params, callback);
		}
	}

	/**
	 * 在后台业务线程池中加载HTTP数据并解析为JSONObject
	 */
	public void processHttpJson(String url, DataLaunchMode mode, HttpMethod method, Map<String, String> params,
			DataCallback<JSONObject> callback) {
		// The bytes come back through ProcessHttpJsonSimpleCallback, which parses them as UTF-8
		// JSON before calling the caller.
		processHttpData(getBackstageThreadPool(), url, mode, method, params, new ProcessHttpJsonSimpleCallback(callback));
	}
	
	/**
	 * 存在缓存时带If-Modified-Since从服务器获取数据
	 */
	private final void launchDataWithLastModified(Executor executor, String url, HttpMethod method, Map<String, String> params, DataCallback<byte[]> callback) {
	    // The task itself later queues a second job, the HttpThread, on this same executor.
	    executor.execute(new LaunchDataInLastModifiedTask(executor, url, method, params, callback));
	}
	
	/**
	 * 直接从服务器获取新数据
	 */
	private final void launchNewData(Executor executor, String url, HttpMethod method, Map<String, String> params, DataCallback<byte[]> callback) {
		// This mode neither reads nor writes the cache; fresh bytes go only to the callback.
		executor.execute(createHttpThread(url, method, params, callback));
	}
	
	/**
	 * 优先返回缓存数据, 未加载过时在后台重新从服务器获取数据
	 */
	private final void launchDataInCacheInLastCache(Executor executor, String url, HttpMethod method, Map<String, String> params, DataCallback<byte[]> callback) {
		// The cache read happens inside the task, off the caller's thread.
		executor.execute(new LaunchDataInLastCacheTask(executor, url, method, params, callback));
	}
	
	/**
	 * 仅在无缓存数据时从服务器获取数据
	 */
	private final void launchDataInOnlyCache(Executor executor, String url, HttpMethod method, Map<String, String> params, DataCallback<byte[]> callback) {
		// The cache read happens inside the task, off the caller's thread.
		executor.execute(new LaunchDataInOnlyCacheTask(executor, url, method, params, callback));
	}
	
	/**
	 * Conditional-GET mode: cached bytes go out through onCache, then the server is asked with
	 * If-Modified-Since set from the cache file's timestamp. A 304 reply becomes onFinish with the
	 * cached bytes, and a normal reply updates both the file and its timestamp. Without a cache it
	 * fetches normally and stores the result.
	 */
	private class LaunchDataInLastModifiedTask implements Runnable {
		/**
		 * One flag per task, filled from the cache in run and then updated by the response, so
		 * onFinish sees the cache fields and the new hash together.
		 */
		private DataFlag dataFlag = new DataFlag();
		private Executor executor;
		private String url;
		private HttpMethod method;
		private Map<String, String> params;
		private DataCallback<byte[]> mCallback;
		private boolean hasCallback;
		private String hash;
		public LaunchDataInLastModifiedTask(Executor executor, String url, HttpMethod method, Map<String, String> params, DataCallback<byte[]> callback) {
			this.executor = executor;
			this.url = url;
			this.method = method;
			this.params = params;
            this.mCallback = callback;
            this.hasCallback = this.mCallback != null;
            // Computed once in the constructor, so later changes to the params map do not move the
            // cache file.
            this.hash = getHash(this.url, this.method, this.params);	
		}
        @Override
        public void run() {
            File cacheFile = getCacheFile(this.hash);
            // Both this length check and the one inside getCache have to pass before the cache
            // counts.
            if (cacheFile != null && cacheFile.canRead() && cacheFile.length() > 0) {
                byte[] data = getCache(this.hash);
                if (data != null && data.length > 0) {
                    dataFlag.data = data;
                    dataFlag.dataSize = data.length;
                    dataFlag.hasCache = true;
                    dataFlag.cacheDataHash = MD5.getMD5(data);
                    dataFlag.cacheFile = cacheFile;
                    dataFlag.isCacheData = true;
                    // The file's timestamp stands for the server's Last-Modified, because the save
                    // paths below set it from that header after each save.
                    dataFlag.lastModified = cacheFile.lastModified();
                    dataFlag.success = true;
                }
            }
            // 存在缓存数据
            if (dataFlag.isCacheData) {
                if (hasCallback) {
                    try {
                        // An exception from onCache, such as a decode failure, goes to onError,
                        // and the network check still runs afterwards.
                        mCallback.onCache(dataFlag.data, dataFlag);
                    } catch (Exception e) {
                        mCallback.onError(e);
                    }
                }
                // createHttpThread attaches a plain listener; the anonymous listener below
                // replaces it, both through its own constructor and through setHttpListener.
                HttpThread httpThread = createHttpThread(url, method, params, mCallback);
                HttpListener listener = new MSimpleHttpListener(httpThread, mCallback) {
                	@Override
                	public void onStart() {
                		if (hasCallback) {
                            mCallback.onStart();
                        }
                	}
                	@Override
                	public void onError(Exception e) {
                		boolean isNotModified = false;
                		if (e instanceof HTTPException) {
                			// A 304 reply arriving as an HTTPException counts as success here: the
                			// cached bytes are delivered through onFinish with the flag filled
                			// from the cache.
                			if (((HTTPException)e).getCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {
                				isNotModified = true;
                				LogUtils.i(TAG, url + " server response content is empty, the response code is 304.");
                			}
                		}
                		if (hasCallback) {
                			if (isNotModified) {
                                try {
    								mCallback.onFinish(dataFlag.data, dataFlag);
    							} catch (Exception ie) {
    								mCallback.onError(ie);
    							}
                			} else {
                				// Any other error, such as a network failure, reaches the caller
                				// after onCache has already delivered the cached bytes.
                				mCallback.onError(e);
                			}
                        }
                	}
                	@Override
                	public void onProgress(int offset, int length) {
                		if (hasCallback) {
                            mCallback.onProgress(offset, length);
                        }
                	}
                	@Override
                	public void onFinish(byte[] data) {
                		try {
                            if (hasCallback) {
                            	// The flag still holds the cache fields set in run, next to the
                            	// new data and hash added here.
                            	dataFlag.data = data;
                                dataFlag.dataSize = data.length;
                                dataFlag.isNewData = true;
                                dataFlag.dataHeads.putAll(this.mHttpThread.getHttpResponseHeaders());
                                String value = dataFlag.dataHeads.get(MSimpleHttpListener.HTTP_HEAD_LAST_MODIFIED);
                                // Defaults to now when the response has no Last-Modified header,
                                // so the cache file then carries the download time.
                                dataFlag.lastModified = System.currentTimeMillis();
                                if (StringUtils.isNotEmpty(value)) {
                                    synchronized (LAST_MODIFIED_FORAMT) {
                                        dataFlag.lastModified = LAST_MODIFIED_FORAMT.parse(value).getTime();
                                    }
                                }
                                dataFlag.success = dataFlag.dataSize > 0;
                                dataFlag.newDataHash = MD5.getMD5(data);
                                
                                dataFlag.isCacheData = false;
                                mCallback.onFinish(data, dataFlag);
                            }
                		} catch (Exception e) {
                			// this.onError is the anonymous override, so a parse or callback
                			// failure here reaches the caller as an ordinary error, not as a 304.
                			this.onError(e);
                		}
                		// The file is rewritten only when the flag does not report the data as
                		// identical; the timestamp below is set either way.
                		if (!dataFlag.isIdentical()) {
                			putCache(hash, data);
                		}
                		if (dataFlag.lastModified > 0) {
                			// setLastModified stores the server time so that the next run sends it
                			// back in If-Modified-Since.
                			getCacheFile(hash).setLastModified(dataFlag.lastModified);
                		}
                	}
                	@Override
                	public void onComplete() {
                		if (hasCallback) {
                            mCallback.onComplete();
                        }
                	}
                };
                synchronized (LAST_MODIFIED_FORAMT) {
                    // Formatted with the shared pattern in the formatter's default time zone,
                    // which is the device's.
                    httpThread.setRequestProperty("If-Modified-Since", LAST_MODIFIED_FORAMT.format(new Date(dataFlag.lastModified)));
                }
                httpThread.setHttpListener(listener);
                // The request goes on the same executor as this task; this task returns right
                // after queuing it, so even a one-thread executor can run it.
                executor.execute(httpThread);
            } else {
            	// No usable cache: a normal request whose result is saved, with the file timestamp
            	// set to the server's Last-Modified for the next conditional request.
            	executor.execute(createHttpThread(url, method, params, (new SimpleDataCallback<byte[]>() {
            		
            		@Override
            		public void onFinish(byte[] data, DataFlag flag) throws Exception {
            			super.onFinish(data, flag);
            			// The timestamp is set only after a successful save, since otherwise there
            			// may be no file to stamp.
            			if (putCache(LaunchDataInLastModifiedTask.this.hash, data)) {
            				if (flag.lastModified > 0) {
	                        	getCacheFile(LaunchDataInLastModifiedTask.this.hash).setLastModified(flag.lastModified);
	                        }
            			}
            		}
				}).setCallback(mCallback)));
            }
        }
	}
    
	/**
	 * Cache-first mode: a readable, non-empty cache file answers with onCache, onFinish and
	 * onComplete and no network traffic. Only a missing cache leads to a download, which is then
	 * saved. Nothing refreshes the file in this mode.
	 */
	private class LaunchDataInOnlyCacheTask implements Runnable {
		private DataFlag dataFlag = new DataFlag();
		private Executor executor;
		private String url;
		private HttpMethod method;
		private Map<String, String> params;
		private DataCallback<byte[]> mCallback;
		private boolean hasCallback;
		private String hash;
		public LaunchDataInOnlyCacheTask(Executor executor, String url, HttpMethod method, Map<String, String> params, DataCallback<byte[]> callback) {
			this.executor = executor;
			this.url = url;
			this.method = method;
			this.params = params;
			this.mCallback = callback;
			this.hasCallback = this.mCallback != null;
			this.hash = getHash(this.url, this.method, this.params);
		}
		@Override
		public void run() {
			if (hasCallback) {
		        // onStart is sent here, before the cache read, for both the cache path and the
		        // network path.
		        mCallback.onStart();
			}
			File cacheFile = getCacheFile(this.hash);
			if (cacheFile != null && cacheFile.canRead() && cacheFile.length() > 0) {
				byte[] data = getCache(this.hash);
				if (data != null && data.length > 0) {
					dataFlag.data = data;
					dataFlag.dataSize = data.length;
					dataFlag.hasCache = true;
					dataFlag.cacheDataHash = MD5.getMD5(data);
					dataFlag.cacheFile = cacheFile;
					dataFlag.isCacheData = true;
					dataFlag.lastModified = cacheFile.lastModified();
					dataFlag.success = true;
				}
			}
			// 存在缓存数据
			if (dataFlag.isCacheData) {
				if (hasCallback) {
					try {
						mCallback.onCache(dataFlag.data, dataFlag);
						// onCache and onFinish receive the same cached bytes and flag, so a caller
						// can handle either one.
						mCallback.onFinish(dataFlag.data, dataFlag);
					} catch (Exception e) {
						mCallback.onError(e);
					}
					// onComplete is sent even after onError, since it sits outside the try.
					mCallback.onComplete();
				}
			} else {
				// 不存在缓存或读取缓存出错
				try {
					executor.execute(createHttpThread(url, method, params, new SimpleDataCallback<byte[]>() {
						
						@Override
						public void onError(Exception e) {
							if (LaunchDataInOnlyCacheTask.this.hasCallback) {
								LaunchDataInOnlyCacheTask.this.mCallback.onError(e);
							}
						}
						
						@Override
						public void onProgress(int offset, int length) {
							if (LaunchDataInOnlyCacheTask.this.hasCallback) {
								LaunchDataInOnlyCacheTask.this.mCallback.onProgress(offset, length);
							}
						}
						
						@Override
						public void onFinish(byte[] data, DataFlag flag)  {
							try {
								if (LaunchDataInOnlyCacheTask.this.hasCallback) {
									LaunchDataInOnlyCacheTask.this.mCallback.onFinish(data, flag);
								}
							} catch (Exception e) {
								// this.onError forwards to the caller's onError.
								this.onError(e);
							}
							// The download is saved even if the caller's onFinish threw, so the
							// next call takes the cache path; putCache skips empty data.
							putCache(LaunchDataInOnlyCacheTask.this.hash, data);
						}
						
						@Override
						public void onComplete() {
							if (LaunchDataInOnlyCacheTask.this.hasCallback) {
								LaunchDataInOnlyCacheTask.this.mCallback.onComplete();
							}
						}
					}));
				} catch (Exception e) {
					// Exceptions from building or queuing the request are only printed, and the
					// caller gets no callback for them.
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Adapts a byte callback to a JSONObject one by decoding the bytes as UTF-8 and parsing them;
	 * every event is dropped when no callback was given.
	 */
	public class ProcessHttpJsonSimpleCallback extends SimpleDataCallback<byte[]> {
		private DataCallback<JSONObject> mCallback;
		private boolean hasCallback;
		
		public ProcessHttpJsonSimpleCallback(DataCallback<JSONObject> callback) {
			this.mCallback = callback;
			this.hasCallback = this.mCallback != null;
		}
		
		@Override
		public void onStart() {
			if (hasCallback) {
                mCallback.onStart();
            }
		}

		@Override
		public void onCache(byte[] data, DataFlag flag) throws Exception {
			if (hasCallback) {
				// A JSONException thrown here propagates to the task that called onCache, which
				// reports it through onError.
				JSONObject json = new JSONObject(new String(data, "utf-8"));
				mCallback.onCache(json, flag);
			}
		}
		
		@Override
		public void onFinish(byte[] data, DataFlag flag) throws Exception {
			if (hasCallback) {
				// The caller gets JSONUtils.EMPTY_JSONOBJECT if building the string or the object
				// runs out of memory; a JSONException is not caught here and propagates to whoever
				// called onFinish.
				JSONObject json = JSONUtils.EMPTY_JSONOBJECT;
				try {
					json = new JSONObject(new String(data, "utf-8"));
				} catch (OutOfMemoryError e) {
					LogUtils.printStackTrace(e);
				}
				mCallback.onFinish(json, flag);
			}
		}
		
		@Override
		public void onProgress(int offset, int length) {
			if (hasCallback) {
				mCallback.onProgress(offset, length);
			}
		}

		@Override
		public void onError(Exception e) {
			if (hasCallback) {
				mCallback.onError(e);
			}
		}
		
		@Override
		public void onComplete() {
			if (hasCallback) {
                mCallback.onComplete();
            }
		}

	}

	/**
	 * Cache-then-refresh mode: cached bytes are delivered at once with onCache, onFinish and
	 * onComplete. Unless dataLaunched says this request was already fetched in this process, a
	 * silent download on backstageReLoadThreadExecutor refreshes the file for the next call.
	 * Without a cache it downloads like a normal request, passes the result on and saves it.
	 */
	private class LaunchDataInLastCacheTask implements Runnable {
		private DataFlag mDataFlag = new DataFlag();
		private Executor executor;
		private String url;
		private HttpMethod method;
		private Map<String, String> params;
		private DataCallback<byte[]> mCallback;
		private boolean hasCallback;
		private String hash;
		private boolean isLaunched;
		public LaunchDataInLastCacheTask(Executor executor, String url, HttpMethod method, Map<String, String> params, DataCallback<byte[]> callback) {
			this.executor = executor;
			this.url = url;
			this.method = method;
			this.params = params;
			this.mCallback = callback;
			this.hasCallback = this.mCallback != null;
			this.hash = getHash(this.url, this.method, this.params);
			this.isLaunched = false;
			// A snapshot taken when the task is built, so two tasks built before either download
			// finishes both see false and both refresh.
			if (dataLaunched.containsKey(this.hash)) {
				this.isLaunched = dataLaunched.get(this.hash);
			}
		}
		@Override
		public void run() {
			File cacheFile = getCacheFile(this.hash);
			if (cacheFile != null && cacheFile.canRead() && cacheFile.length() > 0) {
				byte[] data = getCache(this.hash);
				if (data != null && data.length > 0) {
					this.mDataFlag.data = data;
					this.mDataFlag.dataSize = data.length;
					this.mDataFlag.cacheDataHash = MD5.getMD5(data);
					this.mDataFlag.hasCache = true;
					this.mDataFlag.cacheFile = cacheFile;
					this.mDataFlag.isCacheData = true;
					this.mDataFlag.lastModified = cacheFile.lastModified();
					this.mDataFlag.success = true;
				}
			}
			// 存在缓存数据
			if (mDataFlag.isCacheData) {
				if (hasCallback) {
					try {
						// onCache and onFinish receive the same cached bytes and flag, so a caller
						// can handle either one.
						mCallback.onCache(mDataFlag.data, mDataFlag);
						mCallback.onFinish(mDataFlag.data, mDataFlag);
					} catch (Exception e) {
						mCallback.onError(e);
					}
				}
				// 重新加载任务
				if (!isLaunched) {
					// The refresh has no caller callback: its result only updates the cache file
					// and marks the hash in dataLaunched, so the caller sees fresh data on a later
					// call.
					backstageReLoadThreadExecutor.execute(createHttpThread(url, method, params, new SimpleDataCallback<byte[]>() {
						
						@Override
						public void onFinish(byte[] data, DataFlag flag) throws Exception {
							// Copies the cache side of the task's flag into the response flag
							// before isIdentical is asked.
							flag.hasCache = LaunchDataInLastCacheTask.this.mDataFlag.hasCache;
							flag.cacheDataHash = LaunchDataInLastCacheTask.this.mDataFlag.cacheDataHash;
							flag.cacheFile = LaunchDataInLastCacheTask.this.mDataFlag.cacheFile;
							flag.isCacheData = false;
							if (flag.isNewData) {
								if (!flag.isIdentical()) {
									putCache(LaunchDataInLastCacheTask.this.hash, data);
								}
								// Marked only after a new response; a failed refresh never reaches
								// onFinish, so the hash stays unmarked and a later task tries
								// again.
								dataLaunched.put(LaunchDataInLastCacheTask.this.hash, true);
							}
						}
					}));
				}
				if (hasCallback) {
					// onComplete is sent right away; the caller does not wait for the background
					// refresh.
					mCallback.onComplete();
				}
			} else {
				// 不存在缓存或读取缓存出错
				executor.execute(createHttpThread(url, method, params, new SimpleDataCallback<byte[]>() {
					
					@Override
					public void onStart() {
						if (LaunchDataInLastCacheTask.this.hasCallback) {
							LaunchDataInLastCacheTask.this.mCallback.onStart();
						}
					}
					
					@Override
					public void onError(Exception e) {
						if (LaunchDataInLastCacheTask.this.hasCallback) {
							LaunchDataInLastCacheTask.this.mCallback.onError(e);
						}
					}
					
					@Override
					public void onProgress(int offset, int length) {
						if (LaunchDataInLastCacheTask.this.hasCallback) {
							LaunchDataInLastCacheTask.this.mCallback.onProgress(offset, length);
						}
					}
					
					@Override
					public void onFinish(byte[] data, DataFlag flag) throws Exception {
						if (LaunchDataInLastCacheTask.this.hasCallback) {
							LaunchDataInLastCacheTask.this.mCallback.onFinish(data, flag);
						}
						// Saving and marking come after the caller's onFinish, so an exception
						// thrown there skips both and the next task downloads again.
						putCache(LaunchDataInLastCacheTask.this.hash, data);
						dataLaunched.put(LaunchDataInLastCacheTask.this.hash, true);
					}
					
					@Override
					public void onComplete() {
						if (LaunchDataInLastCacheTask.this.hasCallback) {
							LaunchDataInLastCacheTask.this.mCallback.onComplete();
						}
					}
				}));
			}
		}
	}
	
	/**
	 * HttpListener的简单实现
	 */
	private class MSimpleHttpListener extends SimpleHttpListener {
		/**
		 * Lower-case header name used for the lookup in the response header map.
		 */
		static final String HTTP_HEAD_LAST_MODIFIED = "last-modified";
		/**
		 * One flag per listener, so each HttpThread's result is described on its own.
		 */
		private DataFlag dataFlag = new DataFlag();
		protected HttpThread mHttpThread;
		private DataCallback<byte[]> mCallback;
		private boolean hasCallback;
		/**
		 * Set by injectCancel; once it is set, later events are not forwarded to the callback.
		 */
		private boolean mCancelFlag;
		public MSimpleHttpListener(HttpThread httpThread, DataCallback<byte[]> callback) {
		    mHttpThread = httpThread;
		    mCallback = callback;
		    hasCallback = mCallback != null;
		    // Registers itself on the thread right away, which is how createHttpThread wires every
		    // request.
		    mHttpThread.setHttpListener(this);
		    mCancelFlag = false;
		}
		@Override
        public void onStart() {
            if (hasCallback && !mCancelFlag) {
                mCallback.onStart();
            }
        }
        @Override
        public void onError(Exception e) {
        	if (hasCallback && !mCancelFlag) {
        		mCallback.onError(e);
            }
        }
        @Override
        public void onFinish(byte[] data) {
            try {
                if (hasCallback && !mCancelFlag) {
                	// The flag is filled in full before onFinish: size, new-data mark, response
                	// headers, the parsed Last-Modified time and the MD5 of the body.
                	dataFlag.data = data;
                    dataFlag.dataSize = data.length;
                    dataFlag.isNewData = true;
                    dataFlag.dataHeads.putAll(this.mHttpThread.getHttpResponseHeaders());
                    String value = dataFlag.dataHeads.get(MSimpleHttpListener.HTTP_HEAD_LAST_MODIFIED);
                    if (StringUtils.isNotEmpty(value)) {
                        synchronized (LAST_MODIFIED_FORAMT) {
                            dataFlag.lastModified = LAST_MODIFIED_FORAMT.parse(value).getTime();
                        }
                    }
                    // A zero-length body is still delivered, but marked as unsuccessful.
                    dataFlag.success = dataFlag.dataSize > 0;
                	dataFlag.newDataHash = MD5.getMD5(data);
                    mCallback.onFinish(data, dataFlag);
                }
    		} catch (Exception e) {
    			// A Last-Modified parse error and an exception from the caller's onFinish both end
    			// here as onError.
    			this.onError(e);
    		}
        }
        @Override
        public void onProgress(int offset, int length) {
        	if (hasCallback && !mCancelFlag) {
        		mCallback.onProgress(offset, length);
        	}
        }
        @Override
        public void onComplete() {
        	if (hasCallback && !mCancelFlag) {
                mCallback.onComplete();
            }
        	// Drops the thread reference once the request has completed.
        	mHttpThread = null;
        }
		@Override
		public void injectCancel() {
			mCancelFlag = true;
			if (mHttpThread != null) {
			}
		}
	}

	/**
	 * Bridges a bitmap result to an ImageView: onFinish may run on a pool thread, so the bitmap is
	 * stored and this object posts itself to the UI handler, where run sets it on the view. A null
	 * bitmap leaves the view unchanged.
	 */
	private class LaunchBitmapViewCallback extends SimpleDataCallback<Bitmap> implements Runnable {
		private Bitmap bmp;
		private String url;
		private int width;
		private int height;
		private String hash;
		private ImageView imageView;
		public LaunchBitmapViewCallback(String url, int width, int height, ImageView imageView) {
			this.url = url;
			this.width = width;
			this.height = height;
			this.hash = getImageFileHash(this.url, this.width, this.height);
			this.imageView = imageView;
		}
		@Override
		public void onFinish(Bitmap bmp, DataFlag flag) throws Exception {
			// Only the latest bitmap is kept; if onFinish comes twice before the post runs, both
			// posted runs show the second bitmap.
			this.bmp = bmp;
			runOnUiThread(this);
		}
		@Override
		public void run() {
			if (this.bmp != null) {
				this.imageView.setImageBitmap(this.bmp);
			}
		}
	}
	
	/**
	 * Turns downloaded image bytes into a bitmap with two cache levels: a scaled copy under
	 * getImageFileHash and the raw bytes under getHash(url). A stored scaled copy is decoded
	 * directly; otherwise the raw file is decoded, scaled, delivered and saved as the scaled copy
	 * for next time.
	 */
	private class LaunchBitmapDataCallback extends SimpleDataCallback<byte[]> {
		private BitmapFactory.Options bfOptions = new BitmapFactory.Options();
		private String url;
		private int width;
		private int height;
		private DataCallback<Bitmap> mCallback;
		private boolean hasCallback;
		public LaunchBitmapDataCallback(String url, int width, int height, DataCallback<Bitmap> callback) {
			this.url = url;
			this.width = width;
			this.height = height;
			this.mCallback = callback;
			this.hasCallback = this.mCallback != null;
			bfOptions.inDensity = context.getResources().getDisplayMetrics().densityDpi;
			// ARGB_8888 keeps full colour at four bytes per pixel.
			bfOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		}
		
		@Override
		public void onStart() {
		    if (hasCallback) {
		        mCallback.onStart();
		    }
		}
		
		@Override
		public void onFinish(byte[] data, DataFlag flag) throws Exception {
			// Nothing is delivered when the download was unsuccessful, such as for an empty body.
			if (flag.success) {
				File imageScaleCacheFile = getCacheFile(getImageFileHash(url, width, height));

				// A non-empty scaled copy skips decoding the raw bytes.
				if (mCallback != null && imageScaleCacheFile != null && imageScaleCacheFile.length() > 0) {
					try {
						Bitmap bmp = IOUtils.getBitmap(context, imageScaleCacheFile);
						mCallback.onFinish(bmp, DataFlag.EMPTY);
					} catch (IOException e) {
						mCallback.onError(e);
					} catch (Exception e) {
						mCallback.onError(e);
					} catch (OutOfMemoryError e) {
						// The OutOfMemoryError is wrapped in an exception so that it can travel
						// through onError.
						mCallback.onError(new NullPointerException("decode bitmap OutOfMemoryError"));
						LogUtils.e(TAG, "decode bitmap OutOfMemoryError", e);
					}
				} else {
					String hash = getHash(url);
					File cacheFile = getCacheFile(hash);
					// The raw bytes are written only when no file exists yet, so an existing raw
					// file is decoded even if these bytes differ from it.
					if (!cacheFile.exists()) {
						putCache(hash, data);
					}
					FileInputStream in = null;
					if (cacheFile.exists() && cacheFile.canRead() && cacheFile.length() > 0) {
						try {
							in = new FileInputStream(cacheFile);
						} catch (FileNotFoundException e) {
							mCallback.onError(e);
						}
						if (in != null) {
							try {
								Bitmap bmp = BitmapFactory.decodeFileDescriptor(in.getFD(), null, bfOptions);
								// A null decode means the stored file is not a readable image: a
								// new download is started and its result overwrites the raw file,
								// while this call still passes null to the caller.
								if (bmp == null) {
									processHttpData(getBackstageImageLoadThreadPool(), url, DataLaunchMode.LAUNCH_NEW_DATA, HttpMethod.GET, null, new SimpleDataCallback<byte[]>() {
										@Override
										public void onError(Exception e) {
										}
										@Override
										public void onFinish(byte[] data, DataFlag flag) {
											if (flag.success) {
												putCache(getHash(LaunchBitmapDataCallback.this.url), data);
											}
										}
									});
								}
								if (width > 0 && height > 0 && bmp != null) {
									Bitmap dstBmp = Bitmap.createScaledBitmap(bmp, width, height, true);
									bmp.recycle();
									if (dstBmp != null) {
										mCallback.onFinish(dstBmp, flag);
										// The scaled bitmap is encoded by IOUtils.getBitmapData
										// and saved, so the next call takes the scaled-copy
										// branch.
										putCache(getImageFileHash(url, width, height), IOUtils.getBitmapData(dstBmp));
									}
								} else {
									mCallback.onFinish(bmp, flag);
								}
							} catch (IOException e) {
								this.onError(e);
							} catch (Exception e) {
								this.onError(e);
							} catch (OutOfMemoryError e) {
								// The OutOfMemoryError is wrapped so it can go through this
								// class's onError to the caller.
								this.onError(new NullPointerException("decode bitmap OutOfMemoryError"));
								LogUtils.e(TAG, "decode bitmap OutOfMemoryError", e);
							} finally {
								if (in != null) {
									try {
										in.close();
									} catch (IOException e) {
									}
								}
							}
						}
					}
				}
			}
		}
		
		@Override
		public void onProgress(int offset, int length) {
		    if (hasCallback) {
		        mCallback.onProgress(offset, length);
		    }
		}
		
		@Override
		public void onError(Exception e) {
			// Errors, like progress and completion, are dropped when no callback was given.
			if (hasCallback) {
			    mCallback.onError(e);
			}
		}
		
		@Override
		public void onComplete() {
		    if (hasCallback) {
		        mCallback.onComplete();
		    }
		}
	}

}
