/*
 * Thin wrappers that look up a public no-argument method by name and invoke it, propagating lookup
 * and invocation failures as exceptions.
 */
package app.ble;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class ReflectUtils {

    public static Method getMethod(String name, Class type) throws NoSuchMethodException {
        return type.getMethod(name);
    }

    public static Object invokeMethod(Method method, Object target) throws IllegalAccessException, InvocationTargetException {
        return method.invoke(target);
    }
}
