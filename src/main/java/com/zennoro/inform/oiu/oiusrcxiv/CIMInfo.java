package com.zennoro.inform.oiu.oiusrcxiv;

import java.util.Arrays;

import org.metricshub.wbem.javax.cim.CIMInstance;
import org.metricshub.wbem.javax.cim.CIMProperty;

/**
 * Log-friendly description of a CIM instance: its class name and its properties with their
 * values.
 */
public abstract class CIMInfo {

	public static String toString(CIMInstance instance) {
		if (instance == null) {
			return "null";
		}
		StringBuffer result = new StringBuffer();
		result.append(instance.getClassName() + " [");
		CIMProperty<?>[] properties = instance.getProperties();
		for (int i = 0; i < properties.length; i++) {
			Object value = properties[i].getValue();
			result.append((i > 0 ? ", " : "") + properties[i].getName() + "="
					+ (value instanceof Object[] ? Arrays.toString((Object[]) value) : value));
		}
		result.append("]");
		return result.toString();
	}
}
