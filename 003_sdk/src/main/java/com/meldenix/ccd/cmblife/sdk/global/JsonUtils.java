/*
 * Converts between JSON text and plain Java values with Gson. jsonToMap parses text into a
 * JsonObject and walks it recursively through jsonObjectToMap and jsonArrayToList. Along the way,
 * strings, booleans and numbers become String, Boolean, Double or Long, nested objects become
 * insertion-ordered maps, and arrays become lists. objectToJson serializes in the other direction
 * with a freshly built Gson on each call.
 */
package com.meldenix.ccd.cmblife.sdk.global;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>JSON处理工具类</p>
 */
public final class JsonUtils {
    /**
     * <p>该工具类，不初始化</p>
     */
    private JsonUtils() {

    }
    /**
     * JSON字符串转Map集合
     *
     * JSON字符串->返回MAP集合<key,value>
     * @param json json字符串
     * @return Map
     */
    public static Map<String, Object> jsonToMap(String json) {
        return JsonUtils.jsonObjectToMap(stringToJsonObject(json));
    }

    private static JsonObject stringToJsonObject(String string) {
        JsonParser parser = new JsonParser();
        // getAsJsonObject throws if the top-level JSON is an array or a primitive, so jsonToMap
        // accepts only a JSON object.
        return parser.parse(string).getAsJsonObject();
    }

    /**
     * Map集合转JSON字符串
     *
     * @param params map参数
     * @return JSON字符串
     */
    public static String mapToJson(Map<String, Object> params) {
        return JsonUtils.objectToJson(params);

    }

    /**
     * 对象转JSON字符串
     *
     * @param object 待转换的对象
     * @return JSON字符串
     */
    public static String objectToJson(Object object) {
        Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
        return gson.toJson(object);
    }

    /**
     * JsonObject转Map
     * @param json JsonObject对象
     * @return Map
     */
    private static Map<String, Object> jsonObjectToMap(JsonObject json) {
        // LinkedHashMap keeps the keys in the order they appear in the JSON text.
        Map<String, Object> result = new LinkedHashMap<>();
        Set<Map.Entry<String, JsonElement>> entrySet = json.entrySet();
        for (Map.Entry<String, JsonElement> entry : entrySet) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value instanceof JsonPrimitive) {
                String tmpValue = value.toString();
                if (((JsonPrimitive) value).isString()) {
                    result.put(key, ((JsonPrimitive) value).getAsString());
                } else if (((JsonPrimitive) value).isBoolean()) {
                        result.put(key, ((JsonPrimitive) value).getAsBoolean());
                } else if (tmpValue.contains(".")) {
                    result.put(key, ((JsonPrimitive) value).getAsDouble());
                } else {
                    result.put(key, ((JsonPrimitive) value).getAsLong());
                }
            } else if (value instanceof JsonArray) {
                result.put(key, jsonArrayToList((JsonArray) value));
            } else if (value instanceof JsonObject) {
                result.put(key, jsonObjectToMap((JsonObject) value));
            } else if (value instanceof JsonNull){
               // JSON null is kept as a key mapped to null rather than dropped from the map.
               result.put(key,null);
            }else{
                // Reached only by a JsonElement of none of the four checked kinds; it is stored as
                // is.
                result.put(key, value);
            }
        }
        return result;
    }


    /**
     * Json转List
     * @param json JsonArray对象
     * @return List
     */
    private static List<Object> jsonArrayToList(JsonArray json) {
        List<Object> result = new ArrayList<>();
        int size = json.size();
        for (int i = 0; i < size; i++) {
            // Each element follows the same type rules as an object member, so nested arrays and
            // objects recurse to any depth.
            Object value = json.get(i);
            if (value instanceof JsonPrimitive) {
                String tmpValue = value.toString();
                if (((JsonPrimitive) value).isString()) {
                    result.add(((JsonPrimitive) value).getAsString());
                } else if (((JsonPrimitive) value).isBoolean()) {
                    result.add(((JsonPrimitive) value).getAsBoolean());
                } else if (tmpValue.contains(".")) {
                    result.add(((JsonPrimitive) value).getAsDouble());
                } else {
                    result.add(((JsonPrimitive) value).getAsLong());
                }
            } else if (value instanceof JsonArray) {
                result.add(jsonArrayToList((JsonArray) value));
            } else if (value instanceof JsonObject) {
                result.add(jsonObjectToMap((JsonObject) value));
            } else if (value instanceof JsonNull){
           // A null element keeps its slot, so list indices match the JSON array positions.
           result.add(null);
        }else{
                result.add(value);
            }
        }
        return result;
    }

}
