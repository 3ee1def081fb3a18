// Stand-in for HMS Core's com.huawei.hms.core.aidl.MessageCodec (the HMS SDK is not served):
// copies an entity's fields (strings, primitives, bundles, byte arrays and nested entities) into a
// Bundle under their field names, and back.
package com.huawei.hms.core.aidl;

import android.os.Bundle;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class MessageCodec {

    public Bundle encode(IMessageEntity entity, Bundle bundle) {
        for (Class<?> c = entity.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (skip(field)) {
                    continue;
                }
                Object value = get(field, entity);
                String key = field.getName();
                if (value instanceof IMessageEntity) {
                    bundle.putBundle(key, encode((IMessageEntity) value, new Bundle()));
                } else if (value instanceof String) {
                    bundle.putString(key, (String) value);
                } else if (value instanceof Integer) {
                    bundle.putInt(key, (Integer) value);
                } else if (value instanceof Long) {
                    bundle.putLong(key, (Long) value);
                } else if (value instanceof Boolean) {
                    bundle.putBoolean(key, (Boolean) value);
                } else if (value instanceof Double) {
                    bundle.putDouble(key, (Double) value);
                } else if (value instanceof Bundle) {
                    bundle.putBundle(key, (Bundle) value);
                } else if (value instanceof byte[]) {
                    bundle.putByteArray(key, (byte[]) value);
                }
            }
        }
        return bundle;
    }

    public IMessageEntity decode(Bundle bundle, IMessageEntity entity) {
        if (bundle == null) {
            return entity;
        }
        for (Class<?> c = entity.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (skip(field) || !bundle.containsKey(field.getName())) {
                    continue;
                }
                Object value = bundle.get(field.getName());
                try {
                    if (IMessageEntity.class.isAssignableFrom(field.getType()) && value instanceof Bundle) {
                        value = decode((Bundle) value, (IMessageEntity) field.getType().getDeclaredConstructor().newInstance());
                    }
                    field.set(entity, value);
                } catch (ReflectiveOperationException | IllegalArgumentException e) {
                    throw new IllegalStateException("cannot decode field " + field, e);
                }
            }
        }
        return entity;
    }

    private static boolean skip(Field field) {
        int m = field.getModifiers();
        if (Modifier.isStatic(m) || Modifier.isTransient(m) || field.isSynthetic()) {
            return true;
        }
        field.setAccessible(true);
        return false;
    }

    private static Object get(Field field, Object entity) {
        try {
            return field.get(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
