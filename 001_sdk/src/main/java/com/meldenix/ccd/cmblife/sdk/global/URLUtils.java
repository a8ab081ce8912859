package com.meldenix.ccd.cmblife.sdk.global;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

/**
 * <p>URL工具类</p>
 */
public final class URLUtils {
    /**
     * <p>该工具类，不初始化</p>
     */
    private URLUtils() {
    }

    /**
     * url拼接
     *
     * @param prefix      拼接的前半段url
     * @param queryString 拼接的后半段url
     * @return url地址
     */
    public static String assembleUrl(String prefix, String queryString) {
        // With a blank prefix the query string is returned as is, with no "?" added.
        if (StringUtils.isBlank(prefix)) {
            return queryString;
        }

        // Uses "?" only if the prefix has none yet, else "&"; e.g. "a?x=1" with "y=2" gives
        // "a?x=1&y=2".
        return prefix + (prefix.contains("?") ? "&" : "?") + queryString;
    }

    /**
     * 把map中的数据，拼装成url格式
     *
     * @param prefix      拼接的前半段url
     * @param paramsMap   url参数
     * @param isUrlEncode 是否需要encode
     * @return 拼完成的url
     */
    public static String assembleUrl(String prefix, Map<String, Object> paramsMap, boolean isUrlEncode) {
        // Keys are always sorted here, so the same parameters give the same order in the URL.
        return URLUtils.assembleUrl(prefix, mapToQueryString(paramsMap, true, isUrlEncode));
    }

    /**
     * url拼接
     *
     * @param funcName    功能标识
     * @param paramsMap   url参数
     * @param isUrlEncode 是否需要encode
     * @return 拼完成的url
     */
    public static String assembleProtocol(String funcName, Map<String, Object> paramsMap, boolean isUrlEncode) {
        return assembleUrl(Constants.CMBLIFE_DEFAULT_PROTOCOL_PREFIX + funcName, paramsMap, isUrlEncode);
    }

    /**
     * 将map参数转换成字符串
     *
     * @param map         map参数
     * @param isSort      是否需要排序
     * @param isUrlEncode 是否需要encode
     * @return 转换完成的字符串
     */
    public static String mapToQueryString(Map<String, Object> map, boolean isSort, boolean isUrlEncode) {
        Map<String, Object> tempMap;
        if (isSort) {
            // A TreeMap orders keys by natural String order; a null key would make putAll throw.
            tempMap = new TreeMap<>();
            tempMap.putAll(map);
        } else {
            tempMap = map;
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : tempMap.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            String valueStr = objectToString(value);
            // Null or blank values are skipped, so their key does not appear in the result at all.
            if (StringUtils.isBlank(valueStr)) {
                continue;
            }
            if (isUrlEncode) {
                valueStr = StringUtils.urlEncode(valueStr);
            }
            if (StringUtils.isNotBlank(valueStr)) {
                sb.append(key).append("=").append(valueStr).append("&");
            }
        }
        String queryString = sb.toString();
        // Drops the trailing "&": for {a=1, b=2} the builder holds "a=1&b=2&" and the substring
        // keeps "a=1&b=2". An empty builder stays an empty string.
        if (queryString.length() > Constants.SPLIT_LENGTH) {
            queryString = queryString.substring(Constants.READ_START_INDEX,
                    queryString.length() - Constants.SPLIT_LENGTH);
        }
        return queryString;
    }

    /**
     * 将对象转换成string
     *
     * @param object 待转换的对象
     * @return 转换完成的字符串
     */
    public static String objectToString(Object object) {
        if (null == object) {
            return "";
        } else {
            // Maps and collections become JSON; anything else uses its toString, e.g. 5 becomes
            // "5".
            if (object instanceof Map || object instanceof Collection) {
                return JsonUtils.objectToJson(object);
            }
            return object + "";
        }
    }
}
