/*
 * Converts between JSON text and nested HashMap/ArrayList trees with org.json. parseJson builds a
 * JSONObject and recurses through toMap and toList, turning each nested object into a HashMap and
 * each array into an ArrayList. toJsonString goes the other way through toJsonObject and
 * toJsonArray. Both public methods catch all failures, log them and return an empty map or an
 * empty string instead of throwing. A top-level array is parsed under the single key "fakelist",
 * and primitive and String arrays inside a map are written as JSON arrays.
 */
package com.mob.tools.cache;

import android.text.TextUtils;

import com.mob.tools.ToolsLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** JSON解析器 */
public class JsonMapper {

	/**
	 * Keeps every element in array order, JSONObject.NULL included; only nested objects and arrays
	 * are converted.
	 */
	private ArrayList<Object> toList(JSONArray arr) {
		ArrayList<Object> list = new ArrayList<Object>();

		int len = arr.length();
		for (int i = 0; i < len; i++) {
			Object value = arr.opt(i);

			if (value instanceof JSONObject) {
				value = toMap((JSONObject) value);
			} else if (value instanceof JSONArray) {
				value = toList((JSONArray) value);
			}

			list.add(value);
		}

		return list;
	}

	/**
	 * Unlike toList, keys whose value is JSON null are dropped, so {"a":null,"b":1} gives a map
	 * holding only "b"; the T cast is unchecked, so values keep whatever types org.json produced.
	 */
	private <T> HashMap<String, T> toMap(JSONObject jo) {
		HashMap<String, T> map = new HashMap<String, T> ();
		Iterator<?> it = jo.keys();
		while (it.hasNext()) {
			String key = String.valueOf(it.next());
			Object value = jo.opt(key);
			if (JSONObject.NULL.equals(value)) {
				value = null;
			}

			if (value != null) {
				if (value instanceof JSONObject) {
					value = (T) toMap((JSONObject) value);
				} else if (value instanceof JSONArray) {
					value = (T) toList((JSONArray) value);
				}

				map.put(key, (T) value);
			}
		}
		return map;
	}

	/**
	 * Only HashMap and ArrayList elements are converted; anything else, primitive arrays included,
	 * goes to JSONArray.put as it is.
	 */
	private JSONArray toJsonArray(ArrayList<Object> arr) throws JSONException {
		JSONArray ja = new JSONArray();
		for (Object ao : arr) {
			if (ao instanceof HashMap) {
				ao = toJsonObject((HashMap<String, Object>) ao);
			} else if (ao instanceof ArrayList) {
				ao = toJsonArray((ArrayList<Object>) ao);
			}
			ja.put(ao);
		}
		return ja;
	}
	
	/**
	 * Covers the eight primitive array types and String[]; other object arrays return false.
	 */
	private boolean isPrimitiveArray(Object obj) {
		if (obj instanceof byte[]) {
			return true;
		} else if (obj instanceof short[]) {
			return true;
		} else if (obj instanceof int[]) {
			return true;
		} else if (obj instanceof long[]) {
			return true;
		} else if (obj instanceof float[]) {
			return true;
		} else if (obj instanceof double[]) {
			return true;
		} else if (obj instanceof char[]) {
			return true;
		} else if (obj instanceof boolean[]) {
			return true;
		} else if (obj instanceof String[]) {
			return true;
		}

		return false;
	}
	
	/**
	 * Boxes each element into a new ArrayList of the matching wrapper type so toJsonArray can
	 * write it; any other type gives null, which isPrimitiveArray rules out before this is called.
	 */
	@SuppressWarnings("unchecked")
	private ArrayList<?> primitiveArrayToList(Object obj) {
		ArrayList<?> arr = null;
		if (obj instanceof byte[]) {
			arr = new ArrayList<Byte>();
			for (byte value : (byte[]) obj) {
				((ArrayList<Byte>) arr).add(value);
			}
		} else if (obj instanceof short[]) {
			arr = new ArrayList<Short>();
			for (short value : (short[]) obj) {
				((ArrayList<Short>) arr).add(value);
			}
		} else if (obj instanceof int[]) {
			arr = new ArrayList<Integer>();
			for (int value : (int[]) obj) {
				((ArrayList<Integer>) arr).add(value);
			}
		} else if (obj instanceof long[]) {
			arr = new ArrayList<Long>();
			for (long value : (long[]) obj) {
				((ArrayList<Long>) arr).add(value);
			}
		} else if (obj instanceof float[]) {
			arr = new ArrayList<Float>();
			for (float value : (float[]) obj) {
				((ArrayList<Float>) arr).add(value);
			}
		} else if (obj instanceof double[]) {
			arr = new ArrayList<Double>();
			for (double value : (double[]) obj) {
				((ArrayList<Double>) arr).add(value);
			}
		} else if (obj instanceof char[]) {
			arr = new ArrayList<Character>();
			for (char value : (char[]) obj) {
				((ArrayList<Character>) arr).add(value);
			}
		} else if (obj instanceof boolean[]) {
			arr = new ArrayList<Boolean>();
			for (boolean value : (boolean[]) obj) {
				((ArrayList<Boolean>) arr).add(value);
			}
		} else if (obj instanceof String[]) {
			arr = new ArrayList<String>(Arrays.asList((String[]) obj));
		}
		return arr;
	}

	/**
	 * Nested HashMap and ArrayList values recurse and primitive arrays are boxed first; other
	 * values go to JSONObject.put unchanged, where a null value leaves the key out.
	 */
	private <T> JSONObject toJsonObject(HashMap<String, T> map) throws JSONException {
		JSONObject jo = new JSONObject();
		for (Map.Entry<String, T> entry : map.entrySet()) {
			Object obj = entry.getValue();
			if (obj instanceof HashMap) {
				obj = toJsonObject((HashMap<String, Object>) obj);
			} else if (obj instanceof ArrayList) {
				obj = toJsonArray((ArrayList<Object>) obj);
			} else if (isPrimitiveArray(obj)) {
				ArrayList<?> arr = primitiveArrayToList(obj);
				obj = toJsonArray((ArrayList<Object>) arr);
			}
			jo.put(entry.getKey(), obj);
		}
		return jo;
	}

	/**
	 * toJsonObject always returns a new object, so the null branch never fires; a null map or a
	 * conversion error such as a non-finite double is logged and gives an empty string.
	 */
	public <T> String toJsonString(HashMap<String, T> map) {
		try {
			JSONObject jo = toJsonObject(map);
			return jo ==null ?"": jo.toString();
		} catch(Throwable t) {
			ToolsLog.getInstance().warn(t);
		}
		return "";
	}

	public <T> HashMap<String, T> parseJson(String json) {
		HashMap<String, T> map;
		// Null or empty input gives an empty map, as does any parse failure, which is logged
		// together with the raw text.
		if (TextUtils.isEmpty(json)) {
			map = new HashMap<String, T>();
		} else {
			try {
				// 顶层数组包装成对象后再解析
				if (json.startsWith("[") && json.endsWith("]")) {
					// For example "[1,2]" becomes {"fakelist":[1,2]} and the map's "fakelist"
					// entry is the ArrayList [1, 2]; whitespace around the brackets defeats this
					// check and the text then fails to parse as an object.
					json = "{\"fakelist\":" + json + "}";
				}
				JSONObject jo = new JSONObject(json);
				map = (HashMap<String, T>) toMap(jo);
			} catch (Throwable t) {
				ToolsLog.getInstance().info(json);
				ToolsLog.getInstance().warn(t);
				map = new HashMap<String, T>();
			}
		}
		return map;
	}

}
