/*
 * Runs one HTTP request on its own thread and reports it through an HttpListener. run() opens an
 * HttpURLConnection for the URL, with GET parameters appended to the query, and applies the
 * timeouts and stored request properties. It then writes the POST body from getSendBody and
 * records the response code, message, lower-cased headers and whole body in fields read by the
 * getters. The listener gets onStart, then onFinish or onError, then onComplete, and each is
 * skipped once cancel() has set mCancel. Other helpers build a raw HTTP/1.1 request text and parse
 * a raw response with its headers and chunked body.
 */
package cn.weldanor.xuehuiyi.http;

import cn.weldanor.xuehuiyi.base.Constant;
import cn.weldanor.xuehuiyi.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.JSONObject;

public class HttpThread extends Thread {
	public static final int DEFAULT_CONNECT_TIME_OUT=60000;
	public static final int DEFAULT_READ_TIME_OUT=60000;

	public final static String MULTIPART_FORM_DATA = "multipart/form-data";
	public final static String BOUNDARY = "---------7d4a6d158c9";
	final String TAG = "HttpThread";

	/**
	 * Placeholder whose run() does nothing; it is built with the private constructor, so its URL,
	 * listener and header tables stay null.
	 */
	public static final HttpThread EMPTY = new HttpThread() {
		@Override
		public void run() {
		}
	};

	/** 服务器地址 */
	private String host;
	/** 服务器端口 */
	private int port;
	/** 请求的URL地址 */
	private URL httpUrl;
	/** HTTP请求方式 */
	private HttpMethod httpMethod;
	/** 表单文件 */
	private FormFile[] formFiles;
	/** 表单参数 */
	private FormParameter[] formParams;
	/** 非表单参数 */
	private Hashtable<String, String> httpRequestProperties;
	/** HTTP响应头 */
	private Hashtable<String, String> httpResponseHeaders;

	/** HTTP响应代码 */
	private int responseCode;
	/** HTTP响应信息 */
	private String responseMessage;
	/** HTTP响应内容 */
	private byte[] responseData;

	/** 监听器 */
	private HttpListener httpListener;
	/** User Agent */
	private HttpAgent httpAgent;
	
	/**
	 * Held in a field so that cancel(), called from another thread, can disconnect the request
	 * that run() has open.
	 */
	private HttpURLConnection httpURLConnection;
	/** HTTP连接超时时间 */
	private int connectTimeOut=-1;
	/** HTTP读取超时时间 */
	private int readTimeOut=-1;
	
	private HttpThread() {
	}

	/**
	 * httpUrl must not be null because its host is read here. A null method becomes GET, and the
	 * port is fixed at 80, so the Host header in getSendStream carries no port. Since httpAgent is
	 * still null at this point, a default HttpAgent is always installed.
	 */
	public HttpThread(URL httpUrl, HttpMethod httpMethod, FormParameter[] formParams, FormFile[] formFiles,
			HttpListener httpListener) {
		this.httpUrl = httpUrl;
		this.setHttpMethod(httpMethod == null ? HttpMethod.GET : httpMethod);
		this.httpListener = httpListener;
		this.formFiles = formFiles;
		this.formParams = formParams;
		this.httpRequestProperties = new Hashtable<String, String>();
		this.httpResponseHeaders = new Hashtable<String, String>();
		this.host = httpUrl.getHost();
		this.port = 80;
		this.setHttpAgent(getHttpAgent() == null ? new HttpAgent() : getHttpAgent());
	}

	/**
	 * Acts only when the parsed transfer-encoding header is chunked, and strips the chunk framing.
	 * Each pass finds the CRLF ending a hex size line, copies that many bytes and skips the CRLF
	 * after them, until the next line is the zero-size chunk. For 5\r\nhello\r\n0\r\n\r\n, the
	 * size line ends at index 1 and five bytes are copied. start becomes 1+4+5=10, the bytes there
	 * are 0 CR LF CR LF, and the result is hello.
	 */
	public byte[] checkChunked(byte[] data){
		String transfer_encoding = httpResponseHeaders.get("transfer-encoding");
		if(!"chunked".equalsIgnoreCase(transfer_encoding)){
			return data;
		}
		//如果不是chunked模式，直接返回数据,以下为chunked模式的返回数据处理过程
		ByteBuffer in = ByteBuffer.allocate(data.length);
		in.put(data);
		((Buffer) in).flip();
		int start = in.position();
		int end = in.limit();
		//创建一个新的缓冲区，用于存放处理完成的数据
		ByteBuffer content = ByteBuffer.allocate(data.length);
		do{
			for(int i=start;i<end-1;i++){
				if(in.get(i)==13&&in.get(i+1)==10){//找到chunk长度行的结尾
					byte[] nums = new byte[i-start];
					in.get(nums);
					in.get(new byte[2]);
					//chunk长度为十六进制
					int num = Integer.parseInt(new String(nums).trim(),16);
					byte[] strs = new byte[num];
					in.get(strs);
					content.put(strs);
					in.get(new byte[2]);
					// start skips the size line, its CRLF, the data and the trailing CRLF, which
					// keeps it equal to in's read position for the next scan.
					start = i+4+num;
					break;
				}
			}
		}while(in.get(start)!=48||in.get(start+1)!=13||in.get(start+2)!=10||in.get(start+3)!=13||in.get(start+4)!=10);
		((Buffer) content).flip();

		in.get(new byte[5]);

		// content was allocated at the input size, so only its first limit bytes, the decoded
		// data, are returned.
		return Arrays.copyOf(content.array(), content.limit());
	}

	public HttpAgent getHttpAgent() {
		return httpAgent;
	}

	public HttpListener getHttpListener() {
		return httpListener;
	}

	public HttpMethod getHttpMethod() {
		return httpMethod;
	}

	public Hashtable<String, String> getHttpResponseHeaders() {
		return httpResponseHeaders;
	}
	
	public Hashtable<String, String> getHttpRequestProperties(){
		return httpRequestProperties;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public String getResponseMessage() {
		return responseMessage;
	}

	public byte[] getResponseData() {
		return responseData;
	}

	/**
	 * 获取实体数据
	 * 
	 * @return
	 * @throws IOException
	 */
	private byte[] getSendBody() throws IOException {
		// GET gives name=value pairs joined by &. POST with files gives a multipart body, and POST
		// with only parameters gives the &-joined pairs. Any other method, or no parameters, gives
		// an empty array. Names and values are written as given, with no URL encoding here, and
		// strings become bytes in the platform default charset.
		ByteArrayOutputStream sendBody = new ByteArrayOutputStream();
		StringBuffer sFormParams = new StringBuffer();
		if (getHttpMethod() == HttpMethod.GET) {
			if (formParams != null && formParams.length > 0) {
				sFormParams.append(formParams[0].getName() + "=" + formParams[0].getValue());
				for (int i = 1; i < formParams.length; i++) {
					sFormParams.append("&");
					sFormParams.append(formParams[i].getName() + "=" + formParams[i].getValue());
				}
				sendBody.write(sFormParams.toString().getBytes());
			}
		} else if (getHttpMethod() == HttpMethod.POST) {
			// Each text parameter, and then each file, gets its own part opened by --BOUNDARY, and
			// the body ends with --BOUNDARY--. This matches the boundary that run() and
			// getSendStream put in Content-Type.
			if (formFiles != null && formFiles.length > 0) {// 如果含有文件域参数或二进制流
				if (formParams != null && formParams.length > 0) {
					for (int i = 0; i < formParams.length; i++) {
						sFormParams.append("--" + BOUNDARY + "\r\n");
						sFormParams.append("Content-Disposition: form-data; name=\"" + formParams[i].getName() + "\"\r\n");
						sFormParams.append("\r\n");
						sFormParams.append(formParams[i].getValue() + "\r\n");
					}
				}
				sendBody.write(sFormParams.toString().getBytes());
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < formFiles.length; i++) {
					sb.append("--" + BOUNDARY + "\r\n");
					sb.append("Content-Disposition: form-data;" + "name=\"" + formFiles[i].getFormName() + "\";" + "filename=\""
							+ formFiles[i].getFileName() + "\"\r\n");
					sb.append("Content-Type: " + formFiles[i].getContentType() + "\r\n");
					sb.append("\r\n");
					sendBody.write(sb.toString().getBytes());
					sendBody.write(formFiles[i].getData(), 0, formFiles[i].getData().length);
					sendBody.write("\r\n".getBytes());
					sb.delete(0, sb.length());
				}
				byte[] end_data = ("--" + BOUNDARY + "--\r\n").getBytes();
				sendBody.write(end_data);
				sb.delete(0, sb.length());
			} else if (formParams != null && formParams.length > 0) {// 如果只包含普通的文本参数
				sFormParams.append(formParams[0].getName() + "=" + formParams[0].getValue());
				for (int i = 1; i < formParams.length; i++) {
					sFormParams.append("&");
					sFormParams.append(formParams[i].getName() + "=" + formParams[i].getValue());
				}
				sendBody.write(sFormParams.toString().getBytes());
			}
		}
		sFormParams.delete(0, sFormParams.length());
		sendBody.close();
		return sendBody.toByteArray();
	}

	/**
	 * 获取发送数据
	 * 
	 * @return
	 * @throws IOException
	 * @throws URISyntaxException
	 */
	public byte[] getSendStream() throws IOException, URISyntaxException {
		// Builds the whole raw HTTP/1.1 request as bytes: the request line, stored properties,
		// Host, User-Agent, the POST content headers, a blank line and, for POST, the body.
		ByteArrayOutputStream sendStream = new ByteArrayOutputStream();
		byte[] sendBody = getSendBody();
		// 拼接Get url参数
		StringBuffer url = new StringBuffer(httpUrl.getPath());
		if (httpUrl.getQuery() != null) {
			// getPath holds no query, so the URL's own query is joined with ? and GET parameters
			// then follow with &: path /a, query x=1 and parameter b=2 give /a?x=1&b=2.
			url.append((url.lastIndexOf("?") == -1 ? "?" : "&") + httpUrl.getQuery());
		}
		if (getHttpMethod() == HttpMethod.GET && formParams != null && formParams.length > 0) {
			url.append((url.lastIndexOf("?") == -1 ? "?" : "&") + new String(sendBody));
		}
		// 请求行
		StringBuffer sHttpRequestInfo = new StringBuffer();
		sHttpRequestInfo.append(getHttpMethod().getMethod());
		sHttpRequestInfo.append(" ");
		sHttpRequestInfo.append(url);
		sHttpRequestInfo.append(" ");
		sHttpRequestInfo.append("HTTP/1.1");
		sHttpRequestInfo.append("\r\n");
		// 遍历请求属性
		Enumeration<String> e = httpRequestProperties.keys();
		while (e.hasMoreElements()) {
			String name = e.nextElement();
			sHttpRequestInfo.append(name + ": " + httpRequestProperties.get(name) + "\r\n");
		}
		// HTTP请求头
		String host_header = host;
		if (port != 80)
			host_header += (":" + port);
		sHttpRequestInfo.append("Host: " + host_header + "\r\n");
		sHttpRequestInfo.append("User-Agent: " + getHttpAgent().getAgent() + "\r\n");
		if (getHttpMethod() == HttpMethod.POST) {
			if (formFiles != null && formFiles.length > 0) {
				sHttpRequestInfo.append("Content-Type: " + MULTIPART_FORM_DATA + "; boundary=" + BOUNDARY + "\r\n");
			} else if (formParams != null && formParams.length > 0 && httpRequestProperties.get("Content-Type") == null) {
				sHttpRequestInfo.append("Content-Type: application/x-www-form-urlencoded\r\n");
			}
			// Content-Length counts only the body, not the CRLF added after a non-empty body
			// below.
			sHttpRequestInfo.append("Content-Length: " + sendBody.length + "\r\n");
		}
		sendStream.write(sHttpRequestInfo.toString().getBytes());
		sHttpRequestInfo.delete(0, sHttpRequestInfo.length());
		// 实体
		sendStream.write("\r\n".getBytes());
		if (getHttpMethod() == HttpMethod.POST) {
			sendStream.write(sendBody);
			if (sendBody.length > 0)
				sendStream.write("\r\n".getBytes());
		}
		sendStream.close();
		return sendStream.toByteArray();
	}

	/**
	 * Reads header lines from the raw stream up to the blank line. A line whose first word ends in
	 * a colon gives a lower-cased key and its trimmed value, and any other line is taken as the
	 * status line. A line starting with whitespace is joined to the previous one with a space, and
	 * the char buffer doubles whenever it is full.
	 */
	private void parseHeader(InputStream is) throws IOException {
		if (is == null) {
			return;
		}
		int len, key_end;
		boolean key;
		char[] s = new char[10];
		int firstc = is.read();
		while (firstc != '\n' && firstc != '\r' && firstc >= 0) {
			len = 0;
			key_end = -1;
			// A line that starts with a space or control character cannot hold a key.
			key = (firstc > 32);
			s[len++] = (char) firstc;
			search: while (true) {
				int c = is.read();
				if (c < 0) {
					firstc = -1;
					break search;
				}
				switch (c) {
				case '\t':
					c = ' ';
					/* and fall through */
				case ' ':
					key = false;
					break;
				case '\r':
				case '\n':
					firstc = is.read();
					if (c == '\r' && firstc == '\n') {
						firstc = is.read();
						if (firstc == '\r') {
							firstc = is.read();
						}
					}
					// 以空白开头的下一行是当前行的续行
					if (firstc == '\n' || firstc == '\r' || firstc > 32) {
						break search;
					}
					c = ' ';
					break;
				case ':':
					if (key && len > 0)
						key_end = len;
					key = false;
					break;
				default:
				}
				if (len >= s.length) {
					char[] os = s;
					s = new char[os.length << 1];
					System.arraycopy(os, 0, s, 0, len);
				}
				s[len++] = (char) c;
			}
			while (len > 0 && s[len - 1] <= 32) {
				len--;
			}
			String k;
			// No colon was seen while still in the first word, so the whole line becomes the value
			// and is handled as the status line.
			if (key_end <= 0) {
				k = null;
				key_end = 0;
			} else {
				k = new String(s, 0, key_end);
				if (key_end < len && s[key_end] == ':') {
					key_end++;
				}
				while (key_end < len && s[key_end] <= 32) {
					key_end++;
				}
			}

			String v;
			if (key_end >= len) {
				v = new String();
			} else {
				v = new String(s, key_end, len - key_end);
			}

			if (k != null) {
				k = k.trim();
				v = v.trim();
				httpResponseHeaders.put(k.toLowerCase(), v);
			} else {
				// 状态行：协议版本 状态码 状态信息
				int i=v.indexOf(' ') + 1,j=v.indexOf(' ',i);
				// For HTTP/1.1 200 OK, i is 9 and j is 12, giving code 200 and message OK.
				responseCode = Integer.parseInt(v.substring(i, j));
				responseMessage = v.substring(j+1);
			}
		}
	}


	/**
	 * Parses the headers, throws HTTPException for any code other than 200, reads the body and
	 * removes any chunk framing. The listener must be set, because it is called here without a
	 * null check.
	 */
	private byte[] readStream(InputStream in) throws Exception {
		parseHeader(in);
		httpListener.onProgress(0, -1);
		if(responseCode!=HttpURLConnection.HTTP_OK){
			throw new HTTPException(responseCode, "Server Response Error:  "+responseCode);
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int contentLength = -1;
		if (httpResponseHeaders.get("content-length") != null) {
			contentLength = Integer.parseInt(httpResponseHeaders.get("content-length").toString());
			httpListener.onSetSize(contentLength);
		}
		int ch;
		int i=0;
		if(contentLength!=-1){
			// With a known length, each read takes about one hundredth of it, so progress is
			// reported about a hundred times: 1000 bytes gives 999/100+1 = 10-byte reads.
			byte[] buf = new byte[(contentLength-1)/100+1];
			int m;
			while((m=in.read(buf))!=-1){
				bos.write(buf,0,m);
				i+=m;
				httpListener.onProgress(i, contentLength);
			}
		} else {
			// Without a length, the body is read one byte at a time until the stream ends, with a
			// progress call after each byte and size -1.
			ch=0;
			while(ch!=-1){
				if((contentLength!=-1&&i<contentLength)||contentLength==-1){
					ch = in.read();
					if(ch!=-1){
						bos.write(ch);
						i++;
					}
				}else {
					ch = -1;
				}
				httpListener.onProgress(i, contentLength);
			}
		}
		return checkChunked(bos.toByteArray());
	}

	public void run() {
		// Start time for the duration shown in the debug log.
		long ms = System.currentTimeMillis();
		OutputStream osRequest = null;
		InputStream isResponse = null;
		httpURLConnection = null;
		try {
			// The listener may be null, and callbacks are skipped once cancel() has set mCancel.
			if (httpListener != null && !mCancel)
				httpListener.onStart();
			URL requestUrl = httpUrl;
			// A GET sends its form parameters in the query string, after any query of its own.
			if (httpMethod == HttpMethod.GET && formParams != null && formParams.length > 0) {
				requestUrl = new URL(httpUrl + (httpUrl.getQuery() == null ? "?" : "&") + new String(getSendBody()));
			}
			httpURLConnection = (HttpURLConnection) requestUrl.openConnection();
			// 设置连接超时时间
			httpURLConnection.setConnectTimeout(connectTimeOut > 0 ? connectTimeOut : DEFAULT_CONNECT_TIME_OUT);
			//设置读取超时时间
			httpURLConnection.setReadTimeout(readTimeOut > 0 ? readTimeOut : DEFAULT_READ_TIME_OUT);
			// 设置请求方式
			httpURLConnection.setRequestMethod(httpMethod.getMethod());
			//遍历请求属性
			if(httpRequestProperties!=null){
				Enumeration<String> e = httpRequestProperties.keys();
				while (e.hasMoreElements()) {
					String name = e.nextElement();
					httpURLConnection.setRequestProperty(name, httpRequestProperties.get(name));
				}
			}
			httpURLConnection.setDoInput(true);
			if (httpMethod == HttpMethod.POST) {// 向远程服务器发送数据
				httpURLConnection.setDoOutput(true);// POST方式需要写入请求体
				if (formFiles != null && formFiles.length > 0) {// the boundary that getSendBody writes
					httpURLConnection.setRequestProperty("Content-Type", MULTIPART_FORM_DATA + "; boundary=" + BOUNDARY);
				}
				// The body written is the one getSendBody builds; for multipart it uses the same
				// BOUNDARY set just above.
				osRequest = httpURLConnection.getOutputStream();
				osRequest.write(getSendBody());
			}
			// getResponseCode sends the request if it has not gone yet. Headers are then copied
			// with lower-cased names, skipping the null key that holds the status line.
			this.responseCode = httpURLConnection.getResponseCode();
			this.responseMessage = httpURLConnection.getResponseMessage();
			if(httpURLConnection.getHeaderFields()!=null){
				for(String key:httpURLConnection.getHeaderFields().keySet()){
					if(key!=null){
						String value=httpURLConnection.getHeaderField(key);
						if(value!=null){
							key=key.toLowerCase();
							httpResponseHeaders.put(key, value);
						}
					}
				}
			}
			// getInputStream throws for error status codes, so those requests end in onError
			// carrying the code read above.
			isResponse = httpURLConnection.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buff = new byte[512];
			int len;
			while ((len = isResponse.read(buff)) != -1) {
				bos.write(buff, 0, len);
			}
			bos.close();
			this.responseData = bos.toByteArray();
			//已取消时不再回调
			if (httpListener != null && !mCancel) {
				httpListener.onFinish(this.responseData);
			}
		} catch (Exception e) {
			if (httpListener != null && !mCancel) {
				// The code is -1 when the failure came before any status was read.
				httpListener.onError(new HTTPException(responseCode > 0 ? responseCode : -1, e));
			}
		}catch(OutOfMemoryError e){
            // An OutOfMemoryError is only logged: no onError is sent, but onComplete still runs
            // from finally.
            LogUtils.printStackTrace(e);
        }
		finally {
			// onComplete follows both success and failure, and is called before the streams and
			// the connection are closed.
			if (httpListener != null && !mCancel) {
				httpListener.onComplete();
			}
			if (isResponse != null) {
				try {
					isResponse.close();
				} catch (IOException e) {
					LogUtils.printStackTrace(e);
				}
			}
			if (osRequest != null) {
				try {
					osRequest.close();
				} catch (IOException e) {
					LogUtils.printStackTrace(e);
				}
			}
			if (httpURLConnection != null) {
				httpURLConnection.disconnect();
				httpURLConnection = null;
			}
			// The body is rebuilt only for the log. Responses from ".do" paths are logged as
			// UTF-8-decoded JSON, as the service reads them, and failures here are only logged.
			if(Constant.DEBUG){
				try {
					LogUtils.i(TAG,
							httpUrl + " " + httpMethod + " [" + URLDecoder.decode(new String(getSendBody()), "utf-8") + "]" + "  Response Code="
									+ responseCode + "  " + (responseData != null ? responseData.length + " bytes" : "") + "  "
									+ (System.currentTimeMillis() - ms) + "ms");
					if(httpUrl.getPath().contains(".do")&&responseData!=null&&responseData.length>0){
						LogUtils.i(TAG, new JSONObject(new String(responseData,"utf-8")).toString());
					}
				} catch (Exception e1) {
					LogUtils.printStackTrace(e1);
				}
			}
		}
	}

	/**
	 * Set by cancel(), which can run on another thread; run() checks it before each listener
	 * callback.
	 */
	public boolean mCancel = false;

	/**
	 * Disconnecting the open connection makes a blocked read or write in run() fail. With mCancel
	 * already set, that failure and the end of the request produce no callbacks.
	 */
	public final void cancel() {
		try {
			mCancel = true;
			if (httpURLConnection != null) {
				httpURLConnection.disconnect();
				httpURLConnection = null;
			}
		} catch (Exception ex) {
			LogUtils.printStackTrace(ex);
		}

	}

	//分段发送数据
	private void sendStream(OutputStream os,byte[] stream) throws IOException {
		// Writes the array in pieces of about one hundredth of its length: 250 bytes gives
		// 249/100+1 = 3-byte writes, 84 in all, the last of 1 byte. An empty array gives one
		// zero-length write.
		int streamLength = stream.length;

		int count = (streamLength-1)/100+1;
		int offset=0;
		while(true) {
			count = Math.min(count, (streamLength-offset));
			os.write(stream, offset, count);
			if(offset+count>=streamLength){
				return;
			}
			offset+=count;
		}
	}
	
	public void setHttpAgent(HttpAgent httpAgent) {
		this.httpAgent = httpAgent;
	}

	public void setHttpAgent(String agent) {
		this.setHttpAgent(new HttpAgent(agent));
	}

	/**
	 * Returns this, so calls can be chained before start().
	 */
	public HttpThread setHttpListener(HttpListener httpListener) {
		this.httpListener = httpListener;
		return this;
	}

	public void setHttpMethod(HttpMethod httpMethod) {
		this.httpMethod = httpMethod;
	}
	
	/**
	 * A null value removes the key, since Hashtable rejects null values. A null property or key is
	 * ignored.
	 */
	public void setRequestProperty(HttpRequestProperty property){
		if(property!=null&&property.getKey()!=null){
			if(property.getValue()==null){
				httpRequestProperties.remove(property.getKey());
			}else {
				httpRequestProperties.put(property.getKey(), property.getValue());
			}
		}
	}
	
	public void setRequestProperty(String key,String value){
		setRequestProperty(new HttpRequestProperty(key, value));
	}
	
	/**
	 * Zero or negative makes run() fall back to DEFAULT_CONNECT_TIME_OUT.
	 */
	public void setConnectTimeOut(int millis){
		connectTimeOut = millis;
	}
	
	public int getConnectTimeOut(){
		return connectTimeOut;
	}
	
	/**
	 * Zero or negative makes run() fall back to DEFAULT_READ_TIME_OUT.
	 */
	public void setReadTimeOut(int millis){
		readTimeOut = millis;
	}
	
	public int getReadTimeOut(){
		return readTimeOut;
	}
}
