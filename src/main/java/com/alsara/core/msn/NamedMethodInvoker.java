package com.alsara.core.msn;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Invokes a method, looked up by name, that takes a single <code>IncomingCommand</code> argument.
 * 
 */
public final class NamedMethodInvoker extends MethodInvoker {
    /**
     * The only accepted signature is a single IncomingCommand parameter.
     */
    private static final Class[] parameterTypes = new Class[] { IncomingCommand.class };

    /**
     * Construct a method invoker for a given class and method name.
     * 
     * @param targetClass
     *            the <code>Class</code> containing the method that should be invoked
     * @param methodName
     *            the name of the method that should be invoked
     */
    public NamedMethodInvoker(Class targetClass, String methodName) {
        super(targetClass, methodName);
    }

    @Override
    public final Object invoke(Object targetObject, Object[] arguments)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // Only public methods are found, inherited ones included, and the lookup is repeated on
        // every call.
        Method method = getTargetClass().getMethod(getMethodName(), parameterTypes);
        return method.invoke(targetObject, arguments);
    }

}
