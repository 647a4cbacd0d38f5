/*
 * Checks a payment reply: the JSON text is parsed, its non-empty fields except sign are joined by
 * BaseHelper.sortParam, signed with Md5Algorithm under MD5_KEY and compared with the reply's sign.
 * Text that is not a JSON object gives RESULT_INVALID_PARAM; a missing sign reads as an empty
 * string and so fails.
 */
package com.zenbevio.pay.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付应答验签
 */
public class ResultChecker {
	public static final int RESULT_INVALID_PARAM = 0;
	public static final int RESULT_CHECK_SIGN_FAILED = 1;
	public static final int RESULT_CHECK_SIGN_SUCCEED = 2;

	private static final String MD5_KEY = "YOUR_MD5_KEY";

	private String content;

	public ResultChecker(String content) {
		this.content = content;
	}

	public int checkSign() {
		JSONObject objContent;
		try {
			objContent = new JSONObject(content);
		} catch (JSONException e) {
			return RESULT_INVALID_PARAM;
		}
		String sign = Md5Algorithm.getInstance().sign(BaseHelper.sortParam(objContent), MD5_KEY);
		return sign.equals(objContent.optString("sign")) ? RESULT_CHECK_SIGN_SUCCEED
				: RESULT_CHECK_SIGN_FAILED;
	}
}
