package unnamed;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.classloader.MIDletClassLoaderConfig;
import org.microemu.app.util.MIDletResourceLoader;

/**
 * Test support: the game's classes as MicroEmulator loads them. The MIDlet class loader rewrites
 * the classes, so resources are read as the game reads them; tests reach the classes by reflection.
 */
public final class Emu {
    private static ClassLoader loader;

    private Emu() {
    }

    /** The MIDlet class loader on the built classes and resources. */
    public static synchronized ClassLoader loader() throws Exception {
        if (loader == null) {
            MIDletClassLoader midletLoader = new MIDletClassLoader(Emu.class.getClassLoader());
            MIDletClassLoaderConfig config = new MIDletClassLoaderConfig();
            config.addAppClassPath("target/classes");
            midletLoader.configure(config, true);
            midletLoader.disableClassPreporcessing(org.microemu.Injected.class);
            midletLoader.disableClassPreporcessing(org.microemu.app.util.MIDletThread.class);
            MIDletResourceLoader.classLoader = midletLoader;
            loader = midletLoader;
        }
        return loader;
    }

    public static Class<?> type(String name) throws Exception {
        return Class.forName(name.indexOf('.') < 0 ? "unnamed." + name : name, true, loader());
    }

    public static Object make(String name, Object... args) throws Exception {
        for (Constructor<?> c : type(name).getDeclaredConstructors()) {
            if (fits(c.getParameterTypes(), args)) {
                c.setAccessible(true);
                return c.newInstance(args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Calls a method on an object, or a static one when target is a class name. */
    public static Object call(Object target, String method, Object... args) throws Exception {
        Class<?> c = target instanceof String ? type((String) target) : target.getClass();
        for (; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(method) && fits(m.getParameterTypes(), args)) {
                    m.setAccessible(true);
                    return m.invoke(target instanceof String ? null : target, args);
                }
            }
        }
        throw new NoSuchMethodException(method);
    }

    public static Object get(Object target, String field) throws Exception {
        return field(target, field).get(target instanceof String ? null : target);
    }

    public static void set(Object target, String field, Object value) throws Exception {
        field(target, field).set(target instanceof String ? null : target, value);
    }

    private static Field field(Object target, String name) throws Exception {
        Class<?> c = target instanceof String ? type((String) target) : target.getClass();
        for (; c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals(name)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        throw new NoSuchFieldException(name);
    }

    private static boolean fits(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            Class<?> t = types[i];
            if (args[i] == null) {
                if (t.isPrimitive()) {
                    return false;
                }
            } else if (t.isPrimitive()) {
                String box = args[i].getClass().getSimpleName().toLowerCase();
                if (!box.startsWith(t.getName().substring(0, 3))) {
                    return false;
                }
            } else if (!t.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }
}
