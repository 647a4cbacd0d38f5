/*
 * Payment helpers: toJSON reads an object's non-static fields by reflection into a JSONObject, and
 * sortParam turns such JSON into the string that is signed; ResultChecker feeds a reply through
 * the same sortParam before Md5Algorithm, so a PayOrder and a reply are flattened alike.
 * showDialog is a message box with one confirm button.
 */
package com.zenbevio.pay.utils;

import android.app.Activity;
import android.app.AlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 支付辅助：订单转 JSON、待签名串、提示框
 */
public class BaseHelper {

	/**
	 * 对象的非空字段组成的 JSON 串，字段名为键
	 */
	public static String toJSONString(Object obj) {
		return toJSON(obj).toString();
	}

	private static JSONObject toJSON(Object obj) {
		JSONObject json = new JSONObject();
		try {
			// getDeclaredFields covers only the object's own class, not inherited fields;
			// synthetic ones, such as an inner class's outer reference, are skipped.
			for (Field field : obj.getClass().getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
					continue;
				}
				field.setAccessible(true);
				Object value = field.get(obj);
				if (value != null) {
					json.put(field.getName(), value);
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return json;
	}

	/**
	 * 解析失败时返回空对象
	 */
	public static JSONObject string2JSON(String str) {
		try {
			return new JSONObject(str);
		} catch (Exception e) {
			return new JSONObject();
		}
	}

	public static String sortParam(PayOrder order) {
		return sortParam(toJSON(order));
	}

	/**
	 * 待签名串：除 sign 外的非空参数按名称排序，以 k=v 用 & 连接
	 */
	public static String sortParam(JSONObject json) {
		List<String> keys = new ArrayList<String>();
		Iterator<String> it = json.keys();
		while (it.hasNext()) {
			String key = it.next();
			// Besides sign, keys whose value is an empty string are dropped, so an empty field is
			// treated like an unset one.
			if (!"sign".equals(key) && json.optString(key).length() > 0) {
				keys.add(key);
			}
		}
		// Sorting uses String.compareTo, so busi_partner comes before dt_order. Example: no_order
		// 1, busi_partner x and sign s give busi_partner=x&no_order=1, with values not
		// URL-encoded.
		Collections.sort(keys);
		StringBuilder content = new StringBuilder();
		for (String key : keys) {
			if (content.length() > 0) {
				content.append('&');
			}
			content.append(key).append('=').append(json.optString(key));
		}
		return content.toString();
	}

	public static void showDialog(Activity context, String title, String message, int iconRes) {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setIcon(iconRes)
				.setPositiveButton("确定", null)
				.show();
	}
}
