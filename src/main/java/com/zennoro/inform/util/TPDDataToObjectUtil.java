/*
 * Builds objects from class names by reflection and finds public methods by name. Each checked
 * reflection failure is logged and turned into a null return, so callers must check the result for
 * null.
 */
package com.zennoro.inform.util;

import com.hp.tpd.share.logger.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class TPDDataToObjectUtil {

	
	static Logger m_logger = Logger.getLogger(TPDDataToObjectUtil.class.getName());

	/**
	 * Find a method by name in the supplied Class. Only the first
	 * method found that matches the supplied name is returned.
	 * Overloading is not supported.
	 * @param cls
	 * @param methodName
	 * @return the method that matches; null otherwise
	 */
	public static Method findMethod(Class cls, String methodName) {
		// A null cls makes getMethods throw, which is caught and logged. The order of the returned
		// array is not specified, so with overloads the method picked is not fixed.
		try {
			Method[] methods = cls.getMethods();
			
			for (int i = 0; i < methods.length; i++) {
				if (methods[i].getName().equals(methodName)) {
					return methods[i];
				}
			}
		}catch (NullPointerException ne) {
			m_logger.error("INTERNAL ERROR: Paramater 'cls' is NULL",ne);
		}
		
		return null;
	}
	
	public static Object createObject(String classname) {
		try {
			// Needs an accessible no-argument constructor. Exceptions thrown by that constructor
			// are not wrapped by Class.newInstance, so they reach the caller instead of giving
			// null.
			return Class.forName(classname).newInstance(); 
		} catch (InstantiationException ine) {
			m_logger.error("INTERNAL ERROR: Could not create an object from class name: "+ classname, ine);
		} catch (IllegalAccessException ie) {
			m_logger.error("INTERNAL ERROR: Could not create an object from class name: "+ classname, ie);
		} catch (ClassNotFoundException ce) {
			m_logger.error("INTERNAL ERROR: Could not create an object from class name: "+ classname, ce);
		}
		return null;
	}
	
	public static Object createObject(String classname, Object param) {
		try {
			
			// A null param cannot supply a class for the lookup, so after logging it falls back to
			// the no-argument constructor.
			if (param == null) {
				m_logger.error("Parameter is required.");
				return createObject(classname);
			}
			
			Class cls = Class.forName(classname);
			
			Constructor<?> c = null;
			// The match is on the exact runtime class of param. For example, passing an ArrayList
			// does not find a constructor declared with List, so the result is
			// NoSuchMethodException and null.
			c = cls.getConstructor(param.getClass());
			return c.newInstance(param);
		} catch (InvocationTargetException te) {
			m_logger.error("INTERNAL ERROR: Could not create an object from class name: "+ classname, te);
		} catch (InstantiationException ine) {
			m_logger.error("INTERNAL ERROR: Could not create an object from class name: "+ classname, ine);
		} catch (IllegalAccessException ie) {
			m_logger.error("INTERNAL ERROR: Could not create an object from class name: "+ classname, ie);
		} catch (ClassNotFoundException ce) {
			m_logger.error("INTERNAL ERROR: Could not create an object from class name: "+ classname, ce);
		} catch (NoSuchMethodException me) {
			m_logger.error("INTERNAL ERROR: Could not create an object from constructor of class: "+ classname, me);
		} 
		return null;
	}
	
	public static Object createObject(String classname, boolean param1, boolean param2, boolean param3, boolean param4) {
		try {
				Class cls = Class.forName(classname);
				
				Constructor<?> c = null;
				// The four primitives are boxed to match the Boolean parameters, and the first
				// String argument is fixed here, not taken from the caller.
				c = cls.getConstructor(String.class, Boolean.class, Boolean.class, Boolean.class, Boolean.class);
				return c.newInstance("", param1, param2, param3, param4);
		} catch (InvocationTargetException te) {
			m_logger.error("INTERNAL ERROR: Could not create an object from class name: "+ classname, te);
		} catch (InstantiationException ine) {
			m_logger.error("INTERNAL ERROR: Could not create an object from class name: "+ classname, ine);
		} catch (IllegalAccessException ie) {
			m_logger.error("INTERNAL ERROR: Could not create an object from class name: "+ classname, ie);
		} catch (ClassNotFoundException ce) {
			m_logger.error("INTERNAL ERROR: Could not create an object from class name: "+ classname, ce);
		} catch (NoSuchMethodException me) {
			m_logger.error("INTERNAL ERROR: Could not create an object from constructor of class: "+ classname, me);
		} 
		return null;
	}
}
