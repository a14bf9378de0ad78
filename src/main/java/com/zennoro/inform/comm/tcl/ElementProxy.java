/*
 * Wraps a dom4j Element in a dynamic proxy that forwards every call to the real element and then
 * post-processes the result. String results go through DeDuper.intern, and Element results are
 * wrapped again, so any node reached from a wrapped element is also proxied.
 */
package com.zennoro.inform.comm.tcl;

import com.zennoro.inform.data.util.DeDuper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.dom4j.Element;

/**
 * Invocation handler for dom4j Element that de-dups returned string data and wraps returned child elements.
 */
public class ElementProxy implements InvocationHandler {
    /**
     * The only interface the proxy implements, so a wrapped value can be used as an Element and
     * nothing else.
     */
    private static Class[] ifs = { Element.class };
    private Element element;

    public ElementProxy(Element e) {
        element = e;
    }

    public static Element wrap(Element e) {
        ElementProxy ep = new ElementProxy(e);
        // Calls to the returned proxy, including equals, hashCode and toString, are routed to
        // invoke on this handler.
        Object fakeElement = Proxy.newProxyInstance(ElementProxy.class.getClassLoader(), ifs, ep);
        return (Element) fakeElement;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // invoke method on contained element
        Object result;
        try {
            result = method.invoke(element, args);
        } catch (InvocationTargetException ite) {
            // Rethrows the exception the element itself threw, so callers see the same exception
            // as with an unwrapped element rather than the reflection wrapper.
            throw ite.getCause();
        }
        // and de-dup strings
        if (result instanceof String) {
            result = (Object) DeDuper.intern((String) result, "De-duped by ElementProxy");
        }
        else if (result instanceof Element) {
            // Re-wraps child elements so that further navigation keeps going through this handler.
            result = (Object) wrap((Element) result);
        }
        return result;
    }

}
