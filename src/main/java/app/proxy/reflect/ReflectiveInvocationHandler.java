/*
 * A dynamic-proxy handler that forwards each call to the delegate. It finds a method with the same
 * name and parameter types, on a class with the same name as the method's declaring class. That
 * class is loaded and initialized through the delegate type's class loader.
 */
package app.proxy.reflect;

import androidx.webkit.internal.i_2;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ReflectiveInvocationHandler implements InvocationHandler {
    public final i_2 delegate;

    public ReflectiveInvocationHandler(i_2 delegate) {
        this.delegate = delegate;
    }

    @Override // java.lang.reflect.InvocationHandler
    public final Object invoke(Object obj, Method method, Object[] objArr) throws Throwable {
        Class<?> cls;
        Method declaredMethod;
        try {
            // Loading by name resolves the method against the class visible to that loader. That
            // class can differ from the proxy interface's own Class object when the two loaders
            // differ.
            cls = Class.forName(method.getDeclaringClass().getName(), true, i_2.class.getClassLoader());
            declaredMethod = cls.getDeclaredMethod(method.getName(), method.getParameterTypes());
            // For a method with no parameters, objArr is null, which Method.invoke accepts.
            return declaredMethod.invoke(this.delegate, objArr);
        } catch (InvocationTargetException e) {
            // Unwraps the reflection wrapper so callers see the exception the delegate itself
            // threw.
            throw e.getTargetException();
        } catch (ReflectiveOperationException e2) {
            // Any lookup or access failure becomes an unchecked exception that names the proxied
            // method.
            throw new RuntimeException("Reflection failed for method " + method, e2);
        }
    }
}
