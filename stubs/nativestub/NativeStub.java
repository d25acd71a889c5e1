/*
 * Stand-in for the native libraries id3Image, id3Face, id3Finger and id3Bioseal: the Java side of
 * stubs/nativestub.c. It lists the native methods of a package for the C bridge to bind, and
 * dispatches each call to the package's Lib, which keeps the native objects by handle.
 */
package nativestub;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.jar.JarEntry;

public final class NativeStub {

    private static final List<Method> methods = new ArrayList<>();
    private static final Map<String, Lib> libs = new HashMap<>();

    private NativeStub() {
    }

    /**
     * Called by the C bridge: the class, name, descriptor and dispatch id of each native method of
     * the package, whose classes are loaded without being initialised.
     */
    static synchronized Object[] natives(String pkg) throws Exception {
        ClassLoader loader = NativeStub.class.getClassLoader();
        List<Object> out = new ArrayList<>();
        for (String name : classNames(loader, pkg)) {
            Class<?> c = Class.forName(name, false, loader);
            Method[] declared = c.getDeclaredMethods();
            Arrays.sort(declared, Comparator.comparing(Method::toString));
            for (Method m : declared) {
                if (Modifier.isNative(m.getModifiers())) {
                    methods.add(m);
                    out.addAll(List.of(c, m.getName(), descriptor(m), methods.size() - 1));
                }
            }
        }
        return out.toArray();
    }

    /** Called by the C bridge for every native call: an Integer status or a String. */
    static Object dispatch(int id, Object[] args) {
        Method m = methods.get(id);
        return lib(m.getDeclaringClass().getPackageName()).call(m, args);
    }

    static synchronized Lib lib(String pkg) {
        return libs.computeIfAbsent(pkg, p -> {
            String last = p.substring(p.lastIndexOf('.') + 1);
            try {
                Class<?> c = Class.forName("nativestub." + Character.toUpperCase(last.charAt(0)) + last.substring(1) + "Lib");
                return (Lib) c.getDeclaredConstructor(String.class).newInstance(p);
            } catch (ClassNotFoundException e) {
                return new Lib(p);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private static TreeSet<String> classNames(ClassLoader loader, String pkg) throws Exception {
        TreeSet<String> names = new TreeSet<>();
        Enumeration<URL> roots = loader.getResources(pkg);
        while (roots.hasMoreElements()) {
            URL root = roots.nextElement();
            if (root.getProtocol().equals("jar")) {
                Enumeration<JarEntry> entries = ((JarURLConnection) root.openConnection()).getJarFile().entries();
                while (entries.hasMoreElements()) {
                    String e = entries.nextElement().getName();
                    if (e.startsWith(pkg + "/") && e.endsWith(".class") && e.indexOf('/', pkg.length() + 1) < 0) {
                        names.add(e.substring(0, e.length() - 6).replace('/', '.'));
                    }
                }
            } else {
                for (String f : new File(root.toURI()).list()) {
                    if (f.endsWith(".class")) {
                        names.add(pkg.replace('/', '.') + "." + f.substring(0, f.length() - 6));
                    }
                }
            }
        }
        return names;
    }

    private static String descriptor(Method m) {
        StringBuilder d = new StringBuilder("(");
        for (Class<?> p : m.getParameterTypes()) {
            d.append(descriptor(p));
        }
        return d.append(')').append(descriptor(m.getReturnType())).toString();
    }

    private static String descriptor(Class<?> c) {
        if (c.isArray()) {
            return c.getName().replace('.', '/');
        }
        if (c.isPrimitive()) {
            return String.valueOf("ZBCSIJFDV".charAt(List.of(boolean.class, byte.class, char.class, short.class,
                    int.class, long.class, float.class, double.class, void.class).indexOf(c)));
        }
        return "L" + c.getName().replace('.', '/') + ";";
    }
}
