/*
 * Finds a public no-argument method on a class by name through reflection and keeps each found
 * Method in a static Guava cache keyed by class and name, so a repeat lookup skips the scan.
 */
package com.zennoro.inform.datastore.immutable;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.lang.reflect.Method;
import java.util.Objects;
import java.util.concurrent.ExecutionException;

public class ClassMethodCache {


	private static LoadingCache<ClassMethod, Method> methodCache = CacheBuilder.newBuilder().build(new CacheLoader<ClassMethod, Method>() {
		@Override
		public Method load(ClassMethod classMethod) throws Exception {
			// getMethods includes inherited public methods; the first one with the name and no
			// parameters wins, so overloads that take arguments are skipped.
			for (Method method : classMethod.cls.getMethods()) {
				if (method.getName().equals(classMethod.methodName) && method.getParameterCount() == 0) {

					return method;
				}
			}

			// Guava keeps no entry for a failed load, so a later lookup of the same missing name
			// scans the class again.
			throw new UnsupportedOperationException("Could not find method named " + classMethod.methodName + " on " + classMethod.cls.getName());
		}
	});

	public static Method findMethod(Class cls, String method) {
		ClassMethod cm = new ClassMethod(cls, method);

		try {
			return methodCache.get(cm);
		} catch (ExecutionException e) {
			throw new RuntimeException(e);
		}
	}


	private static class ClassMethod {
		final Class cls;
		final String methodName;

		public ClassMethod(Class cls, String methodName) {
			this.cls = cls;
			this.methodName = methodName;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;
			ClassMethod that = (ClassMethod) o;
			return Objects.equals(cls, that.cls) && Objects.equals(methodName, that.methodName);
		}

		@Override
		public int hashCode() {

			return Objects.hash(cls, methodName);
		}
	}
}
