/*
 * Builds multi-line text dumps of source array, host, LUN, volume and WWN value objects: the
 * simple class name, then bracketed fields, then a newline. The host overload calls the WWN and
 * LUN overloads, adding one line per port WWN and one per presented volume after its own line.
 * objToString instead walks an object's public getters by reflection, recursing into List results,
 * and uses findMethod to look each sorted name back up. All methods are static and keep no state,
 * and each throws NullPointerException on a null argument.
 */
package com.zennoro.inform.oiu.oiusrcxp;

import com.zennoro.inform.oiu.objects.HostPortVO;
import com.zennoro.inform.oiu.objects.SrcArrayVO;
import com.zennoro.inform.oiu.objects.SrcHostVO;
import com.zennoro.inform.oiu.objects.SrcLUNVO;
import com.zennoro.inform.oiu.objects.SrcVolumeVO;
import com.zennoro.inform.oiu.utils.EnumToStringConverter;
import com.zennoro.inform.oiu.utils.WWN64;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 
 * The source array common functions.
 * 
 */
public abstract class SrcVOInfo {
	
	/**
	 * Prints useful information about the source array object.
	 * 
	 * @param sArray
	 * @return
	 */
	public static String toString(SrcArrayVO sArray) {
		StringBuffer result = new StringBuffer();
		
		result.append(sArray.toString());
		result.append("\n");

		// Each host port goes on its own line after the array's own toString text, so an array
		// with no ports yields just that one line.
		for(HostPortVO po: sArray.getHostPorts()) {
			result.append(po.toString());
			result.append("\n");
		}
		
		return result.toString();
	}

	/**
	 * Prints useful information about the source host object.
	 * 
	 * @param sHost
	 * @return
	 */
	public static String toString(SrcHostVO sHost) {
		StringBuffer result = new StringBuffer();

		result.append(SrcHostVO.class.getSimpleName());
		result.append(" [ModelType=" + sHost.getArrayHostModeType());
	    result.append(", ArrayID=" + sHost.getArrayID());
	    result.append(", Commen=" + sHost.getComment());
	    result.append(", FriendlyIdentifierD=" + sHost.getFriendlyIdentifier());
	    result.append(", Id=" + sHost.getId());
	    result.append(", Name=" + sHost.getName());
	    result.append(", NodeName=" + sHost.getNodeName());
	    result.append(", MigStatus=" + sHost.getMigStatus());
	    result.append(", OperatingSystem=" + EnumToStringConverter.getOperatingSystemString(sHost.getOperatingSystem()));
	    result.append(", Type=" + sHost.getType());
		result.append("]\n");

		// Port WWNs come before presented LUNs, and each nested overload ends its text with a
		// newline, giving one line per item.
		for (WWN64 ww: sHost.getPortWWNs()) {
			result.append(SrcVOInfo.toString(ww));
		}
		
		for(SrcLUNVO sL: sHost.getPresentedVolumes()) {
			result.append(SrcVOInfo.toString(sL));
		}

		return result.toString();
	}
		
	/**
	 * Prints useful information about a WWN.
	 * 
	 * @param wwn
	 * @return
	 */
	public static String toString(WWN64 wwn) {
		StringBuffer result = new StringBuffer();

		result.append(WWN64.class.getSimpleName() + " [" + wwn.toString());
		result.append("]\n");
		
		return result.toString();
	}

	/**
	 * Prints the values of all public getters of an object, using reflection.
	 * 
	 * @param obj
	 * @return
	 */
	public static String objToString(Object obj) {
		StringBuffer result = new StringBuffer();
		
		result.append(obj.getClass().getSimpleName() + " [");
		String outputString = "", innerOutputString = "";
		
		List<String> methodNames = new ArrayList<String>();
		
		// Only methods declared by the object's own class are seen, so inherited getters are left
		// out.
		for(Method method: obj.getClass().getDeclaredMethods()) {
			if(Modifier.isPublic(method.getModifiers())) {
				methodNames.add(method.getName());
			}
		}
		
		// Sorting gives alphabetical field order, whatever order getDeclaredMethods returns them
		// in.
		Collections.sort(methodNames);
		
		for (String methodName: methodNames) {
			try {
				// With overloads sharing a name, the name appears twice in the list and both
				// passes use the first match found.
				Method method = findMethod(obj.getClass().getDeclaredMethods(), methodName);
				
				// The prefix check ignores case. A method with parameters also passes here, but
				// then fails in invoke with IllegalArgumentException, which is printed and
				// skipped.
				if(method.getName().toUpperCase().startsWith("GET")) {
					try {
						Object ou = method.invoke(obj, (Object[])null);
						
						// Only a declared return type of exactly List is expanded, each element
						// rendered recursively on its own line in innerOutputString. ArrayList and
						// other types print through their toString.
						if(ou != null && method.getReturnType().equals(List.class)) {
							List<?> innerList = (List<?>) ou;
							
							for (Object innerObject: innerList) {
								innerOutputString += objToString(innerObject) + "\n";
							}
							
						} else {
							// Strips the three-letter prefix: getName returning "a" adds
							// "Name=a,", and a null return adds "Name=,".
							outputString = method.getName().substring("GET".length())+ "=" + (ou != null ? ou + "," : ",");
							result.append(outputString);
						}
					} catch (IllegalAccessException | IllegalArgumentException
							| InvocationTargetException e) {
						e.printStackTrace();
					}
				}
				
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
		
		// The last comma ends the last scalar field; with no fields, indexOf is -1 and "]" is
		// simply appended.
		int indexOf = result.lastIndexOf(",");
		
		if(innerOutputString.isEmpty() && indexOf < 0) {
			result.append("]");
		} else if(innerOutputString.isEmpty()) {
			// These four steps turn the trailing comma into "]", so "X [A=1,B=2," becomes "X
			// [A=1,B=2]". The delete removes the "]" just inserted, and the last insert puts it
			// back.
			result.deleteCharAt(indexOf);
			result.insert(indexOf, "]");
			result.delete(result.lastIndexOf("]"), result.length());
			result.insert(indexOf, "]");
		} else {
			// When a List getter produced nested output, the scalar part keeps its trailing comma
			// and gets no bracket, and the nested dumps follow on new lines.
			result.append("\n" + innerOutputString);
		}

		return result.toString();
	}
	
	/**
	 * Prints useful information about the source LUN object.
	 * 
	 * @param srcLun
	 * @return
	 */
	public static String toString(SrcLUNVO srcLun) {
		StringBuffer result = new StringBuffer();

		result.append(SrcLUNVO.class.getSimpleName());
		result.append(" [HostId=" + srcLun.getHostId());
		result.append(", HostName=" + srcLun.getHostName());
		result.append(", LUN=" + srcLun.getLun());
		result.append(", VolumeID=" + srcLun.getVolumeID());
		result.append(", VolumeName=" + srcLun.getVolumeName());
		result.append("]\n");
		
		return result.toString();
	}

	/**
	 * Prints useful information about the source volume object.
	 * 
	 * @param srcVolume
	 * @return
	 */
	public static String toString(SrcVolumeVO srcVolume) {
		StringBuffer result = new StringBuffer();

		result.append(SrcVolumeVO.class.getSimpleName());
		result.append(" [AllocatedSize=" + srcVolume.getAllocatedSizeInGB());
		result.append(", ArrayID=" + srcVolume.getArrayID());
		result.append("]\n");
		
		return result.toString();
	}
	
	/**
	 * Linear search by exact name that returns the first match, or null when nothing matches.
	 */
	private static Method findMethod(Method[] methods, String name) {
		for(Method m: methods) {
			if(m.getName().equals(name)) {
				return m;
			}
		}
		
		return null;
	}

}
