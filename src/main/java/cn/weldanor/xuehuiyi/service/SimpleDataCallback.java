/*
 * Forwards every event to an optional wrapped DataCallback and does nothing when none is set, so
 * subclasses can override just the events they need.
 */
package cn.weldanor.xuehuiyi.service;

public class SimpleDataCallback<T> implements DataCallback<T> {
	private DataCallback<T> mCallback = null;
	private boolean hasCallback = false;
	
	@Override
	public void onStart() {
		if (this.hasCallback) {
			this.mCallback.onStart();
		}
	}

	@Override
	public void onCache(T data, DataFlag f) throws Exception {
		if (this.hasCallback) {
			this.mCallback.onCache(data, f);
		}
	}
	
	@Override
	public void onFinish(T data, DataFlag f) throws Exception {
		if (this.hasCallback) {
			this.mCallback.onFinish(data, f);
		}
	}

	@Override
	public void onProgress(int downloaded, int total) {
		if (this.hasCallback) {
			this.mCallback.onProgress(downloaded, total);
		}
	}

	@Override
	public void onError(Exception err) {
		if (this.hasCallback) {
			this.mCallback.onError(err);
		}
	}

	@Override
	public void onComplete() {
		if (this.hasCallback) {
			this.mCallback.onComplete();
		}
	}
	
	public final SimpleDataCallback<T> setCallback (DataCallback<T> callback) {
		this.mCallback = callback;
		// The flag is recomputed on each call, so passing null switches forwarding off again;
		// returning this allows chaining after construction.
		this.hasCallback = this.mCallback != null;
		return this;
	}
}
