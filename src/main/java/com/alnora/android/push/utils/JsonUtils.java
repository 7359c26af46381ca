/*
 * Converts Bundles and Maps into JSON. getJson walks a Bundle's keys and passes each value through
 * wrap, which turns collections, arrays and maps into JSON types and keeps primitives and strings.
 * setJson instead writes JSON text by hand, recursing into nested maps and into lists through
 * setList, and parses the result with JSONObject at the end.
 */
package com.alnora.android.push.utils;

import android.os.Bundle;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    public static String getJson(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        for (String key : bundle.keySet()) {
            try {
                // In org.json, put with a null value removes the key, so values that wrap cannot
                // convert are left out of the output.
                jsonObject.put(key, wrap(bundle.get(key)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject.toString();
    }

    /**
     * 将Map结构转成Json
     */
    public static JSONObject setJson(Map map) throws Exception{
        StringBuffer mStringBuffer = null;
        // An empty map returns null rather than an empty object.
        if(!map.isEmpty()){
            mStringBuffer = new StringBuffer();
            mStringBuffer.append("{");
            //通过entrySet 遍历Map
            Iterator<Map.Entry<String, Object>> iterator = map.entrySet().iterator();
            while(iterator.hasNext()){
                Map.Entry<String, Object> entry = iterator.next();
                String key = entry.getKey();
                Object obj = entry.getValue();
                if(obj instanceof Map){
                    mStringBuffer.append("\""+key+"\":").append(setJson((Map)obj)).append(",");
                }else if(obj instanceof List){
                    mStringBuffer.append("\""+key+"\":").append(setList((List)obj)).append(",");
                }else{
                    // Other values are written with toString() and no quotes, so the final parse
                    // succeeds only when that text is already a JSON literal, such as a number or
                    // true.
                    mStringBuffer.append("\""+key+"\":").append(obj).append(",");
                }
            }
            // Drops the trailing comma; a length above 1 means at least one entry was written
            // after the opening brace.
            if(mStringBuffer.length()>1){
                mStringBuffer = new StringBuffer(mStringBuffer.substring(0, mStringBuffer.length()-1));
            }
            mStringBuffer.append("}");
            return new JSONObject(mStringBuffer.toString());
        }
        return null;
    }

    /**
     * 将List结构转成Json
     */
    private static String setList(List<Map<String, Object>> list)throws Exception{
        //遍历list
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("[");
        for(int i=0,len=list.size();i<len;i++){
            //获取Map
            Map<String, Object> map = list.get(i);
            // Each list element must be a Map; an empty map makes setJson return null, so a list
            // holding one empty map becomes [null].
            if(i == list.size()-1){
                stringBuffer.append(setJson(map));
            }else{
                stringBuffer.append(setJson(map)).append(",");
            }
        }
        if(stringBuffer.length()>1){
            stringBuffer = new StringBuffer(stringBuffer.substring(0, stringBuffer.length()));
        }
        stringBuffer.append("]");
        return stringBuffer.toString();
    }

    /**
     * Reflection lets primitive arrays such as int[] work too; each element is wrapped the same
     * way as a top-level value.
     */
    private static JSONArray toJSONArray(Object value) throws JSONException {
        JSONArray result = new JSONArray();
        if (!value.getClass().isArray()) {
            throw new JSONException("Not a primitive array: " + value.getClass());
        }
        final int length = Array.getLength(value);
        for (int i = 0; i < length; ++i) {
            result.put(wrap(Array.get(value, i)));
        }
        return result;
    }

    private static Object wrap(Object o) {
        if (o == null) {
            return JSONObject.NULL;
        } else if ((o instanceof JSONArray) || (o instanceof JSONObject) || o.equals(JSONObject.NULL)) {
            return o;
        }
        try {
            if (o instanceof Collection) {
                return new JSONArray((Collection) o);
            } else if (o.getClass().isArray()) {
                return toJSONArray(o);
            } else if (o instanceof Map) {
                return new JSONObject((Map) o);
            } else if ((o instanceof Boolean) || (o instanceof Byte) || (o instanceof Character) || (o instanceof Double) || (o instanceof Float) || (o instanceof Integer) || (o instanceof Long) || (o instanceof Short) || (o instanceof String)) {
                return o;
            } else if (o.getClass().getPackage().getName().startsWith("java.")) {
                return o.toString();
            } else {
                return null;
            }
        } catch (Exception exc) {
            return null;
        }
    }
}
