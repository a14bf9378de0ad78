package com.zennoro.inform.comm.tcl.processor.xml;

import com.google.common.base.Throwables;

import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.lang3.tuple.Pair;

public final class TPDClassMethodTracker {

    /**
     * Never read. The instance comes from SingletonHolder.
     */
    private static TPDClassMethodTracker instance = null;

	/**
	 * This maps a class name to its loaded class.
	 */
	private static final ConcurrentMap<String, Class> name2class = new ConcurrentHashMap<>();

	/**
	 * This maps a Method definition to a learnt class.
	 */
	private static final ConcurrentMap<Method, Class> method2paramClass = new ConcurrentHashMap<>();

	/**
	 * Simple cache for resolving Methods to find. The Pair is formed a a class
	 * and a method name that is ofter used with Java Reflection.
	 */
	static final ConcurrentHashMap<Pair<Class, String>, Method> findMethodCache = new ConcurrentHashMap<>();

	/**
	 * Private so the SingletonHolder instance is the only one. All caches are static and are
	 * shared by every caller.
	 */
	private TPDClassMethodTracker() {}

	/**
	 * Use the IoDH to make the reference to the Instance.
	 */
	private static class SingletonHolder {
		private static final TPDClassMethodTracker INSTANCE = new TPDClassMethodTracker();
	}

	/**
	 *
	 * @return The singleton instance for this class.
	 */
	public static TPDClassMethodTracker getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * Maps this String classname to the given Class, caching the result.
	 *
	 * @param  className
	 * @return The Class with this className
	 * @throws ClassNotFoundException
	 */
	public Class findClass(String className) throws ClassNotFoundException {

		// A ClassNotFoundException is rethrown unchecked from inside computeIfAbsent and unwrapped
		// below, so nothing is cached for that name and a later call tries again.
		try {
			return name2class.computeIfAbsent(className, cn -> {
				try {
					return Class.forName(cn);
				} catch (ClassNotFoundException e) {
					Throwables.propagate(e);
				}
				return null;
			});
		} catch (RuntimeException e) {
			if (e.getCause() instanceof ClassNotFoundException) {
				throw (ClassNotFoundException) e.getCause();
			}
			throw e;
		}

	}

	/**
	 * Finds the first public method with the given name on the class,
	 * caching the result per class and method name.
	 */
	@SuppressWarnings("unchecked")
	public Method findMethod(Class cls, String methodName) {

		// The cache key is the class and the method name only, so with overloads the first match
		// from getMethods() is used for all later calls.
		Pair key = Pair.of(cls,methodName);

		// When nothing matches, the function returns null, which ConcurrentHashMap does not store.
		// Lookups that find nothing are therefore repeated every time.
		return findMethodCache.computeIfAbsent(key, k -> {
			for (Method method : cls.getMethods()) {
				if (method.getName().equals(methodName)) {
					return method;

				}
			}
			return null;
		});

	}

	/**
	 * Find the Method single parameter class.
	 *
	 * @param m the member method
	 * @return The single parameter class belonging to the member method
	 * @throws IllegalStateException if the method does not take exactly one parameter
	 */
	public Class findMethodParamClass(Method m) {

		// The parameter class is computed once per Method. A method whose parameter count is not
		// one throws on each call and is never cached.
		return method2paramClass.computeIfAbsent(m, method -> {

			Class[] params = method.getParameterTypes();

			if (params != null && params.length == 1) {
				return params[0];
			}
			throw new IllegalStateException("Could not deduce parameter type for  " + m.getName() + " on " + m.getDeclaringClass());

		});
	}
}
