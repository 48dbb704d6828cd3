/*
 * Gives every HttpListener callback an empty body except onError, which logs the exception's class
 * and message, or that it was null. Subclasses override only the callbacks they need.
 */
package cn.weldanor.xuehuiyi.http;

import cn.weldanor.xuehuiyi.utils.LogUtils;

public class SimpleHttpListener implements HttpListener{

	@Override
	public void onStart(){
		
	}

	@Override
	public void onSetSize(int size){
		
	}
	
	@Override
	public void onProgress(int position, int size){
		
	}

	@Override
	public void onFinish(byte[] data){
		
	}

	@Override
	public void onError(Exception e){
		if (e!=null) {
			LogUtils.v(TAG, "onError("+e.getClass()+") message="+e.getMessage());
		}else {
			LogUtils.v(TAG, "onError(null)");
		}
	}
	
	@Override
	public void onComplete(){
		
	}

	@Override
	public void injectCancel(){
		
	}
	
	private final String TAG="HttpListener";
}
