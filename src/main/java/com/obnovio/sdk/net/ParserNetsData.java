/*
 * Unpacks the "code@@@text" strings that NetsUtils sends, returning the text for code 1 or showing
 * the text as a toast. Also wraps Gson to turn JSON into objects, returning null on null input or
 * a parse error.
 */
package com.obnovio.sdk.net;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.obnovio.sdk.utils.ToastUtil;

import org.json.JSONObject;

/**
 * 网络返回数据的解析
 */
public class ParserNetsData {
	/**
	 *
	 * @param context
	 * @param netData
	 * @return 返回code = 1 的 data数据，否则返回null
	 */
	public static String parser(Context context,String netData){
		String result = null;
		try {
			if (!TextUtils.isEmpty(netData)) {
				String[] split = netData.split("@@@");
				// Requires exactly two parts. "1@@@{...}" yields {...}, but text containing "@@@"
				// gives three parts, and "1@@@" gives one because split drops trailing empties;
				// both cases return null.
				if (split.length == 2) {
					String code = split[0];
					String data = split[1];
					if ("1".equals(code)) {
						result = data;
					}
				}
			}
			else {
				ToastUtil.show(context, "空数据");
			}
		} catch (Exception e) {
			  e.printStackTrace();
		}
		return result;
	}

	public static <T> T fromJsonObj(JSONObject jsonObject, Class<T> tClass) {
		if (jsonObject == null) {
			return null;
		}
		return fromJson(jsonObject.toString(), tClass);
	}

	public static <T> T fromJson(String json, Class<T> tClass) {
		if (json == null) {
			return null;
		}
		T obj = null;
		try {
			Gson gson = new Gson();
			obj = gson.fromJson(json, tClass);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}

	public static boolean checkoutData(Context context,String netData){
		boolean result = false;
		if (!TextUtils.isEmpty(netData)) {
			// "0@@@" plus a reason returns false and shows that reason as a toast. A bare "500"
			// has one part, so it returns false without a toast.
			String[] split = netData.split("@@@");
			String code = split[0];
			if ("1".equals(code)) {
				result = true;
			} else if (split.length > 1) {
				// 只有带消息时才提示
				String msg = split[1];
				ToastUtil.show(context, msg);
			}
		}
		return result;
	}

	public static String getData(String netData){
		// Assumes a non-null string with "@@@" followed by text. Otherwise split[1] throws, which
		// is also the case for "1@@@", even though checkoutData accepts it.
		String[] split = netData.split("@@@");
		return split[1];
	}
}
