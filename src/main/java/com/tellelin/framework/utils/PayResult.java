/*
 * Pulls the resultStatus and result values out of the pay client's reply string by text search,
 * once, in the constructor.
 */
package com.tellelin.framework.utils;

/**
 * 支付结果: the string the pay client answers, "resultStatus={..};result={..};memo={..}".
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		resultStatus = getValue(rawResult, "resultStatus");
		result = getValue(rawResult, "result");
	}

	private static String getValue(String rawResult, String key) {
		int start = rawResult.indexOf(key + "={");
		// A key that is missing gives null instead of an exception.
		if (start < 0)
			return null;
		// Skips the key and its "={": for "resultStatus={x}" the start lands on x, and the value
		// ends at the next "}".
		start += key.length() + 2;
		return rawResult.substring(start, rawResult.indexOf("}", start));
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
