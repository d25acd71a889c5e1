/*
 * Part of the stand-in for the native libraries (see NativeStub): one native object, kept by
 * handle. Properties hold what the wrappers set and read; a list or a dictionary holds its items.
 */
package nativestub;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Obj {

    /** The simple name of the wrapper class that made it, such as "Image" or "DetectedFaceList". */
    public final String type;
    public final Map<String, Object> props = new HashMap<>();
    public final List<Object> items = new ArrayList<>();
    public final Map<String, Object> dict = new LinkedHashMap<>();

    public Obj(String type) {
        this.type = type;
    }

    public Obj set(String key, Object value) {
        props.put(key, value);
        return this;
    }

    public Object get(String key) {
        return props.get(key);
    }

    public int i(String key) {
        Object v = props.get(key);
        return v == null ? 0 : ((Number) v).intValue();
    }

    public float f(String key) {
        Object v = props.get(key);
        return v == null ? 0 : ((Number) v).floatValue();
    }

    public boolean z(String key) {
        return Boolean.TRUE.equals(props.get(key));
    }

    public String s(String key) {
        Object v = props.get(key);
        return v == null ? "" : v.toString();
    }

    public byte[] b(String key) {
        return (byte[]) props.get(key);
    }

    public Obj o(String key) {
        return (Obj) props.get(key);
    }

    /** A deep copy. */
    public Obj copy() {
        Obj c = new Obj(type);
        c.assign(this);
        return c;
    }

    /** Takes a deep copy of another object's content, keeping its own type. */
    public void assign(Obj src) {
        if (src == this) {
            return;
        }
        props.clear();
        items.clear();
        dict.clear();
        src.props.forEach((k, v) -> props.put(k, copy(v)));
        src.items.forEach(v -> items.add(copy(v)));
        src.dict.forEach((k, v) -> dict.put(k, copy(v)));
    }

    /** A deep copy of a value: objects, arrays, lists and plain field objects such as Point. */
    public static Object copy(Object v) {
        if (v == null || v instanceof String || v instanceof Number || v instanceof Boolean || v instanceof Enum) {
            return v;
        }
        if (v instanceof Obj) {
            return ((Obj) v).copy();
        }
        if (v.getClass().isArray()) {
            int n = Array.getLength(v);
            Object c = Array.newInstance(v.getClass().getComponentType(), n);
            for (int i = 0; i < n; i++) {
                Array.set(c, i, copy(Array.get(v, i)));
            }
            return c;
        }
        if (v instanceof List) {
            List<Object> c = new ArrayList<>();
            ((List<?>) v).forEach(x -> c.add(copy(x)));
            return c;
        }
        if (v instanceof Map) {
            Map<Object, Object> c = new LinkedHashMap<>();
            ((Map<?, ?>) v).forEach((k, x) -> c.put(k, copy(x)));
            return c;
        }
        try {
            Object c = v.getClass().getDeclaredConstructor().newInstance();
            copyFields(v, c);
            return c;
        } catch (ReflectiveOperationException e) {
            return v;
        }
    }

    /** Copies the public fields of one plain object into another, as native code fills them. */
    public static void copyFields(Object src, Object dst) {
        for (Field f : dst.getClass().getFields()) {
            if (Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) {
                continue;
            }
            try {
                f.set(dst, copy(src.getClass().getField(f.getName()).get(src)));
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }
}
