/*
 * Converts between org.json objects and plain beans by reflection over the fields declared on the
 * bean's own class. Reading builds the bean with its no-arg constructor, maps each JSON key to a
 * field through JsonKey values or the same name, and sets the field according to its type name;
 * ArrayList fields take their element type from ClassType, and other object fields are parsed
 * recursively. Writing walks the non-static declared fields, names each by JsonKey or by field
 * name, and recurses into lists and nested beans. Errors inside the per-key, per-element and
 * per-field loops are logged and skipped, so partial results come back.
 */
package com.kj99.core.json.utils;

import cn.solritec.core.utils.LogUtils;
import cn.solritec.core.utils.StrUtils;

import com.kj99.core.json.annotation.ClassType;
import com.kj99.core.json.annotation.JsonKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json和实体类之间相互转换的工具类
 */
public class JsonUtils {
    /**
     * Compared with Field.getType().getName(): primitive constants hold names such as "int", while
     * boxed ones hold full class names. Only Integer and Double are listed among boxed numbers,
     * and the ArrayList name matches only fields declared exactly as ArrayList, not List.
     */
    public static final String CLASSNAME_STRING = String.class.getName();
    public static final String CLASSNAME_INTEGER = Integer.class.getName();
    public static final String CLASSNAME_INT = Integer.TYPE.getName();
    public static final String CLASSNAME_LONG = Long.TYPE.getName();
    public static final String CLASSNAME_BYTE = Byte.TYPE.getName();
    public static final String CLASSNAME_CHAR = Character.TYPE.getName();
    public static final String CLASSNAME_DOUBLE = Double.TYPE.getName();
    public static final String CLASSNAME_DOUBLE_PACKAGE = Double.class.getName();
    public static final String CLASSNAME_FLOAT = Float.TYPE.getName();
    public static final String CLASSNAME_BOOLEAN = Boolean.TYPE.getName();
    public static final String CLASSNAME_ARRAY = ArrayList.class.getName();

    /**
     * json,jsonArray串转实体类的集合
     *
     * @param clazz
     *            实体类的类型
     * @param json
     *            jsonArray的字符串
     * @return 解析后的类集合
     */
    public static <T> ArrayList<T> jsonArrayToBeans(Class<T> clazz, String json) {
        // Returns null when the string is not a JSON array, while the JSONArray overload always
        // returns a list.
        ArrayList<T> list = null;
        try {
            list = jsonArrayToBeans(clazz, new JSONArray(json));
        } catch (Exception e) {
            LogUtils.logThrowable(e);
        }
        return list;
    }

    /**
     * json,jsonArray转实体类的集合
     *
     * @param clazz
     *            实体类的类型
     * @param ja
     *            jsonArray
     * @return 实体类集合
     */
    public static <T> ArrayList<T> jsonArrayToBeans(Class<T> clazz, JSONArray ja) {
        // An element that is not a JSON object is logged and skipped, so the list can be shorter
        // than the array.
        ArrayList<T> array = new ArrayList<T>();
        for (int i = 0; i < ja.length(); i++) {
            try {
                array.add(jsonObjectToBean(clazz, ja.getJSONObject(i)));
            } catch (Exception e) {
                LogUtils.logThrowable(e);
            }
        }
        return array;
    }

    /**
     * json串转实体类
     *
     * @param clazz
     *            实体类的类型
     * @param json
     *            jsonObject型的字符串
     * @return 实体类
     */
    public static <T> T jsonObjectToBean(Class<T> clazz, String json) {
        // Only JSONException is caught; malformed text yields null.
        T bean = null;
        try {
            bean = jsonObjectToBean(clazz, new JSONObject(json));
        } catch (JSONException e) {
            LogUtils.logThrowable(e);
        }
        return bean;
    }

    /**
     * json转实体类
     *
     * @param clazz
     *            实体类的类型
     * @param jsonObject
     *            要转成对象的json
     * @return 实体类
     */
    public static <T> T jsonObjectToBean(Class<T> clazz, JSONObject jsonObject) {
        T targetObj = null;
        try {
            // Needs an accessible no-arg constructor; if creation fails, targetObj stays null,
            // every field set below fails and is logged, and null is returned.
            targetObj = clazz.newInstance();
        } catch (Exception e) {
           LogUtils.logThrowable(e);
        }
        // Maps JSON key to field name for annotated fields. Only this class's declared fields are
        // seen, so superclass fields are never filled, and a repeated JsonKey value keeps the last
        // field.
        HashMap<String, String> names = new HashMap<String, String>();
        Field[] fields = clazz.getDeclaredFields();
        for (Field field : fields) {
            JsonKey annotation = field.getAnnotation(JsonKey.class);
            if (annotation != null) {
                names.put(annotation.value(), field.getName());
            }

        }
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            try {
                String key = keys.next();
                // Keys with no annotation mapping fall back to a field of the same name. Example:
                // @JsonKey("user_name") on userName routes "user_name" to userName. A key with no
                // matching field throws NoSuchFieldException, which is logged.
                String filedName = names.get(key);
                if (filedName == null) {
                    filedName = key;
                }
                Field field = clazz.getDeclaredField(filedName);
                field.setAccessible(true);
                String typeName = field.getType().getName().trim();
                if (CLASSNAME_STRING.equals(typeName)) {// 处理String类型
                    field.set(targetObj, jsonObject.getString(key));
                } else if (CLASSNAME_INT.equals(typeName)) {// 处理int类型
                    field.setInt(targetObj, jsonObject.getInt(key));
                } else if (CLASSNAME_LONG.equals(typeName)) {// 处理long类型
                    field.setLong(targetObj, jsonObject.getLong(key));
                } else if (CLASSNAME_DOUBLE.equals(typeName)) {// 处理Double
                    field.setDouble(targetObj, jsonObject.getDouble(key));
                } else if (CLASSNAME_BOOLEAN.equals(typeName)) {// 处理booleean
                    field.setBoolean(targetObj, jsonObject.getBoolean(key));
                } else if (CLASSNAME_FLOAT.equals(typeName)) {// 处理float类型
                    field.setFloat(targetObj, (float) jsonObject.getDouble(key));
                } else if (CLASSNAME_BYTE.equals(typeName)) {// 处理byte类型
                    // Narrowing keeps the low 8 bits, so 300 becomes 44.
                    field.setByte(targetObj, (byte) jsonObject.getInt(key));
                } else if (CLASSNAME_CHAR.equals(typeName)) {// 处理char类型
                    // Only the first character is kept; an empty string throws, and the exception
                    // is logged.
                    field.setChar(targetObj, jsonObject.getString(key).charAt(0));
                } else if (CLASSNAME_INTEGER.equals(typeName)) {// 处理Integer类型
                    field.set(targetObj, jsonObject.getInt(key));
                } else if (CLASSNAME_DOUBLE_PACKAGE.equals(typeName)) {// 处理Double类型
                    field.set(targetObj, jsonObject.getDouble(key));
                } else if (CLASSNAME_ARRAY.equals(typeName)) {// 处理ArrayList类型
                    // An ArrayList field must carry ClassType; without it the lookup fails, the
                    // exception is logged and the field is left unset.
                    ClassType classType = field.getAnnotation(ClassType.class);
                    String genericsTypeName = classType.value().getName();
                    JSONArray jsonArray = jsonObject.getJSONArray(key);
                    ArrayList<Object> array = new ArrayList<Object>();
                    //如果为基本数据类型
                    if (isBaseDataType(genericsTypeName)) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            array.add(jsonArray.get(i));
                        }
                    } else {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            array.add(jsonObjectToBean(Class.forName(genericsTypeName), jsonArray.getJSONObject(i)));
                        }
                    }

                    field.set(targetObj, array);
                } else {
                    // Any other type is treated as a nested bean. A value whose string form is
                    // blank leaves the field untouched; otherwise the value must be a JSON object.
                    if (StrUtils.isNotBlank(jsonObject.get(key) + "")) {
                        Class<T> cls = (Class<T>) Class.forName(typeName);
                        field.set(targetObj, jsonObjectToBean(cls, jsonObject.getJSONObject(key)));
                    }

                }
            } catch (Exception e) {
                // Only the exception text is logged, and parsing continues with the next key.
                LogUtils.logInfo(e.toString());
            }
        }
        return targetObj;
    }

    /**
     * 实体集合转为jsonArray字符串
     *
     * @param list
     * @return jsonArray字符串
     */
    public static String objToJaStr(ArrayList<?> list) {
        JSONArray ja = objToJa(list);
        // A null or empty list gives "" rather than "[]".
        if (ja == null || ja.length() <= 0) {
            return "";
        } else {
            return ja.toString();
        }
    }

    /**
     * 实体集合转为jsonArray
     *
     * @param list
     * @return JSONArray
     */
    public static JSONArray objToJa(ArrayList<?> list) {
        // Null or empty input returns null; list entries that are null produce no JSONObject and
        // are left out.
        if (list == null || list.size() <= 0) {
            return null;
        }
        JSONArray ja = new JSONArray();

        for (int i = 0; i < list.size(); i++) {
            JSONObject jo = objToJo(list.get(i));
            if (jo != null) {
                ja.put(jo);
            }
        }
        return ja;
    }


    /**
     * 实体转为jsonObject字符串
     *
     * @param obj
     * @return jsonObject字符串
     */
    public static String objToJoStr(Object obj) {
        JSONObject jo = objToJo(obj);
        // A null object gives "".
        if (jo == null) {
            return "";
        } else {
            return jo.toString();
        }
    }

    /**
     * 实体转为jsonObject
     *
     * @param obj
     * @return jsonObject
     */
    public static JSONObject objToJo(Object obj) {
        if (obj == null) {
            return null;
        }
        Class<? extends Object> cls = obj.getClass();
        JSONObject jo = new JSONObject();
        // Only instance fields declared on the object's own class are written.
        Field fields[] = cls.getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            try {
                Field f = fields[i];
                // Static fields, such as constants, are skipped so that only per-instance state is
                // written.
                if (Modifier.isStatic(f.getModifiers())) {
                    continue;
                }
                f.setAccessible(true);
                String typeName = f.getType().getName().trim();
                JsonKey annotation = f.getAnnotation(JsonKey.class);
                // org.json's put with a null value removes the key, so a null String field
                // produces no key.
                if (CLASSNAME_STRING.equals(typeName)) {// 处理String类型
                    if (annotation != null) {
                        jo.put(annotation.value(), f.get(obj));
                    } else {
                        jo.put(f.getName(), f.get(obj));
                    }

                } else if (CLASSNAME_INT.equals(typeName)) {// 处理int类型
                    if (annotation != null) {
                        jo.put(annotation.value(), f.getInt(obj));
                    } else {
                        jo.put(f.getName(), f.getInt(obj));
                    }
                } else if (CLASSNAME_LONG.equals(typeName)) {// 处理long类型
                    if (annotation != null) {
                        jo.put(annotation.value(), f.getLong(obj));
                    } else {
                        jo.put(f.getName(), f.getLong(obj));
                    }

                } else if (CLASSNAME_DOUBLE.equals(typeName)) {// 处理Double
                    if (annotation != null) {
                        jo.put(annotation.value(), f.getDouble(obj));
                    } else {
                        jo.put(f.getName(), f.getDouble(obj));
                    }

                } else if (CLASSNAME_BOOLEAN.equals(typeName)) {// 处理booleean
                    if (annotation != null) {
                        jo.put(annotation.value(), f.getBoolean(obj));
                    } else {
                        jo.put(f.getName(), f.getBoolean(obj));
                    }

                } else if (CLASSNAME_ARRAY.equals(typeName)) {// 处理ArrayList类型
                    // ClassType is required, and a null list throws on size(); either failure is
                    // logged and the field is omitted because put runs only after the loop.
                    ClassType classType = f.getAnnotation(ClassType.class);
                    String genericsTypeName = classType.value().getName();
                    JSONArray ja = new JSONArray();
                    ArrayList<Object> items = (ArrayList<Object>) f.get(obj);
                    // 如果为基本类型
                    if (isBaseDataType(genericsTypeName)) {
                        for (int j = 0; j < items.size(); j++) {
                            ja.put(items.get(j));
                        }
                    } else {
                        for (int j = 0; j < items.size(); j++) {
                            ja.put(objToJo(items.get(j)));
                        }
                    }
                    if (annotation != null) {
                        jo.put(annotation.value(), ja);
                    } else {
                        jo.put(f.getName(), ja);
                    }

                } else if (isBaseDataType(typeName)) {// float, byte, char and boxed numbers as values
                    if (annotation != null) {
                        jo.put(annotation.value(), f.get(obj));
                    } else {
                        jo.put(f.getName(), f.get(obj));
                    }
                } else {
                    // Other types are written recursively; a null nested object gives null, which
                    // put treats as removing the key.
                    if (annotation != null) {
                        jo.put(annotation.value(), objToJo(f.get(obj)));
                    } else {
                        jo.put(f.getName(), objToJo(f.get(obj)));
                    }
                }
            } catch (Exception e) {
                LogUtils.logThrowable(e);
            }
        }
        return jo;
    }

    /**
     * 是否为基本数据类型
     *
     * @param dataType
     * @return
     */
    private static boolean isBaseDataType(String dataType) {
        // True for the ten listed names; String is included, so ArrayList<String> elements are
        // copied as raw values instead of being recursed into.
        return CLASSNAME_BOOLEAN.equals(dataType) || CLASSNAME_INT.equals(dataType) || CLASSNAME_LONG.equals(dataType) || CLASSNAME_STRING.equals(dataType) || CLASSNAME_BYTE.equals(dataType) || CLASSNAME_CHAR.equals(dataType) || CLASSNAME_DOUBLE.equals(dataType) || CLASSNAME_DOUBLE_PACKAGE.equals(dataType) || CLASSNAME_FLOAT.equals(dataType) || CLASSNAME_INTEGER.equals(dataType);
    }

}
