/*
 * Wraps one target object. field and method search its class and then each super class for a
 * member by name. method returns a new wrapper around the result so calls can be chained, ending
 * with get. Failures come out as unchecked RuntimeExceptions, carrying either the reflective cause
 * or a "no field" or "no method" message.
 */
package com.lanbenia.jizhang.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reaches an object's fields and methods by name, private ones and those of its super classes included.
 * Primitive parameters take boxed arguments.
 */
public class ReflectUtils {

    private final Object object;

    private ReflectUtils(Object object) {
        this.object = object;
    }

    public static ReflectUtils reflect(Object object) {
        return new ReflectUtils(object);
    }

    /**
     * Sets the first field with this name found from the runtime class upward, so a subclass field
     * hides a super class field of the same name. A value of the wrong type makes Field.set throw
     * IllegalArgumentException, which is not caught here.
     */
    public ReflectUtils field(String name, Object value) {
        try {
            for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    if (field.getName().equals(name)) {
                        field.setAccessible(true);
                        field.set(object, value);
                        return this;
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        throw new RuntimeException("no field " + name);
    }

    /**
     * Invokes the method and wraps its result, or this object when it returns nothing.
     */
    public ReflectUtils method(String name, Object... args) {
        try {
            for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
                for (Method method : type.getDeclaredMethods()) {
                    // Picks the first method with the name whose parameter count and types accept
                    // the arguments. getDeclaredMethods has no set order, so when two overloads
                    // both accept the arguments either may be picked.
                    if (method.getName().equals(name) && accepts(method.getParameterTypes(), args)) {
                        method.setAccessible(true);
                        // An exception thrown by the method arrives wrapped in
                        // InvocationTargetException and leaves wrapped again in a
                        // RuntimeException.
                        Object result = method.invoke(object, args);
                        // A method that returns a value, null included, gets a new wrapper; get
                        // then gives that value.
                        return method.getReturnType() == void.class ? this : reflect(result);
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        throw new RuntimeException("no method " + name);
    }

    @SuppressWarnings("unchecked")
    public <T> T get() {
        return (T) object;
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            // A null argument fits any parameter. Any other argument must be an instance of the
            // boxed parameter type, so there is no widening: an Integer does not fit a long
            // parameter.
            if (args[i] != null && !box(types[i]).isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> box(Class<?> type) {
        // For an int parameter and argument 5, Integer.class.isInstance(5) is true. Reference
        // types come back unchanged.
        if (type == int.class) return Integer.class;
        if (type == boolean.class) return Boolean.class;
        if (type == long.class) return Long.class;
        if (type == float.class) return Float.class;
        if (type == double.class) return Double.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        if (type == char.class) return Character.class;
        return type;
    }
}
