/*
 * Builds query strings and full URLs from parameter maps. assembleProtocol adds the scheme and
 * calls the map overload of assembleUrl, which gets a key-sorted query string from
 * mapToQueryString and joins it onto the prefix. Each value goes through objectToString, and blank
 * results are dropped.
 */
package com.meldenix.ccd.cmblife.sdk.global;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

public final class URLUtils {

    /**
     * 将参数与url结合起来, 成为完整的URL
     * @param prefixUrl
     * @param paramsStr
     * @return
     */
    public static String assembleUrl(String prefixUrl, String paramsStr) {
        // A blank prefix yields the bare query string, with no separator added.
        if(StringUtils.isBlank(prefixUrl)) {
            return paramsStr;
        }

        // Prefix a?x=1 with params b=2 gives a?x=1&b=2, while prefix a gives a?b=2; an empty
        // paramsStr leaves the separator at the end.
        return prefixUrl + (prefixUrl.contains("?") ? "&" : "?") + paramsStr;
    }

    /**
     * 将参数与url结合起来, 成为完整的URL
     * @param prefixUrl
     * @param paramsMap
     * @return
     */
    public static String assembleUrl(String prefixUrl, Map<String, Object> paramsMap, boolean isUrlEncode) {
        return  assembleUrl(prefixUrl, mapToQueryString(paramsMap, true, isUrlEncode));
    }

    /**
     * 将参数与url结合起来, 成为完整的URL, func可以包含?号和其他?号之后的内容
     * @param func
     * @param paramsMap
     * @return
     */
    public static String assembleProtocol(String func, Map<String, Object> paramsMap, boolean isUrlEncode) {
        return assembleUrl(Constants.CMBLIFE_DEFAULT_PROTOCOL_PREFIX+func, paramsMap, isUrlEncode);
    }

    /**
     * 把Map中的元素转换成k1=v1&k2=v2的形式,
     * 最上层的value如果时map或者list, 都会转换成json的字符串
     * @param paramsMap
     * @param isSort 数据是否排序, 当数据为Map的时候才有效
     * @param isUrlEncode v要不要使用UrlEncode
     * @return
     */
    public static String mapToQueryString(Map<String, Object> paramsMap, boolean isSort, boolean isUrlEncode) {
        Map<String,Object> resMap;
        // Sorting copies the entries into a TreeMap, so keys b and a come out as a=…&b=…, and the
        // caller's map is not changed.
        if(isSort) {
            resMap = new TreeMap<>();
            resMap.putAll(paramsMap);
        } else {
            resMap = paramsMap;
        }

        StringBuilder paramsSB = new StringBuilder();
        for(Map.Entry<String,Object> entry : resMap.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            String valueStr = objectToString(value);
            // Null or blank values are skipped, so their keys do not appear at all.
            if(StringUtils.isBlank(valueStr)){
                continue;
            }
            if(isUrlEncode) {
                valueStr = StringUtils.urlEncode(valueStr);
            }
            if(StringUtils.isNotBlank(valueStr)) {
                paramsSB.append(key).append("=").append(valueStr).append("&");
            }
        }
        String paramsTxt = paramsSB.toString();
        // Drops the & left after the last pair; an empty result stays empty.
        if(paramsTxt.length()>1){
            paramsTxt = paramsTxt.substring(0, paramsTxt.length()-1);
        }
        return paramsTxt;
    }

    /**
     * 把对象转成String的返回值
     * @param object
     * @return
     */
    public static String objectToString(Object object) {
        if(object == null) {
            return "";
        } else if(object instanceof Map
                || object instanceof Collection) {
            // Maps and collections are serialised to JSON; other objects use String.valueOf, so
            // numbers and booleans keep their plain text form.
            return JsonUtils.objectToJson(object);
        } else {
            return String.valueOf(object);
        }
    }

}
