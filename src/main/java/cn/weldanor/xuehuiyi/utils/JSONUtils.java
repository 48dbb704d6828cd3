/*
 * Typed, forgiving lookups on org.json objects. Each getter returns the caller's default instead
 * of failing when the name is empty, the object is absent, the key is missing or null, or the
 * value cannot be read as the wanted type. When the exact key is missing or JSON null, each getter
 * tries once more with the name's first letter case-flipped by oneWordUpperOrLowerCase, so
 * "userName" also finds "UserName". getCharacter builds on getObject, and the array, object and
 * Object getters use isNotEmpty. That check also treats the two shared EMPTY_ constants as empty.
 * convertJSON separately flattens an array of objects into maps of strings.
 */
package cn.weldanor.xuehuiyi.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON的辅助类
 *
 */
public final class JSONUtils {
    /**
     * 空数组
     */
    public static final JSONArray EMPTY_JSONARRAY = new JSONArray() {
        // length() is overridden to report 0 whatever the array holds, so isEmpty and isNotEmpty
        // always treat this shared instance as empty.
        @Override
        public int length() {
            return 0;
        }
    };
    /**
     * 空对象
     */
    public static final JSONObject EMPTY_JSONOBJECT = new JSONObject() {
        // length() always reports 0, so isNotEmpty is false for this instance. getJSONArray,
        // getJSONObject and getObject therefore return their default at once when it is passed as
        // json.
        @Override
        public int length() {
            return 0;
        }
    };


    /**
     * 将JSON数组转换为键值对列表,每个值都按字符串读取
     */
    public static List<Map<String, String>> convertJSON(JSONArray arrays) throws JSONException {

        // The list is presized to the element count; each element becomes one map, in array order.
        List<Map<String, String>> datas = new ArrayList<>(arrays.length());

        int length = arrays.length();
        for(int i = 0; i < length; i ++){
            // Each element must be a JSONObject. For any other element getJSONObject throws
            // JSONException, which is not caught here, so one bad element fails the whole
            // conversion.
            JSONObject json = arrays.getJSONObject(i);

            Map<String,String> item = new HashMap<>();

            // An element with no keys yields an empty map. The HashMap keeps no key order.
            for (Iterator<String> it = json.keys(); it.hasNext();)
            {
                String key = it.next();
                item.put(key, json.getString(key));
            }
            datas.add(item);
        }

        return datas;
    }

    /**
     * 获取boolean类型的值
     *
     * @param json
     *            JSON对象
     * @param name
     *            指定节点的属性名
     * @param defaultValue
     *            当值为空时,赋默认值
     * @return boolean
     * @throws JSONException
     */
    public static boolean getBoolean(JSONObject json, String name,
                                     boolean defaultValue) throws JSONException {
        boolean result = defaultValue;
        // The catch covers the whole block, so a value that cannot be read as a boolean (for
        // example the string "maybe") yields defaultValue. No JSONException reaches the caller
        // from here.
        try {
            if (StringUtils.isNotEmpty(name) && (json != null)) {
                // isNull is true both for a missing key and for an explicit JSON null. Only then
                // is the case-flipped name tried, e.g. "Enabled" after "enabled"; if that is also
                // missing, defaultValue stays.
                if (json.isNull(name)) {
                    name = oneWordUpperOrLowerCase(name);
                    if (!json.isNull(name)) {
                        result = json.getBoolean(name);
                    }
                } else {
                    result = json.getBoolean(name);
                }
            }
        } catch (JSONException ex) {
            // 忽略
        }
        return result;
    }


    /**
     * 获取double类型的值
     *
     * @param json
     *            JSON对象
     * @param name
     *            指定节点的属性名
     * @param defaultValue
     *            当值为空时,赋默认值
     * @return double
     * @throws JSONException
     */
    public static double getDouble(JSONObject json, String name,
                                   double defaultValue) throws JSONException {
        double result = defaultValue;

        if (StringUtils.isNotEmpty(name) && (json != null)) {
            // The try sits inside the guard here rather than around it; the effect is the same as
            // in getBoolean.
            try {
                if (json.isNull(name)) {
                    name = oneWordUpperOrLowerCase(name);
                    if (!json.isNull(name)) {
                        result = json.getDouble(name);
                    }
                } else {
                    result = json.getDouble(name);
                }
            } catch (JSONException ex) {
                // 忽略
            }
        }
        return result;
    }


    /**
     * 获取int类型的值
     *
     * @param json
     *            JSON对象
     * @param name
     *            指定节点的属性名
     * @param defaultValue
     *            当值为空时,赋默认值
     * @return int
     * @throws JSONException
     */
    public static int getInt(JSONObject json, String name, int defaultValue)
            throws JSONException {
        int result = defaultValue;
        try {
            if (StringUtils.isNotEmpty(name) && (json != null)) {
                if (json.isNull(name)) {
                    name = oneWordUpperOrLowerCase(name);
                    if (!json.isNull(name)) {
                        result = json.getInt(name);
                    }
                } else {
                    result = json.getInt(name);
                }
            }
        } catch (JSONException ex) {
            // 忽略
        }
        return result;
    }



    /**
     * 获取float类型的值
     *
     * @param json
     *            JSON对象
     * @param name
     *            指定节点的属性名
     * @param defaultValue
     *            当值为空时,赋默认值
     * @return float
     * @throws JSONException
     */
    public static float getFloat(JSONObject json, String name,
                                 float defaultValue) throws JSONException {
        float result = defaultValue;
        try {
            if (StringUtils.isNotEmpty(name) && (json != null)) {
                if (json.isNull(name)) {
                    name = oneWordUpperOrLowerCase(name);
                    if (!json.isNull(name)) {
                        // The value is read as text and parsed with Float.valueOf, so a string
                        // "3.5" gives 3.5f. A non-numeric string such as "abc" throws
                        // NumberFormatException, which is caught below with JSONException, leaving
                        // defaultValue.
                        result = Float.valueOf(json.getString(name));
                    }
                } else {
                    result = Float.valueOf(json.getString(name));
                }
            }
        } catch (JSONException | NumberFormatException ex) {
            // 忽略
        }
        return result;
    }




    /**
     * 获取JSONArray类型的值
     *
     * @param json
     *            JSON对象
     * @param name
     *            指定节点的属性名
     * @param defaultValue
     *            当值为空时,赋默认值
     * @return JSONArray
     * @throws JSONException
     */
    public static JSONArray getJSONArray(JSONObject json, String name,
                                         JSONArray defaultValue) throws JSONException {
        JSONArray result = defaultValue;

        // This uses isNotEmpty rather than a null check, so an object with no keys, or
        // EMPTY_JSONOBJECT, returns defaultValue without any lookup.
        if (isNotEmpty(json) && StringUtils.isNotEmpty(name)) {
            try {
                if (!json.isNull(name)) {
                    // A present value that is not an array throws JSONException, which is caught,
                    // so defaultValue is returned.
                    result = json.getJSONArray(name);
                } else {
                    name = oneWordUpperOrLowerCase(name);
                    if (!json.isNull(name)) {
                        result = json.getJSONArray(name);
                    }
                }
            } catch (JSONException ex) {
                // 忽略
            }
        }

        return result;
    }


    /**
     * 获取JSONObject类型的值
     *
     * @param json
     *            JSON对象
     * @param name
     *            指定节点的属性名
     * @param defaultValue
     *            当值为空时,赋默认值
     * @return JSONObject
     * @throws JSONException
     */
    public static JSONObject getJSONObject(JSONObject json, String name,
                                           JSONObject defaultValue) throws JSONException {
        JSONObject result = defaultValue;

        if (isNotEmpty(json) && StringUtils.isNotEmpty(name)) {
            try {
                if (!json.isNull(name)) {
                    // A present value that is not an object throws JSONException, which is caught,
                    // so defaultValue is returned.
                    result = json.getJSONObject(name);
                } else {
                    name = oneWordUpperOrLowerCase(name);
                    if (!json.isNull(name)) {
                        result = json.getJSONObject(name);
                    }
                }
            } catch (JSONException ex) {
                // 忽略
            }
        }
        return result;
    }



    /**
     * 获取long类型的值
     *
     * @param json
     *            JSON对象
     * @param name
     *            指定节点的属性名
     * @param defaultValue
     *            当值为空时,赋默认值
     * @return long
     * @throws JSONException
     */
    public static long getLong(JSONObject json, String name, long defaultValue)
            throws JSONException {
        long result = defaultValue;

        // Like its siblings, this method requires a non-empty name and a non-null json before any
        // lookup.
        if (StringUtils.isNotEmpty(name) && (json != null)) {
            try {
                if (json.isNull(name)) {
                    name = oneWordUpperOrLowerCase(name);
                    if (!json.isNull(name)) {
                        result = json.getLong(name);
                    }
                } else {
                    result = json.getLong(name);
                }
            } catch (JSONException ex) {
                // 忽略
            }
        }
        return result;
    }


    /**
     * 获取相对应的对象
     *
     * @param json
     *            JSON对象
     * @param name
     *            指定节点的属性名
     * @param defaultValue
     *            当值为空时,赋默认值
     * @return Object
     * @throws JSONException
     */
    public static Object getObject(JSONObject json, String name,
                                   Object defaultValue) throws JSONException {
        Object result = defaultValue;

        try {
            if (isNotEmpty(json) && StringUtils.isNotEmpty(name)) {
                // json.get runs only after isNull reports a non-null value, so value is null
                // exactly when the key is missing or holds JSON null.
                Object value = json.isNull(name) ? null : json.get(name);

                if (value == null) {
                    name = oneWordUpperOrLowerCase(name);
                    value = json.isNull(name) ? null : json.get(name);
                }

                // If neither spelling has a value, the result is defaultValue, which may itself be
                // null.
                if (value == null) {
                    value = defaultValue;
                }
                result = value;
            }
        } catch (JSONException ex) {
            // 忽略
        }
        return result;
    }


    /**
     * 获取String类型的值
     *
     * @param json
     *            JSON对象
     * @param name
     *            指定节点的属性名
     * @param defaultValue
     *            当值为空时,赋默认值
     * @return String
     * @throws JSONException
     */
    public static String getString(JSONObject json, String name,
                                   String defaultValue) throws JSONException {
        String result = defaultValue;
        try {
            if (StringUtils.isNotEmpty(name) && (json != null)) {
                if (json.isNull(name)) {
                    name = oneWordUpperOrLowerCase(name);
                    if (!json.isNull(name)) {
                        result = json.getString(name);
                    }
                } else {
                    result = json.getString(name);
                }
            }
        } catch (JSONException ex) {
            // 忽略
        }
        return result;
    }


    /**
     * 获取Character类型的值
     *
     * @param json
     *            JSON对象
     * @param name
     *            指定节点的属性名
     * @param defaultValue
     *            当值为空时,赋默认值
     * @return char
     * @throws JSONException
     */
    public static char getCharacter(JSONObject json, String name,
                                    char defaultValue) throws JSONException {

        // defaultValue is boxed to a Character and passed as getObject's default. A missing key
        // therefore comes back as that character, and the first-character step below returns it
        // unchanged.
        final Object obj = getObject(json, name, defaultValue);
        // An empty string value, which has no first character, also falls back to defaultValue.
        if (obj == null || String.valueOf(obj).isEmpty()) {
            return defaultValue;
        }
        // Any value is turned into text and its first character is taken: "abc" gives 'a', the
        // number 42 gives '4', true gives 't'.
        return String.valueOf(obj).charAt(0);
    }



    /**
     * 判断{@link JSONArray}对象是否为空
     *
     * @param array
     *            JSON数组
     * @return 当array == null 或者
     *         array.length() == 0的情况将返回true,否则将返回false
     */
    public static boolean isEmpty(final JSONArray array) {
        // This is null-safe, and a zero length also covers EMPTY_JSONARRAY whatever it holds.
        return array == null || array.length() == 0;
    }


    /**
     * 判断{@link JSONObject}对象是否为空
     *
     * @param object
     *            JSON对象
     * @return 当object == null 或者
     *         object.length() == 0的情况将返回true,否则将返回false
     */
    public static boolean isEmpty(final JSONObject object) {
        // This is null-safe, and a zero length also covers EMPTY_JSONOBJECT and objects with no
        // keys.
        return object == null || object.length() == 0;
    }

    /**
     * 判断{@link JSONArray}对象是否为非空
     *
     * @param array
     *            JSON数组
     * @return 当array != null 并且
     *         array.length() != 0的情况将返回true,否则将返回false
     */
    public static boolean isNotEmpty(final JSONArray array) {
        return !isEmpty(array);
    }


    /**
     * 判断{@link JSONObject}对象是否为非空
     *
     * @param object
     *            JSON对象
     * @return 当object != null 并且
     *         object.length() != 0的情况将返回true,否则将返回false
     */
    public static boolean isNotEmpty(final JSONObject object) {
        return !isEmpty(object);
    }


    /**
     * 将属性名的首字母大小写互换
     *
     * @param name
     *            要进行转换的属性名
     * @return 首字母大小写颠倒的属性名
     */
    private static String oneWordUpperOrLowerCase(String name) {
        String uOrL = null;
        // name must be non-empty, since charAt(0) throws on "". Every caller in this class checks
        // StringUtils.isNotEmpty first.
        char fristCh = name.charAt(0);

        char isUp = Character.toUpperCase(fristCh);
        // A first character equal to its own upper case is either upper case or has no case, so it
        // is lowered: "ID" becomes "iD". "_id" or "1a" stays unchanged, because lowering gives the
        // same character.
        if (fristCh == isUp) {
            fristCh = Character.toLowerCase(fristCh);
            // The name starts with this character, so its first occurrence is at index 0 and only
            // the leading letter changes.
            uOrL = name.replaceFirst(String.valueOf(isUp),
                    String.valueOf(fristCh));
        } else {
            // The lower-case branch: "userName" becomes "UserName".
            isUp = Character.toUpperCase(fristCh);
            uOrL = name.replaceFirst(String.valueOf(fristCh),
                    String.valueOf(isUp));
        }

        return uOrL;
    }
}
