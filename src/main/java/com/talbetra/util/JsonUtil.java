/*
 * Converts JSON text into plain Java collections with Gson, and turns a list of string maps back
 * into JSON. Each parser builds a new Gson and reads the target generic type from a TypeToken. Any
 * exception is logged through MyLog and the parser returns null, so every caller must check for
 * null before using the result.
 */
package com.talbetra.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Map;

/**
 *json相关方法
 */
@SuppressWarnings("unchecked")
public class JsonUtil {

	/**
	 * 转成ArrayList<Map<String, String>>，例如："[{\"key1\":\"1\"},{\"key2\":\"2\"}]"
	 * 解析失败返回null
	 */
	public static ArrayList<Map<String, String>> parserJsonToArrayList(
			String jsonStr) {
		try {
			GsonBuilder gb = new GsonBuilder();
			Gson g = gb.create();
			// The anonymous TypeToken subclass keeps the full generic type at runtime, which a
			// plain class literal would lose.
			return g.fromJson(jsonStr,
					new TypeToken<ArrayList<Map<String, String>>>() {
					}.getType());
		} catch (Exception e) {
			MyLog.e("Tag", e.toString());
		}
		// A null jsonStr also ends here as null, but without an exception.
		return null;
	}

	/**
	 * 1.转成Map<String, Object>这个类型
	 * 例如:"{\"key1\":[\"abcdefghijk\",\"lmnopqrs\",123],\"key2\":{\"key3\":\"3\"}}"
	 */
	public static Map<String, Object> parserJsonToMapObj(String jsonStr) {
		try {
			GsonBuilder gb = new GsonBuilder();
			Gson g = gb.create();
			// Gson maps untyped JSON numbers under Object to Double, so 123 in the example comes
			// back as 123.0, and nested objects come back as maps.
			return g.fromJson(jsonStr,
					new TypeToken<Map<String, Object>>() {
					}.getType());
		} catch (Exception e) {
			MyLog.e("Tag", e.toString());
		}
		return null;
	}


    /**
     * 1.支持Map<String,String>类型的
     * 例如：{\"key1\":\"一\",\"key2\":\"二\",\"key3\":\"三\"}
     */
    public static Map<String, String> parserJsonToMap(String jsonStr) {
        try {
            GsonBuilder gb = new GsonBuilder();
            Gson g = gb.create();
            return g.fromJson(jsonStr,
                    new TypeToken<Map<String, String>>() {
                    }.getType());
        } catch (Exception e) {
            MyLog.e("Tag", e.toString());
        }
        return null;
    }

    /**
     * 此方法支持["a","b","c"],无法支持["a","b","c",[]]
     */
    public static ArrayList<String> parserJsonToListString(String jsonStr) {
        try {
            GsonBuilder gb = new GsonBuilder();
            Gson g = gb.create();
            return g.fromJson(jsonStr, new TypeToken<ArrayList<String>>() {
            }.getType());
        } catch (Exception e) {
            MyLog.e("Tag", e.toString());
        }
        return null;
    }

    /**
	 * ArrayList 转成json字符串
	 */
	public static String arrayListToJson(ArrayList<Map<String, String>> list) {
		// There is no try here; a null list becomes the text "null".
		return new Gson().toJson(list);
	}
	
	
}
