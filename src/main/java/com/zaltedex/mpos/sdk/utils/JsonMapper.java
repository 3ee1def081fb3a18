/*
 * Builds Java objects from JSON text by reflection. fromJson parses the text, and fromJsonObject
 * walks the target class's own declared fields, choosing a branch by field type. Byte arrays are
 * read from hex, other arrays and collections are built element by element through elementAt,
 * simple values are converted in invokeSetter, TransCode is matched by constant name, and other
 * classes are filled recursively. A Map target instead receives every key. Most failures are
 * printed or swallowed per field or per element, so callers can get a partly filled object; every
 * class built needs an accessible no-argument constructor.
 */
package com.zaltedex.mpos.sdk.utils;

import com.zaltedex.mpos.sdk.posp.enums.TransCode;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonMapper {
    /**
     * Matches on name alone, ignoring parameter types; the exact setter is resolved later with
     * getMethod.
     */
    private static boolean hasMethodNamed(Method[] methods, String methodName) {
        for (Method method : methods) {
            if (methodName.equals(method.getName())) {
                return true;
            }
        }

        return false;
    }

    /**
     * The do/while(false) is used only as a block that break can leave. Accepted types are boolean
     * and Boolean, the numeric primitives, any Number subclass, String, and char and Character;
     * null gives false.
     */
    private static boolean isSimpleType(Class<?> type) {
        boolean isSimple = false;

        do {
            if (type != null && (boolean.class.isAssignableFrom(type) || Boolean.class.isAssignableFrom(type))) {
                isSimple = true;
                break;
            }

            if (type != null && (byte.class.isAssignableFrom(type) || short.class.isAssignableFrom(type)
                    || int.class.isAssignableFrom(type) || long.class.isAssignableFrom(type)
                    || float.class.isAssignableFrom(type) || double.class.isAssignableFrom(type)
                    || Number.class.isAssignableFrom(type))) {
                isSimple = true;
                break;
            }

            if (type != null && (String.class.isAssignableFrom(type) || char.class.isAssignableFrom(type)
                    || Character.class.isAssignableFrom(type))) {
                isSimple = true;
                break;
            }

        } while (false);

        return isSimple;
    }

    private static boolean isArrayType(Class<?> type) {
        if (type != null && type.isArray()) {
            return true;
        }

        return false;
    }

    /**
     * Map does not extend Collection, so Map-typed fields fail this test.
     */
    private static boolean isCollectionType(Class<?> type) {
        if (type != null && Collection.class.isAssignableFrom(type)) {
            return true;
        }

        return false;
    }

    /**
     * typeName is the simple name of the field type, and it decides how the JSON value is
     * converted before the setter is called.
     */
    private static void invokeSetter(Object instance, Method setMethod, String typeName, Object value) {
        try {

            // A null or empty-string value leaves the field at whatever the constructor set.
            if (value == null || "".equals(value)) {
                // 值为空的，则不赋值
                return;
            }

            if ("String".equals(typeName)) {
                setMethod.invoke(instance, value.toString());
            } else if ("byte[]".equals(typeName)) {
                setMethod.invoke(instance, value);
            } else if ("Date".equals(typeName)) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                setMethod.invoke(instance, sdf.parse(value.toString()));
            } else if ("Integer".equals(typeName) || "int".equals(typeName)) {
                setMethod.invoke(instance, Integer.parseInt(value.toString()));
            } else if ("Long".equalsIgnoreCase(typeName)) {
                setMethod.invoke(instance, Long.parseLong(value.toString()));
            } else if ("Double".equalsIgnoreCase(typeName)) {
                setMethod.invoke(instance, Double.parseDouble(value.toString()));
            } else if ("Boolean".equalsIgnoreCase(typeName)) {
                setMethod.invoke(instance, Boolean.parseBoolean(value.toString()));
            } else {
                // Any other value is passed unchanged. If its runtime type does not fit the setter
                // parameter, invoke throws, the exception is swallowed, and the field stays unset.
                setMethod.invoke(instance, value);
            }
        } catch (Exception e) {
            // failures to set a single value are ignored
        }
    }

    /**
     * Returns null for a null type, a null JSON object, or a class that cannot be instantiated;
     * otherwise it returns the new instance, however many fields were set.
     */
    private static <T> T fromJsonObject(JSONObject jsonObject, Class<T> type) {
        if (type == null || isNullOrEmpty(jsonObject)) {
            return null;
        }

        T entity = instantiate(type);
        if (entity == null) {
            // not instance
            return null;
        }

        // Non-Map classes are filled field by field; Map classes take a copy of every top-level
        // key.
        if (type == null || !Map.class.isAssignableFrom(type)) {
            // not map
            Method[] methods = type.getDeclaredMethods();
            Field[] fields = type.getDeclaredFields();
            for (Field field : fields) {
                String fieldName = field.getName();
                String setMethodName = null;
                if (fieldName != null && !"".equals(fieldName)) {
                    // For example, field "amount" maps to setter "setAmount".
                    setMethodName = "set" + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);
                }

                boolean hasSetMethod = hasMethodNamed(methods, setMethodName);
                if (!hasSetMethod) {
                    // have no setter
                    continue;
                }

                try {
                    // The public setter must take exactly the field's type; otherwise
                    // NoSuchMethodException reaches the outer catch and the field is skipped.
                    Method setMethod = type.getMethod(setMethodName, field.getType());
                    String nodeName = field.getName();
                    Class<?> nodeType = field.getType();
                    try {
                        if (isArrayType(nodeType)) {
                            Class<?> arrayElementType = nodeType.getComponentType();

                            String elementTypeName = arrayElementType.getName();
                            // Byte arrays are expected as a hex string. getString throws
                            // JSONException when the key is absent, which the inner catch reports
                            // before moving to the next field.
                            if (elementTypeName.equals("byte")) {
                                String nodeValue = jsonObject.getString(nodeName);
                                if (isNullOrEmpty(nodeValue)) {
                                    continue;
                                }

                                byte[] value = DesUtils.hexToBytes(nodeValue);
                                invokeSetter(entity, setMethod, nodeType.getSimpleName(), value);
                            } else {
                                // optJSONArray returns null when the key is absent or not an
                                // array, and the continue that follows then skips the field.
                                JSONArray nodeArray = jsonObject.optJSONArray(nodeName);
                                if (isNullOrEmpty(nodeArray)) {
                                    continue;
                                }

                                Object[] value = toArray(nodeArray, arrayElementType);
                                invokeSetter(entity, setMethod, nodeType.getSimpleName(), value);
                            }
                        } else if (isCollectionType(nodeType)) {
                            Class<?> collectionElementType = null;
                            // The element class comes from the generic declaration, so List<Item>
                            // gives Item. A raw collection leaves it null, toCollection then
                            // returns null, and invokeSetter sets nothing.
                            Type gType = field.getGenericType();
                            if (gType instanceof ParameterizedType) {
                                ParameterizedType pType = (ParameterizedType) gType;
                                Type[] types = pType.getActualTypeArguments();
                                if (types != null && types.length > 0) {
                                    collectionElementType = (Class<?>) types[0];
                                }
                            }

                            JSONArray nodeArray = jsonObject.optJSONArray(nodeName);
                            if (isNullOrEmpty(nodeArray)) {
                                continue;
                            }

                            // toCollection instantiates the declared field type itself, so that
                            // type must be a concrete class such as ArrayList. An interface type
                            // leaves the collection null, and the resulting exception is caught
                            // below.
                            Collection<?> value = toCollection(nodeArray, nodeType, collectionElementType);
                            invokeSetter(entity, setMethod, nodeType.getSimpleName(), value);
                        } else if (isSimpleType(nodeType)) {
                            // opt returns the raw org.json value, which invokeSetter then converts
                            // based on the type name.
                            Object value = jsonObject.opt(nodeName);
                            if (value == null) {
                                continue;
                            }

                            invokeSetter(entity, setMethod, nodeType.getSimpleName(), value);
                        } else if (nodeType.getName().equals(TransCode.class.getName())) {
                            String value = jsonObject.getString(nodeName);
                            if (TransCode.CONSUME.name().equals(value)) {
                                invokeSetter(entity, setMethod, nodeType.getSimpleName(), TransCode.CONSUME);
                            } else if (TransCode.CONSUME_CANCEL.name().equals(value)) {
                                invokeSetter(entity, setMethod, nodeType.getSimpleName(), TransCode.CONSUME_CANCEL);
                            } else if (TransCode.REFUND.name().equals(value)) {
                                invokeSetter(entity, setMethod, nodeType.getSimpleName(), TransCode.REFUND);
                            } else if (TransCode.REVERSAL.name().equals(value)) {
                                invokeSetter(entity, setMethod, nodeType.getSimpleName(), TransCode.REVERSAL);
                            }
                        } else if (nodeType != null && !(isSimpleType(nodeType) || isArrayType(nodeType)
                                || isCollectionType(nodeType))) {
                            // Any other class is filled recursively from a nested JSON object
                            // under the same key.
                            JSONObject nestJSON = jsonObject.optJSONObject(nodeName);
                            if (isNullOrEmpty(nestJSON)) {
                                continue;
                            }

                            Object nestArg = fromJsonObject(nestJSON, nodeType);
                            invokeSetter(entity, setMethod, nodeType.getSimpleName(), nestArg);
                        } else if (nodeType != null && List.class.isAssignableFrom(nodeType)) {
                            // nothing to do for lists
                        } else {
                            throw new Exception("unknow type!");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e5) {
                    e5.printStackTrace();
                }
            }
        } else {
            // map
            try {
                Iterator<String> keys = jsonObject.keys();
                Map aMap = (Map) entity;
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Values are stored exactly as org.json holds them, with nested JSONObject and
                    // JSONArray instances and no conversion.
                    aMap.put(key, jsonObject.get(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return entity;
    }

    public static <T> T fromJson(String jsonAsString, Class<T> type) {
        // 若jsonAsString为空，则不去解析
        if (jsonAsString == null || jsonAsString.length() == 0) {
            return null;
        }

        JSONObject jsonObject = null;
        try {
            // Malformed text is printed and leaves jsonObject null, so the method returns null.
            jsonObject = new JSONObject(jsonAsString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (isNullOrEmpty(jsonObject)) {
            return null;
        }

        return fromJsonObject(jsonObject, type);
    }

    /**
     * Returns null for a null element class or a null array. Elements that throw JSONException are
     * left as null slots.
     */
    private static <T> T[] toArray(JSONArray jsonArray, Class<T> elementType) {
        if (elementType == null || isNullOrEmpty(jsonArray)) {
            return null;
        }

        int len = jsonArray.length();
        T[] objArr = (T[]) Array.newInstance(elementType, len);
        for (int i = 0; i < len; ++i) {
            try {
                T value = elementAt(jsonArray, i, elementType);
                objArr[i] = value;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return objArr;
    }

    /**
     * Returns null when either class or the array is null. The collection type is instantiated by
     * reflection, and elements that throw JSONException are not added.
     */
    private static <T> Collection<T> toCollection(JSONArray jsonArray, Class<?> collectionType, Class<T> elementType) {
        if (collectionType == null || elementType == null || isNullOrEmpty(jsonArray)) {
            return null;
        }

        Collection<T> collection = (Collection<T>) instantiate(collectionType);
        for (int i = 0; i < jsonArray.length(); ++i) {
            try {
                T value = elementAt(jsonArray, i, elementType);
                collection.add(value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return collection;
    }

    /**
     * A non-simple class is read as a nested JSON object, and getJSONObject throws JSONException
     * if the element is not an object.
     */
    private static <T> T elementAt(JSONArray jsonArray, int index, Class<T> type) throws JSONException {
        if (!isSimpleType(type)) {
            return fromJsonObject(jsonArray.getJSONObject(index), type);
        }

        if (jsonArray.isNull(index)) {
            return null;
        }

        // Wrapper types are parsed from the element's text: the element 7 read for Long gives "7"
        // and then 7L. NumberFormatException and the ClassCastException from type.cast are not
        // JSONException, so they escape the array and collection loops and abort the whole field.
        String text = jsonArray.get(index).toString();
        Object value;
        if (Integer.class.equals(type)) {
            value = Integer.valueOf(text);
        } else if (Long.class.equals(type)) {
            value = Long.valueOf(text);
        } else if (Double.class.equals(type)) {
            value = Double.valueOf(text);
        } else if (Float.class.equals(type)) {
            value = Float.valueOf(text);
        } else if (Boolean.class.equals(type)) {
            value = Boolean.valueOf(text);
        } else if (String.class.equals(type)) {
            value = text;
        } else {
            value = jsonArray.get(index);
        }

        return type.cast(value);
    }

    /**
     * Uses Class.newInstance, which needs an accessible no-argument constructor. Any failure is
     * printed and yields null.
     */
    private static <T> T instantiate(Class<T> type) {
        if (type == null) {
            return null;
        }

        T instance = null;
        try {
            instance = type.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return instance;
    }

    /**
     * Only null counts as empty. A JSONObject is compared with JSONObject.NULL, which org.json
     * treats as equal only to null or to itself, so an empty {} or [] is still treated as present.
     */
    private static boolean isNullOrEmpty(Object object) {
        if (object instanceof JSONObject) {
            return JSONObject.NULL.equals(object);
        }

        return object == null;
    }
}
