/*
 * Part of the stand-in for the native libraries (see NativeStub): the calls of one package.
 * A member with a handler of its own runs it; the others get one meaning from their shape:
 * nInitialize, nDispose, nCopyTo, property getters and setters, lists and dictionaries.
 */
package nativestub;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class Lib {

    /** One native call: the boxed arguments in, an Integer status or a String out. */
    public interface Handler {
        Object call(Object[] a) throws Exception;
    }

    /** Ends a call with the package's error of that name. */
    public static final class Fail extends RuntimeException {
        final String error;

        public Fail(String error) {
            super(error, null, false, false);
            this.error = error;
        }
    }

    private static final Map<Long, Obj> handles = new ConcurrentHashMap<>();
    private static final AtomicLong nextHandle = new AtomicLong(0x1000);

    public final String pkg;
    /** Library-wide state, such as the loaded models. */
    public final Obj state = new Obj("Library");
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Map<String, Map<String, Object>> initial = new HashMap<>();
    private final List<Class<?>> errorEnums = new ArrayList<>();

    public Lib(String pkg) {
        this.pkg = pkg;
        String main = Character.toUpperCase(pkg.charAt(pkg.lastIndexOf('.') + 1)) + pkg.substring(pkg.lastIndexOf('.') + 2);
        for (String name : new String[] {main + "Error", "LicenseError", "ImageError"}) {
            try {
                errorEnums.add(Class.forName(pkg + "." + name));
            } catch (ClassNotFoundException e) {
                // not in this package
            }
        }
        on(main + "Library.nGetVersion", a -> bytesOut(version().getBytes(StandardCharsets.UTF_8), a[0], a[1]));
        on(main + "Library.nGetVersionEx", a -> {
            String[] v = version().split("\\.");
            Obj.copyFields(new Object() {
                public int major = Integer.parseInt(v[0]);
                public int minor = Integer.parseInt(v[1]);
                public int build = Integer.parseInt(v[2]);
            }, a[0]);
            return 0;
        });
        on(main + "Library.nLoadModel", a -> {
            // Only checks that the path names an existing file and never reads it, so any file
            // loads as a model, whereas the native library reads the model it is given.
            if (!new java.io.File((String) a[0]).isFile()) {
                throw new Fail("INVALID_MODEL_PATH");
            }
            return model(a[1], a[2], true);
        });
        on(main + "Library.nLoadModelBuffer", a -> {
            // Accepts any non-empty buffer as a model without looking at its bytes.
            check(a[0] != null && ((byte[]) a[0]).length > 0);
            return model(a[1], a[2], true);
        });
        on(main + "Library.nUnloadModel", a -> model(a[0], a[1], false));
        on(main + "License.nGetHostHardwareCode", a -> bytesOut(hostCode(a[0]), a[1], a[2]));
    }

    private int model(Object model, Object unit, boolean load) {
        String key = "Model" + model + "/" + unit;
        if (!load && state.props.remove(key) == null) {
            throw new Fail("UNLOADED_MODEL");
        }
        if (load) {
            state.set(key, true);
        }
        return 0;
    }

    /** The stand-in's own version. */
    public String version() {
        // A fixed value, whereas the native library reports its own version; nGetVersionEx splits
        // this string on dots and parses three integers, so it must keep that form.
        return "1.0.0";
    }

    /** Gives a member ("Class.nMethod") a handler of its own. */
    public void on(String member, Handler h) {
        handlers.put(member, h);
    }

    /** Gives every new object of a type a property at first. */
    public void initially(String type, String key, Object value) {
        initial.computeIfAbsent(type, t -> new HashMap<>()).put(key, value);
    }

    Object call(Method m, Object[] a) {
        String type = m.getDeclaringClass().getSimpleName();
        try {
            Handler h = handlers.get(type + "." + m.getName());
            if (h == null && (type.endsWith("License") || m.getName().equals("nCheckLicense"))) {
                return licence(m.getName());
            }
            return h != null ? h.call(a) : shape(m, type, a);
        } catch (Fail f) {
            return m.getReturnType() == String.class ? f.error : code(f.error);
        } catch (Throwable t) {
            t.printStackTrace();
            return m.getReturnType() == String.class ? "" : code("INVALID_PARAMETER");
        }
    }

    /**
     * Stands in for a licence server: every activation and check is refused, and no licence is
     * ever there to be read.
     */
    private int licence(String member) {
        boolean check = member.matches("n(Activate|Reactivate|Check|FinalizeCheck).*");
        for (Class<?> e : errorEnums) {
            if (e.getSimpleName().equals("LicenseError")) {
                return code(check ? "INVALID_LICENSE" : "LICENSE_NOT_FOUND");
            }
        }
        return INVALID_LICENSE;
    }

    /** The licence library's own code for a refused licence, where a package has no enum of it. */
    private static final int INVALID_LICENSE = -104;

    // ---- handles and errors

    public Obj create(String type) {
        Obj o = new Obj(type);
        initial.getOrDefault(type, Map.of()).forEach((k, v) -> o.props.put(k, Obj.copy(v)));
        return o;
    }

    public static long put(Obj o) {
        long h = nextHandle.incrementAndGet();
        handles.put(h, o);
        return h;
    }

    public static void remove(long handle) {
        handles.remove(handle);
    }

    /** The object of a handle argument, or INVALID_HANDLE. */
    public static Obj obj(Object handle) {
        Obj o = handles.get((Long) handle);
        if (o == null) {
            throw new Fail("INVALID_HANDLE");
        }
        return o;
    }

    /** The package's code of an error name; INVALID_PARAMETER where the package has no such error. */
    public int code(String error) {
        for (Class<?> e : errorEnums) {
            for (Object c : e.getEnumConstants()) {
                if (((Enum<?>) c).name().equals(error)) {
                    try {
                        return (Integer) e.getMethod("getValue").invoke(c);
                    } catch (ReflectiveOperationException x) {
                        throw new IllegalStateException(x);
                    }
                }
            }
        }
        return error.equals("INVALID_PARAMETER") ? -1 : code("INVALID_PARAMETER");
    }

    public String message(int code) {
        for (Class<?> e : errorEnums) {
            for (Object c : e.getEnumConstants()) {
                try {
                    if ((Integer) e.getMethod("getValue").invoke(c) == code) {
                        return e.getSimpleName() + "." + ((Enum<?>) c).name() + " (" + code + ")";
                    }
                } catch (ReflectiveOperationException x) {
                    throw new IllegalStateException(x);
                }
            }
        }
        return "Unknown error (" + code + ")";
    }

    public static void check(boolean condition) {
        if (!condition) {
            throw new Fail("INVALID_PARAMETER");
        }
    }

    // ---- out-parameters

    /** Sets the one element of an out-array. */
    public static int out(Object array, Object value) {
        Array.set(array, 0, value instanceof Number && array instanceof int[] ? ((Number) value).intValue() : value);
        return 0;
    }

    /**
     * The two-call protocol for text, bytes and arrays: with no buffer, or one too small, the
     * needed length goes to size[0] with INSUFFICIENT_BUFFER; else the data is copied in.
     */
    public int bytesOut(Object data, Object buffer, Object size) {
        if (data instanceof String) {
            data = ((String) data).getBytes(StandardCharsets.UTF_8);
        }
        int n = Array.getLength(data);
        ((int[]) size)[0] = n;
        if (buffer == null || Array.getLength(buffer) < n) {
            return code("INSUFFICIENT_BUFFER");
        }
        System.arraycopy(data, 0, buffer, 0, n);
        return 0;
    }

    public static String text(Object bytes) {
        return bytes == null ? null : new String((byte[]) bytes, StandardCharsets.UTF_8);
    }

    // ---- the members without a handler, by their shape

    private Object shape(Method m, String type, Object[] a) throws Exception {
        String name = m.getName();
        Class<?>[] p = m.getParameterTypes();
        if (name.endsWith("ErrorMessage") && p.length == 1) {
            return message((Integer) a[0]);
        }
        switch (name) {
            case "nInitialize":
                return out(a[0], put(create(type)));
            case "nDispose":
                remove(((long[]) a[0])[0]);
                return out(a[0], 0L);
            case "nCopyTo":
                obj(a[1]).assign(obj(a[0]));
                return 0;
            default:
        }
        if (p.length == 0 || p[0] != long.class) {
            return unknown(m);
        }
        Obj o = obj(a[0]);
        switch (name) {
            case "nClear":
                o.items.clear();
                o.dict.clear();
                return 0;
            case "nGetCount":
                return out(a[1], o.props.containsKey("Count") ? o.props.get("Count") : o.dict.isEmpty() ? o.items.size() : o.dict.size());
            case "nRemoveAt":
                o.items.remove(index(o, a[1]));
                return 0;
            case "nResize":
                int n = (Integer) a[1];
                check(n >= 0);
                while (o.items.size() > n) {
                    o.items.remove(o.items.size() - 1);
                }
                while (o.items.size() < n) {
                    o.items.add(element(m.getDeclaringClass()));
                }
                return 0;
            case "nAdd":
                if (p.length == 3) {
                    return putKey(o, (String) a[1], a[2], false);
                }
                o.items.add(value(p[1], a[1]));
                return 0;
            case "nSet":
                if (p[1] == String.class) {
                    return putKey(o, (String) a[1], a[2], true);
                }
                o.items.set(index(o, a[1]), value(p[2], a[2]));
                return 0;
            case "nGet":
                if (p[1] == String.class) {
                    Object v = o.dict.get((String) a[1]);
                    if (v == null) {
                        throw new Fail("KEY_NOT_FOUND");
                    }
                    return give(v, a, 2);
                }
                return give(o.items.get(index(o, a[1])), a, 2);
            case "nRemove":
                if (o.dict.remove((String) a[1]) == null) {
                    throw new Fail("KEY_NOT_FOUND");
                }
                return 0;
            case "nContains":
                return out(a[2], o.items.contains(a[1]));
            case "nContainsKey":
                return out(a[2], o.dict.containsKey((String) a[1]));
            case "nGetKeys":
                Obj keys = obj(a[1]);
                keys.items.clear();
                keys.items.addAll(o.dict.keySet());
                return 0;
            default:
        }
        if (name.startsWith("nSet") && p.length == 2) {
            o.props.put(name.substring(4), value(p[1], a[1]));
            return 0;
        }
        String key = name.startsWith("nGet") ? name.substring(4) : name.startsWith("nIs") ? name.substring(1) : null;
        if (key != null && (p.length == 2 || p.length == 3 && p[2] == int[].class)) {
            Object v = o.props.get(key);
            if (v == null && p[1].isArray() && p.length == 2) {
                v = Array.get(Array.newInstance(p[1].getComponentType(), 1), 0);
            } else if (v == null && p.length == 3) {
                v = Array.newInstance(p[1].getComponentType(), 0);
            }
            return v == null ? 0 : give(v, a, 1);
        }
        return unknown(m);
    }

    private int unknown(Method m) {
        System.err.println("nativestub: no handler for " + m.getDeclaringClass().getName() + "." + m.getName());
        return code(errorEnums.get(0).getSimpleName().equals("ImageError") ? "FUNCTION_NOT_IMPLEMENTED" : "INVALID_PARAMETER");
    }

    private static int index(Obj o, Object index) {
        int i = (Integer) index;
        check(i >= 0 && i < o.items.size());
        return i;
    }

    private int putKey(Obj o, String key, Object handle, boolean replace) {
        check(key != null);
        if (!replace && o.dict.containsKey(key)) {
            throw new Fail("KEY_ALREADY_EXISTS");
        }
        o.dict.put(key, obj(handle).copy());
        return 0;
    }

    /** What a setter or an add stores: a copy of an object given by handle or as a plain object. */
    private static Object value(Class<?> param, Object v) {
        return param == long.class ? obj(v).copy() : Obj.copy(v);
    }

    /** Hands a stored value out through a[at] (and a[at + 1] for the two-call protocol). */
    private int give(Object v, Object[] a, int at) {
        Object dst = a[at];
        if (a.length > at + 1 && a[at + 1] instanceof int[]) {
            return bytesOut(v, dst, a[at + 1]);
        }
        if (dst instanceof Long) {
            obj(dst).assign((Obj) v);
        } else if (dst.getClass().isArray()) {
            out(dst, v);
        } else {
            Obj.copyFields(v, dst);
        }
        return 0;
    }

    /** A new element of a list class, of the type its nAdd takes. */
    private Object element(Class<?> list) throws Exception {
        for (Method add : list.getDeclaredMethods()) {
            if (add.getName().equals("nAdd")) {
                Class<?> t = add.getParameterTypes()[1];
                if (t == long.class) {
                    String name = list.getSimpleName().replaceAll("(List|Array)$", "");
                    return create(name);
                }
                return t == String.class ? "" : t == int.class ? 0 : t.getDeclaredConstructor().newInstance();
            }
        }
        throw new Fail("INVALID_PARAMETER");
    }

    /** The hardware code of this machine for a code type, computed from its host name and processor. */
    public static String hostCode(Object type) throws Exception {
        String id = type + java.net.InetAddress.getLocalHost().getHostName() + System.getProperty("os.arch");
        return String.format("%08X", Objects.hash(id) & 0xffffffffL);
    }
}
