/*
 * Builds multi-line text dumps of source array, host, LUN, volume and WWN value objects. The typed
 * toString overloads append fixed fields and call one another for nested items, one item per line,
 * while objToString walks any object by reflection, printing getter results and recursing into
 * list-valued getters. All methods are static and share no state.
 */
package com.zennoro.inform.oiu.oiusrcxiv;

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

public abstract class SrcVOInfo {
	
		public static String toString(SrcArrayVO sArray)
		{
			StringBuffer result =new StringBuffer();
			result.append(sArray.toString());
			result.append("\n");
			for (HostPortVO po:sArray.getHostPorts())
			{
				result.append(po.toString());
				result.append("\n");
			}
			return result.toString();
		}
		
		/**
		 * Writes the host fields as one bracketed line, then one line per port WWN and per
		 * presented LUN through the overloads; both lists must be non-null.
		 */
		public static String toString(SrcHostVO sHost)
		{
			StringBuffer result =new StringBuffer();
			result.append(SrcHostVO.class.getSimpleName());
			result.append(" [ModelType=" +sHost.getArrayHostModeType());
			result.append(", ArrayID="+sHost.getArrayID());
			result.append(", Commen="+sHost.getComment());
			result.append(", FriendlyIdentifierD="+sHost.getFriendlyIdentifier());
			result.append(", Id="+sHost.getId());
			result.append(", Name="+sHost.getName());
			result.append(", NodeName="+sHost.getNodeName());
			result.append(", MigStatus="+sHost.getMigStatus());
			result.append(", OperatingSystem="+EnumToStringConverter.getOperatingSystemString(sHost.getOperatingSystem()));
			result.append(", Type="+sHost.getType());
			result.append("]\n");
			for (WWN64 ww:sHost.getPortWWNs())
			{
				result.append(toString(ww));
			}
			for (SrcLUNVO sL:sHost.getPresentedVolumes())
			{
				result.append(toString(sL));
			}
			
			return result.toString();
		}
		
		public static  String toString(WWN64 wWN)
		{
			StringBuffer result =new StringBuffer();
			result.append(WWN64.class.getSimpleName()+" ["+wWN.toString());
			result.append("]\n");
			return result.toString();
		}
		/**
		 * Lists obj's own public methods (getDeclaredMethods skips inherited ones), calls those
		 * whose names start with get in any letter case, and prints Name=value pairs; obj must not
		 * be null.
		 */
		public static String objToString(Object obj)
		{
			StringBuffer result =new StringBuffer();
			
			
			result.append(obj.getClass().getSimpleName() + " [");
			
			String outputString="";
			String innerOutputString="";
			
			List<String> methodNames = new ArrayList<String>();
			for (Method method:obj.getClass().getDeclaredMethods())
			{
				if(Modifier.isPublic(method.getModifiers()))
				{
					methodNames.add(method.getName());
				}
			}
			// Sorting gives a stable order, since getDeclaredMethods returns methods in no fixed
			// order.
			Collections.sort(methodNames);
			
			for (String methodName:methodNames)
			{
				Method m;
				try {
					m = findMethod(obj.getClass().getDeclaredMethods(), methodName);
					if(m.getName().toUpperCase().startsWith("GET"))
					{
						Object ou;
						try {
							// Invoked with no arguments, so a get method with parameters throws
							// IllegalArgumentException, which is printed below and the method is
							// skipped.
							ou = m.invoke(obj, (Object[])null);
							// Only a declared return type of exactly java.util.List lands here, so
							// a getter typed ArrayList is printed by its toString instead; each
							// list element gets its own recursive dump.
							if (ou!=null && m.getReturnType().equals(java.util.List.class))
							{
								for (Object o:(List<Object>)ou)
								{
									innerOutputString+=objToString(o)+"\n";
								}
								
							}
							else
							{
								// Drops the first three letters: getName returning x yields
								// Name=x, and a null result yields Name=, with nothing between.
								outputString = m.getName().substring("GET".length())+"="+((ou!=null)?(ou+","):",");
								result.append(outputString);
							}
						} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
							e.printStackTrace();
						}

					}
				} catch (SecurityException e) {
					
					e.printStackTrace();
				}
			}
			// If no getter added a comma, last is -1 and a comma is appended below.
			int last= result.lastIndexOf(",");			
			if(innerOutputString.isEmpty())
			{
				if (last < 0)
				{
					result.append(",");
					last = result.length() - 1;
				}
				// replace the trailing comma with the closing bracket
				result.deleteCharAt(last);	
				result.insert(last,"]");	
				// Deleting the just-inserted bracket and inserting it again leaves the text
				// unchanged, so Foo [Id=1,Name=x, ends as Foo [Id=1,Name=x] and an object without
				// getters ends as Foo [].
				result.delete(result.lastIndexOf("]"), result.length());
				result.insert(last,"]");
			}
			else
			{
				// With nested dumps present the trailing comma stays and no closing bracket is
				// added; the dumps follow on new lines.
				result.append("\n"+innerOutputString);
			}
			  	
			return result.toString();
		}

		public static String toString(SrcLUNVO srcLun)
		{
			StringBuffer result =new StringBuffer();
			result.append(SrcLUNVO.class.getSimpleName());
			result.append(" [HostId="+srcLun.getHostId());
			result.append(", HostName="+srcLun.getHostName());
			result.append(", LUN="+srcLun.getLun());
			result.append(", VolumeID="+srcLun.getVolumeID());
			result.append(", VolumeName="+srcLun.getVolumeName());
			result.append("]\n");			
			return result.toString();
		}
		
		
		public static String toString(SrcVolumeVO srcVolume)
		{
			StringBuffer result =new StringBuffer();
			result.append(SrcVolumeVO.class.getSimpleName());
			result.append(" [AllocatedSize="+srcVolume.getAllocatedSizeInGB());
			result.append(", ArrayID="+srcVolume.getArrayID());

			result.append("]\n");			
			return result.toString();
		}
		
		private static Method findMethod(Method[] methods, String name) {
	        for (Method m : methods)
	            if (m.getName().equals(name))
	                return m;
	        return null;
	    }



}
