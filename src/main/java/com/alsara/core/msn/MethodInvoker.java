package com.alsara.core.msn;

import java.lang.reflect.InvocationTargetException;

/**
 * Invokes a method, looked up by name, on a target class.
 * 
 */
public abstract class MethodInvoker {
    /**
     * Subclasses supply the parameter types and do the lookup in invoke.
     */
    private final Class targetClass;

    private final String methodName;

    /**
     * Construct a method invoker for a given class and method name.
     * 
     * @param targetClass
     *            the <code>Class</code> containing the method that should be invoked
     * @param methodName
     *            the name of the method that should be invoked
     */
    protected MethodInvoker(Class targetClass, String methodName) {
        this.targetClass = targetClass;
        this.methodName = methodName;
    }

    public final Class getTargetClass() {
        return targetClass;
    }

    public final String getMethodName() {
        return methodName;
    }

    public abstract Object invoke(Object targetObject, Object[] arguments)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException;
}
