/*
 * Abstract base that maps integer request codes to a URL, a parameter map and a parsed Result,
 * with Gson decoding and null-tolerant string helpers.
 */
package com.solrolin.framework;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.List;

public abstract class ApiProvider {
	private Gson gson = new Gson();

	public abstract String getUrl(int requestCode);

	public abstract LinkedHashMap getParams(int requestCode, List<Object> params);

	public abstract Result<?> createRequest(int requestCode, String json);

	/**
	 * Returns "" for null or when toString throws.
	 */
	public String toStringSafe(Object object) {
		try {
			if (object != null) {
				return object + "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public <T> T fromJson(String json, Type type) {
		return gson.fromJson(json, type);
	}

}
