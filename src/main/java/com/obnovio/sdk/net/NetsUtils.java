/*
 * Sends HTTP requests with Apache DefaultHttpClient inside MyAsyncTask bodies and reports each
 * outcome to the caller as a string sent through an Android Handler under the caller's what code.
 * Each request method builds a GET, a form POST or a multipart POST. It sets the User-Agent and
 * Partner headers, plus an Auth header computed from the parameter map in every method except
 * upload, then applies the connect and read timeouts and executes the request. The message string
 * follows a "code@@@text" convention: "1@@@" plus the body on HTTP 200, and mostly "0@@@" plus a
 * reason otherwise, which ParserNetsData.parser and checkoutData later split apart.
 * isNetWorkConnected is a separate synchronous check of the active network.
 */
package com.obnovio.sdk.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.obnovio.sdk.utils.AESUtils;
import com.obnovio.sdk.utils.LogUtils;
import com.obnovio.sdk.utils.WTXUtils;

import java.io.File;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 网络请求工具类
 */
public class NetsUtils {

	/**
	 * Read timeout in milliseconds, 60000 ms = 60 s, passed as CoreConnectionPNames.SO_TIMEOUT. A
	 * read that stalls longer raises SocketTimeoutException and produces the "0@@@" read-timeout
	 * message.
	 */
	protected static final int TIME_SO_OUT = 60000;
	/**
	 * Connect timeout in milliseconds, also 60 s. Exceeding it raises ConnectTimeoutException,
	 * which each request method reports with its own "0@@@" connect-timeout message.
	 */
	protected static final int TIME_CONNECTION_OUT = 60000;

	/**
	 * get请求
	 * 
	 * @param context
	 * @param map
	 * @param url
	 * @param handler
	 * @param what
	 */
	public static void requestGet(final Context context,LinkedHashMap<String, String> map, final String url, final Handler handler, int what) {

		// All request work sits in doInBackground while onPreExecute and onPostExecute stay empty.
		// The Handler message is therefore the only way the caller learns the outcome, and this
		// method returns without waiting for it.
		new MyAsyncTask() {

			@Override
			public void onPreExecute() {
			}

			@Override
			public void doInBackground() {

				// Parameters travel in the query string built by WTXUtils.jointUrl. The same map
				// is handed to getWTXAuthBdk below, so the Auth header is computed from the values
				// actually sent.
				String allUrl = WTXUtils.jointUrl(map, url); // 所有的完整地址

				HttpGet get = new HttpGet(allUrl);// 使用get请求
				try {
					get.setHeader("User-Agent", "jx_sdk");
					get.setHeader("Auth",WTXUtils.getWTXAuthBdk(map, context));
					get.setHeader("Partner",WTXUtils.getWTXPartner(context));
					// 拿到DefaultHttpClient实例
					DefaultHttpClient client = new DefaultHttpClient();
					// A new DefaultHttpClient is created for every call, so these timeout settings
					// apply only to this one request.
					client.getParams().setParameter(
							CoreConnectionPNames.CONNECTION_TIMEOUT,
							TIME_CONNECTION_OUT);
					// 设置客户端读取数据的超时时间
					client.getParams().setParameter(
							CoreConnectionPNames.SO_TIMEOUT, TIME_SO_OUT);
					// 客户端执行Get方法
					HttpResponse r = client.execute(get);
					// 得到服务器响应的状态码
					int state = r.getStatusLine().getStatusCode();
					// 按照HTTP的状态协议，200表示请求响应成功
					if (state == HttpStatus.SC_OK) {
						// 响应成功,开始读取服务器返回的数据
						String str = EntityUtils.toString(r.getEntity(),
								HTTP.UTF_8);
						// On HTTP 200 a non-null body is turned into "1@@@" plus the body. For
						// example, a body {"a":1} becomes 1@@@{"a":1}, and ParserNetsData.parser
						// later strips the prefix again.
						String result = null;
						if (str == null) {
							result = "0@@@服务器返回空";
						} else {
							result = new StringBuilder(str).insert(0,"1@@@").toString();
						}
						// The message goes out before the log call below. Any exception thrown
						// while building that log line falls into the generic catch, and the
						// handler then receives a second message for the same what.
						handler.sendMessage(handler.obtainMessage(what, result));
						LogUtils.e("请求信息:" + "\n--------- " + "\nurl:" + url
								+ "\nstatusCode: " + state + "\n公共参数:Auth\t\t"
								+ WTXUtils.getWTXAuthBdk(map, context)
								+ "\n公共参数:Partner\t\t"
								+ WTXUtils.getWTXPartner(context) + "\n传参:\t\t"
								+ String.valueOf(map) + "\n返回:\t\t" + result
								+ "\n---------");
					} else {
						// 响应失败
						handler.sendMessage(handler.obtainMessage(what, "0@@@服务器返回:"+ state));
					}
				} catch (ConnectTimeoutException e) {
					// Both timeout exceptions are IOExceptions, so Java needs these catches placed
					// before catch (Exception), where they turn the two timeouts into distinct
					// "0@@@" messages.
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(what, "0@@@链接超时"));
				} catch (SocketTimeoutException e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(what, "0@@@读取超时"));
				} catch (Exception e) {
					e.printStackTrace();
					// Any other failure, such as a malformed URL, an error while building headers
					// or a failed body read, ends as the generic "0@@@" network-error message. The
					// exception text goes only to the info log.
					handler.sendMessage(handler.obtainMessage(what, "0@@@网络异常，请重试"));
					LogUtils.i("异常：" + e.toString());
				}
			}

			@Override
			public void onPostExecute() {
			}
		}.execute();
	}


	/**
	 * post 请求
	 * 
	 * @param context
	 * @param map
	 * @param url
	 * @param handler
	 * @param what
	 */
	public static void requestPost(final Context context,final LinkedHashMap<String, String> map, final String url, final Handler handler, final int what) {

		new MyAsyncTask() {
			@Override
			public void onPreExecute() {
			}

			@Override
			public void doInBackground() {
				// Spaces are removed from the URL first, because HttpPost's String constructor
				// rejects a URI containing an unencoded space.
				HttpPost post = new HttpPost(url.replace(" ", ""));// 使用post请求
				try {
					// A null or empty map sends a POST with no body. getWTXAuthBdk below is still
					// called with that same null or empty map.
					if (map != null && map.size() > 0) {
						List<NameValuePair> mapToList = WTXUtils.mapToList(map);
						// Parameters are sent as an application/x-www-form-urlencoded body encoded
						// in UTF-8.
						post.setEntity(new UrlEncodedFormEntity(mapToList,
								"UTF-8"));
					}
					post.setHeader("User-Agent", "jx_sdk");
					post.setHeader("Auth",
							WTXUtils.getWTXAuthBdk(map, context));
					post.setHeader("Partner", WTXUtils.getWTXPartner(context));

					// 拿到DefaultHttpClient实例
					DefaultHttpClient client = new DefaultHttpClient();
					client.getParams().setParameter(
							CoreConnectionPNames.CONNECTION_TIMEOUT,
							TIME_CONNECTION_OUT);
					// 设置客户端读取数据的超时时间
					client.getParams().setParameter(
							CoreConnectionPNames.SO_TIMEOUT, TIME_SO_OUT);
					client.getParams().setParameter(
							ClientPNames.COOKIE_POLICY,
							CookiePolicy.BEST_MATCH);

					// 客户端执行Post方法
					HttpResponse r = client.execute(post);

					// 得到服务器响应的状态码
					int state = r.getStatusLine().getStatusCode();
					// String.valueOf keeps the log line from failing on a null map, which the body
					// check above allows.
					LogUtils.e("请求信息:" + "\n--------- " + "\nurl:" + url
							+ "\nstatusCode: " + state + "\n公共参数:Auth\t\t"
							+ WTXUtils.getWTXAuthBdk(map, context)
							+ "\n公共参数:Partner\t\t"
							+ WTXUtils.getWTXPartner(context) + "\n传参:\t\t"
							+ String.valueOf(map));

					// 按照HTTP的状态协议，200表示请求响应成功
					if (state == HttpStatus.SC_OK) {
						// 响应成功,开始读取服务器返回的数据
						String str = EntityUtils.toString(r.getEntity(),HTTP.UTF_8);
						// Unlike the other request methods, a non-200 status here is sent as bare
						// status digits with no "0@@@" prefix, e.g. "500". ParserNetsData.parser
						// returns null for such a string, and checkoutData returns false without a
						// toast.
						String result = null;
						if (str == null) {
							result = "0@@@服务器返回空";
						} else {
							result = new StringBuilder(str).insert(0, "1@@@").toString();
						}
						handler.sendMessage(handler.obtainMessage(what, result));
						// Repeats the request log above with the result appended, so each
						// successful call here is logged twice.
						LogUtils.e("请求信息:" + "\n--------- " + "\nurl:" + url
								+ "\nstatusCode: " + state + "\n公共参数:Auth\t\t"
								+ WTXUtils.getWTXAuthBdk(map, context)
								+ "\n公共参数:Partner\t\t"
								+ WTXUtils.getWTXPartner(context) + "\n传参:\t\t"
								+ String.valueOf(map) + "\n返回:\t\t" + result
								+ "\n---------");
					} else {
						// 响应失败
						handler.sendMessage(handler.obtainMessage(what, state
								+ ""));
					}
				} catch (ConnectTimeoutException e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(what, "0@@@链接超时"));
				} catch (SocketTimeoutException e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(what, "0@@@读取超时"));
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(what, "0@@@网络异常，请重试"));
					LogUtils.i("异常：" + e.toString());
				}
			}

			@Override
			public void onPostExecute() {
			}
		}.execute();
	}

	/**
	 * php代码 post方式提交数据
	 * 
	 * @param context
	 * @param map
	 * @param url
	 * @param handler
	 * @param what
	 */
	public static void requestPostPhp(final Context context,final LinkedHashMap<String, String> map, final String url, final Handler handler, int what) {
		// Builds the same form POST as requestPost, but a non-200 status is sent as "0@@@" plus a
		// label and the code. The raw body is also logged once before the prefix is added.
		new MyAsyncTask() {
			@Override
			public void onPreExecute() {
			}

			@Override
			public void doInBackground() {
				HttpPost post = new HttpPost(url.replace(" ", ""));// 使用post请求
				try {
					if (map != null && map.size() > 0) {

						List<NameValuePair> mapToList = WTXUtils.mapToList(map);
						post.setEntity(new UrlEncodedFormEntity(mapToList,HTTP.UTF_8));
					}
					post.setHeader("User-Agent", "jx_sdk");
					post.setHeader("Auth", WTXUtils.getWTXAuthBdk(map, context));
					post.setHeader("Partner", WTXUtils.getWTXPartner(context));

					// 拿到DefaultHttpClient实例
					DefaultHttpClient client = new DefaultHttpClient();
					client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
							TIME_CONNECTION_OUT);
					// 设置客户端读取数据的超时时间
					client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, TIME_SO_OUT);
					client.getParams().setParameter(ClientPNames.COOKIE_POLICY,
							CookiePolicy.BEST_MATCH);
					// 客户端执行Post方法
					HttpResponse r = client.execute(post);

					// 得到服务器响应的状态码
					int state = r.getStatusLine().getStatusCode();
					// 按照HTTP的状态协议，200表示请求响应成功
					if (state == HttpStatus.SC_OK) {
						// 响应成功,开始读取服务器返回的数据
						String str = EntityUtils.toString(r.getEntity(),HTTP.UTF_8);
						String result = null;
						if (str == null) {
							result = "0@@@服务器返回空";
						} else {
							// Logs the body as received, before "1@@@" is prepended, in addition
							// to the full request log below.
							LogUtils.e(url+"服务器返回："+str);
							result = new StringBuilder(str).insert(0,"1@@@").toString();
						}
						handler.sendMessage(handler.obtainMessage(what, result));
						LogUtils.e("请求信息:" + "\n--------- " + "\nurl:" + url
								+ "\nstatusCode: " + state + "\n公共参数:Auth\t\t"
								+ WTXUtils.getWTXAuthBdk(map, context)
								+ "\n公共参数:Partner\t\t"
								+ WTXUtils.getWTXPartner(context) + "\n传参:\t\t"
								+ String.valueOf(map) + "\n返回:\t\t" + result
								+ "\n---------");
					} else {
						// 响应失败
						handler.sendMessage(handler.obtainMessage(what, "0@@@服务器返回:"+ state));
					}
				} catch (ConnectTimeoutException e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(what, "0@@@链接超时"));
				} catch (SocketTimeoutException e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(what, "0@@@读取超时"));
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(what, "0@@@网络异常，请重试"));
					LogUtils.i("异常：" + e.toString());
				}
			}

			@Override
			public void onPostExecute() {
			}
		}.execute();
	}

	/**
	 * get请求，返回数据经AES解密
	 * 
	 * @param context
	 * @param map
	 * @param url
	 * @param handler
	 * @param what
	 */
	public static void requestGetAES(final Context context, final LinkedHashMap<String, String> map, final String url, final Handler handler, int what) {

		// Follows the same GET flow as requestGet, except that a 200 body passes through
		// AESUtils.decrypt before the "1@@@" prefix is applied.
		new MyAsyncTask() {

			@Override
			public void onPreExecute() {
			}

			@Override
			public void doInBackground() {

				String allUrl = WTXUtils.jointUrl(map, url); // 所有的完整地址

				HttpGet get = new HttpGet(allUrl);// 使用get请求
				try {
					get.setHeader("User-Agent", "jx_sdk");
					get.setHeader("Auth", WTXUtils.getWTXAuthBdk(map, context));
					get.setHeader("Partner", WTXUtils.getWTXPartner(context));
					// 拿到DefaultHttpClient实例
					DefaultHttpClient client = new DefaultHttpClient();
					client.getParams().setParameter(
							CoreConnectionPNames.CONNECTION_TIMEOUT,
							TIME_CONNECTION_OUT);
					// 设置客户端读取数据的超时时间
					client.getParams().setParameter(
							CoreConnectionPNames.SO_TIMEOUT, TIME_SO_OUT);
					// 客户端执行Get方法
					HttpResponse r = client.execute(get);
					// 得到服务器响应的状态码
					int state = r.getStatusLine().getStatusCode();
					// 按照HTTP的状态协议，200表示请求响应成功
					if (state == HttpStatus.SC_OK) {
						// 响应成功,开始读取服务器返回的数据
						String str = EntityUtils.toString(r.getEntity(),
								HTTP.UTF_8);
						String result = null;
						if (str == null) {
							result = "0@@@服务器返回空";
						} else {
							// 解密返回的数据
							String de = AESUtils.decrypt(str, "AES_KEY_PLACEHOLDER", "1234567812345678");
							// A null from decrypt gets its own "0@@@" decryption-failure message.
							// Without this check, new StringBuilder(null) would throw and the
							// caller would only see the generic network error.
							if (de == null) {
								result = "0@@@数据解密失败";
							} else {
								result = new StringBuilder(de).insert(0,"1@@@").toString();
							}
						}
						handler.sendMessage(handler.obtainMessage(what, result));
						LogUtils.e("请求信息:" + "\n--------- " + "\nurl:" + url
								+ "\nstatusCode: " + state + "\n公共参数:Auth\t\t"
								+ WTXUtils.getWTXAuthBdk(map, context)
								+ "\n公共参数:Partner\t\t"
								+ WTXUtils.getWTXPartner(context) + "\n传参:\t\t"
								+ String.valueOf(map) + "\n返回:\t\t" + result
								+ "\n---------");
					} else {
						// 响应失败
						handler.sendMessage(handler.obtainMessage(what, "0@@@服务器返回:"+ state));
					}
				} catch (ConnectTimeoutException e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(what, "0@@@链接超时"));
				} catch (SocketTimeoutException e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(what, "0@@@读取超时"));
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(what, "0@@@网络异常，请重试"));
					LogUtils.i("异常：" + e.toString());
				}
			}

			@Override
			public void onPostExecute() {
			}
		}.execute();
	}

	/**
	 * 判断网络是否连接
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNetWorkConnected(Context context) {

		// Returns true only when a context is given, an active network exists and that network
		// reports isAvailable(). A null context or no active network both yield false.
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	/**
	 * 上传文件方法
	 * @param context
	 * @param map
	 * @param files
	 * @param url
	 * @param handler
	 * @param what
	 */
	public static void upload(final Context context, final LinkedHashMap<String, String> map,
							   final LinkedHashMap<String, String> files, final String url,final Handler handler, int what) {

		// Sends a multipart POST. Each entry in files becomes a FileBody part read from the path
		// stored as its value, and each entry in map becomes a UTF-8 text part.
		new MyAsyncTask() {

			@Override
			public void onPreExecute() {
			}

			@Override
			public void doInBackground() {
				HttpPost post = new HttpPost(url.replace(" ", ""));// 使用post请求

				try {
					MultipartEntity multipartEntity = new MultipartEntity();

					// File parts are added before the text parts. FileBody reads the file only
					// when the entity is written during execute, so an unreadable path surfaces
					// there and lands in one of the catches below.
					if (files != null && files.size() > 0) {
						Set<Entry<String, String>> entrySet = files.entrySet();
						for (Entry<String, String> me : entrySet) {
							String key = me.getKey();
							String value = me.getValue();
							multipartEntity.addPart(key, new FileBody(
									new File(value)));
						}
					}

					if (map != null && map.size() > 0) {
						Set<Entry<String, String>> entrySet = map.entrySet();
						for (Entry<String, String> me : entrySet) {
							String key = me.getKey();
							String value = me.getValue();
							multipartEntity.addPart(key,new StringBody(value,Charset.forName("UTF-8")));
						}
					}

					/**
					 * 添加公共参数
					 */
					post.setHeader("User-Agent", "jx_sdk");
					// Only User-Agent and Partner are set, so uploads carry no Auth header, and
					// the log line below omits it as well.
					post.setHeader("Partner", WTXUtils.getWTXPartner(context));

					post.setEntity(multipartEntity);

					// 拿到DefaultHttpClient实例
					DefaultHttpClient client = new DefaultHttpClient();
					client.getParams().setParameter(
							CoreConnectionPNames.CONNECTION_TIMEOUT,
							TIME_CONNECTION_OUT);
					// 设置客户端读取数据的超时时间
					client.getParams().setParameter(
							CoreConnectionPNames.SO_TIMEOUT, TIME_SO_OUT);

					client.getParams().setParameter(
							ClientPNames.COOKIE_POLICY,
							CookiePolicy.BEST_MATCH);

					// 客户端执行Post方法
					HttpResponse r = client.execute(post);

					// 得到服务器响应的状态码
					int state = r.getStatusLine().getStatusCode();

					// 按照HTTP的状态协议，200表示请求响应成功
					if (state == HttpStatus.SC_OK) {
						// 响应成功,开始读取服务器返回的数据
						String str = EntityUtils.toString(r.getEntity(), HTTP.UTF_8);
						String result = null;
						if (str == null) {
							result = "0@@@服务器返回空";
						} else {
							result = new StringBuilder(str).insert(0,"1@@@").toString();
						}
						handler.sendMessage(handler.obtainMessage(what, result));

						LogUtils.e("请求信息:" + "\n--------- " + "\nurl:" + url
								+ "\nstatusCode: " + state + "\n公共参数:Partner\t\t"
								+ WTXUtils.getWTXPartner(context) + "\n传参:\t\t"
								+ String.valueOf(map) + "\n返回:\t\t" + result
								+ "\n---------");
					} else {
						// 响应失败
						handler.sendMessage(handler.obtainMessage(what, "0@@@服务器返回:"+ state));
					}
				} catch (ConnectTimeoutException e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(what, "0@@@链接超时"));
				} catch (SocketTimeoutException e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(what, "0@@@读取超时"));
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(what, "0@@@网络异常，请重试"));
					LogUtils.i("异常：" + e.toString());
				}
			}

			@Override
			public void onPostExecute() {
			}
		}.execute();
	}

	/**
	 * Despite its name, sends the same form POST as requestPost and passes the body on
	 * undecrypted: "1@@@" on 200, "0@@@" plus the code on other statuses. Its generic catch sends
	 * the error message but does not log the exception text through LogUtils.
	 */
	public static void requestPostAESWithoutDecrypt(final Context context,final LinkedHashMap<String, String> map, final String url, final Handler handler, int what){

		new MyAsyncTask() {
			
			@Override
			public void onPreExecute() {
			}
			
			@Override
			public void doInBackground() {
				HttpPost post = new HttpPost(url.replace(" ", ""));// 使用post请求
				try {
					if (map != null && map.size() > 0) {
						List<NameValuePair> mapToList = WTXUtils.mapToList(map);
						post.setEntity(new UrlEncodedFormEntity(mapToList,
								"UTF-8"));
					}
					post.setHeader("User-Agent", "jx_sdk");
					post.setHeader("Auth",
							WTXUtils.getWTXAuthBdk(map, context));
					post.setHeader("Partner", WTXUtils.getWTXPartner(context));
					
					// 拿到DefaultHttpClient实例
					DefaultHttpClient client = new DefaultHttpClient();
					client.getParams().setParameter(
							CoreConnectionPNames.CONNECTION_TIMEOUT,
							TIME_CONNECTION_OUT);
					// 设置客户端读取数据的超时时间
					client.getParams().setParameter(
							CoreConnectionPNames.SO_TIMEOUT, TIME_SO_OUT);
					client.getParams().setParameter(
							ClientPNames.COOKIE_POLICY,
							CookiePolicy.BEST_MATCH);
					
					// 客户端执行Post方法
					HttpResponse r = client.execute(post);
					
					// 得到服务器响应的状态码
					int state = r.getStatusLine().getStatusCode();
					// 按照HTTP的状态协议，200表示请求响应成功
					if (state == HttpStatus.SC_OK) {
						// 响应成功,开始读取服务器返回的数据
						String str = EntityUtils.toString(r.getEntity(),HTTP.UTF_8);
						String result = null;
						if (str == null) {
							result = "0@@@服务器返回空";
						} else {
							
							// The body is prefixed exactly as received; no decryption step runs
							// here.
							result = new StringBuilder(str).insert(0,"1@@@").toString();
						}
						handler.sendMessage(handler.obtainMessage(what, result));
						LogUtils.e("请求信息:" + "\n--------- " + "\nurl:" + url
								+ "\nstatusCode: " + state + "\n公共参数:Auth\t\t"
								+ WTXUtils.getWTXAuthBdk(map, context)
								+ "\n公共参数:Partner\t\t"
								+ WTXUtils.getWTXPartner(context) + "\n传参:\t\t"
								+ String.valueOf(map) + "\n返回:\t\t" + result
								+ "\n---------");
					} else {
						// 响应失败
						handler.sendMessage(handler.obtainMessage(what,"0@@@服务器返回:"+ state));
					}
				} catch (ConnectTimeoutException e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(what, "0@@@链接超时"));
				} catch (SocketTimeoutException e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(what, "0@@@读取超时"));
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(what, "0@@@网络异常，请重试"));
				}
			}

			@Override
			public void onPostExecute() {
			}
		}.execute();
	}
}
