/*
 * Static helpers for source-array value objects: text renderings for logging, conversion of hex
 * strings to hyphenated WWN objects, conversion of size strings to megabytes, and
 * order-insensitive comparison of WWN lists. The typed toString overloads chain into each other,
 * so a host rendering appends one line per port WWN and one per presented LUN. objToString instead
 * finds getters by reflection and recurses into List values. Apart from the shared logger, the
 * methods keep no state.
 */
package com.zennoro.inform.oiu.oiusrcmsa;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.oiu.objects.HostPortVO;
import com.zennoro.inform.oiu.objects.SrcArrayVO;
import com.zennoro.inform.oiu.objects.SrcHostVO;
import com.zennoro.inform.oiu.objects.SrcLUNVO;
import com.zennoro.inform.oiu.objects.SrcVolumeVO;
import com.zennoro.inform.oiu.utils.EnumToStringConverter;
import com.zennoro.inform.oiu.utils.OIUException;
import com.zennoro.inform.oiu.utils.WWN128;
import com.zennoro.inform.oiu.utils.WWN64;
import com.zennoro.inform.util.TPDI18N;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class SrcVOInfo {

	/**
	 * Protected and static, so this one logger is shared with any subclass.
	 */
	protected static Logger logger = Logger.getLogger(SrcVOInfo.class);

	/**
	 * Output is the array's own toString followed by one line per host port, each line ending in a
	 * newline.
	 */
	public static String toString(SrcArrayVO sArray) {
		StringBuffer result = new StringBuffer();
		result.append(sArray.toString());
		result.append("\n");

		for (HostPortVO hostPort : sArray.getHostPorts()) {
			result.append(hostPort.toString());
			result.append("\n");
		}
		return result.toString();
	}

	/**
	 * Builds a one-line bracketed header from the host's getters, then appends each port WWN and
	 * each presented LUN through the matching overloads, so every entry sits on its own line.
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
		result.append(
				", OperatingSystem=" + EnumToStringConverter.getOperatingSystemString(sHost.getOperatingSystem()));
		result.append(", Type=" + sHost.getType());
		result.append("]\n");

		for (WWN64 portWwn : sHost.getPortWWNs()) {
			result.append(toString(portWwn));
		}
		for (SrcLUNVO lun : sHost.getPresentedVolumes()) {
			result.append(toString(lun));
		}
		return result.toString();
	}

	public static String toString(WWN64 wwn) {
		StringBuffer result = new StringBuffer();
		result.append(WWN64.class.getSimpleName() + " [" + wwn.toString());
		result.append("]\n");
		return result.toString();
	}

	/**
	 * Each public declared method whose name starts with get, in any case, is called with no
	 * arguments in sorted name order and written as Name=value with its first three letters
	 * dropped. A List return is instead rendered element by element, recursively, after the
	 * header.
	 */
	public static String objToString(Object obj) {
		StringBuffer result = new StringBuffer();
		result.append(obj.getClass().getSimpleName() + " [");
		String outputString = "";
		String innerOutputString = "";
		List<String> methodNames = new ArrayList<>();
		// Only declared methods are scanned, so getters inherited from a superclass are not
		// listed.
		for (Method method : obj.getClass().getDeclaredMethods()) {
			if (Modifier.isPublic(method.getModifiers())) {
				methodNames.add(method.getName());
			}
		}
		Collections.sort(methodNames);
		for (String methodName : methodNames) {
			try {
				Method method = findMethod(obj.getClass().getDeclaredMethods(), methodName);
				if (method.getName().toUpperCase().startsWith("GET")) {
					try {
						// A getter that needs arguments fails here with IllegalArgumentException,
						// which is printed and skipped.
						Object value = method.invoke(obj, (Object[]) null);
						// Only a declared return type of exactly List is expanded; a getter
						// returning ArrayList or another subtype is printed through its toString.
						if (value != null && method.getReturnType().equals(List.class)) {
							for (Object innerObject : (List<Object>) value) {
								innerOutputString += objToString(innerObject) + "\n";
							}
						} else {
							outputString = method.getName().substring("GET".length()) + "="
									+ (value != null ? value + "," : ",");
							result.append(outputString);
						}
					} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
						e.printStackTrace();
					}
				}
			} catch (SecurityException e1) {
				e1.printStackTrace();
			}
		}
		// Every field entry ends with a comma, so the last comma marks the end of the flat part.
		// With no nested lists, the steps below net out to swapping that comma for a closing
		// bracket: "X [A=1,B=2," becomes "X [A=1,B=2]". With nested lists the comma stays and the
		// nested lines follow.
		int indexOf = result.lastIndexOf(",");
		if (innerOutputString.isEmpty()) {
			result.deleteCharAt(indexOf);
			result.insert(indexOf, "]");
			result.delete(result.lastIndexOf("]"), result.length());
			result.insert(indexOf, "]");
		} else {
			result.append("\n" + innerOutputString);
		}
		return result.toString();
	}

	/**
	 * A single bracketed line of the LUN mapping fields, ending in a newline, as appended by the
	 * host rendering.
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
	 * Only the allocated size and the array ID are included.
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
	 * Returns the first method with the given name, or null. With overloads, which one comes first
	 * depends on the order from getDeclaredMethods.
	 */
	private static Method findMethod(Method[] methods, String name) {
		for (Method m : methods) {
			if (m.getName().equals(name)) {
				return m;
			}
		}
		return null;
	}

	/**
	 * Splits a 16-character string into four groups of four joined by hyphens, so AAAABBBBCCCCDDDD
	 * becomes AAAA-BBBB-CCCC-DDDD. Any other length yields null rather than an exception, so
	 * callers must handle a null result.
	 */
	public static WWN64 convStrToWWN64(String wwn) throws OIUException {
		if (wwn.length() == 16) {

			return new WWN64(
					wwn.substring(0, 4) + "-" + wwn.substring(4, 8) + "-" + wwn.substring(8, 12) + "-" + wwn.substring(12, 16));

		}
		return null;
	}

	/**
	 * Uses the same grouping as the 64-bit form but makes eight groups of four. Unlike that
	 * method, a length other than 32 is logged and raised as OIUException.
	 */
	public static WWN128 convStrToWWN128(String wwn) throws OIUException {
		if (wwn.length() == 32) {

			return new WWN128(
					wwn.substring(0, 4) + "-" + wwn.substring(4, 8) + "-" + wwn.substring(8, 12) + "-" + wwn.substring(12, 16) + "-" + wwn.substring(16, 20) + "-" + wwn.substring(20, 24) + "-" + wwn.substring(24, 28) + "-" + wwn.substring(28, 32));
		} else {
			logger.error("Invalid String for WWN128.");
			throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRAPP0001"));
		}

	}

	/**
	 * The trailing letters are taken as the unit and the rest is parsed as the number, so
	 * "1.5GB" yields 1500.0 MB. Decimal units scale by 1000. A non-numeric prefix makes
	 * Float.parseFloat throw NumberFormatException.
	 */
	public static float convSizeStrToMB(String sizeStr) throws OIUException {
		logger.info("Got Size Str: " + sizeStr);
		// Scanning backwards over letters splits "250MB" at index 3. Digits, dots and spaces stay
		// in the number part, and a space before the unit is tolerated because parseFloat trims
		// whitespace.
		int unitStart = sizeStr.length();
		while (unitStart > 0 && Character.isLetter(sizeStr.charAt(unitStart - 1))) {
			unitStart--;
		}
		float actualSize = Float.parseFloat(sizeStr.substring(0, unitStart));
		String unit = sizeStr.substring(unitStart);
		// Unit matching is case-sensitive, so "gb", or a bare number with no unit, reaches the
		// default branch and throws OIUException.
		switch (unit) {
		case "B":
			return actualSize / 1000 / 1000;
		case "KB":
			return (actualSize / 1000);
		case "MB":
			return (actualSize);
		case "GB":
			return (actualSize * 1000);
		case "TB":
			return (actualSize * 1000 * 1000);
		case "KiB":
			return actualSize / 1024 / 1024;
		// The MiB, GiB and TiB factors approximate 1024 to the power n divided by one million, so
		// "2GiB" gives 2 × 1073.74 = 2147.48 MB.
		case "MiB":
			return new Float(actualSize * 1.04858);
		case "GiB":
			return new Float(actualSize * 1073.74);
		case "TiB":
			return new Float(actualSize * 1.09951 * 1000 * 1000);
		default:
			logger.error("Invalid unit for conversion:" + unit);
			throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRAPP0001"));
		}

	}

	/**
	 * Returns true only when both lists are non-null, equal in size, and every new WWN matches
	 * some previous WWN by hyphen-free text, ignoring case; order does not matter. Two empty lists
	 * compare equal. Duplicates are not counted, so previous [A, B] and new [A, A] also compare
	 * equal.
	 */
	public static boolean compareLists(List<WWN64> prevList, List<WWN64> newHostVOList) {
		boolean isHostPortsSame = false;
		if (prevList != null && newHostVOList != null && prevList.size() == newHostVOList.size()) {
			isHostPortsSame = true;
			for (WWN64 newHostVO : newHostVOList) {
				boolean found = false;
				for (WWN64 prevData : prevList) {
					if (prevData.toNonHyphenString().equalsIgnoreCase(newHostVO.toNonHyphenString())) {
						found = true;
						break;
					}
				}
				if (!found) {
					isHostPortsSame = false;
					break;
				}
			}
		}
		return isHostPortsSame;
	}
}
