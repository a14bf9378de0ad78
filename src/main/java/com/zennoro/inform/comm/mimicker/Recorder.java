/*
 * Generates Java source that rebuilds a captured object graph. Each object is replaced by a
 * javassist proxy subclass whose handler writes every set/add call as a source line, and copying
 * the original's properties onto the proxy through its setters fills that record. Proxies get
 * per-class numbered variable names such as aTPDVlun_1, drawn from a shared counter. Arguments
 * that are domain objects, lists, arrays or maps are turned into expressions, and the objects they
 * reference become children of the caller's handler. printMethods then writes one static getter
 * per proxy: the children's code first, so their variables exist, then the object's own lines and
 * TPDUidUtil.setUID calls chosen by type.
 */
package com.zennoro.inform.comm.mimicker;

import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDDevType;
import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.base.TPDUpdateable;
import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.base.op.TPDOpXlatType;
import com.zennoro.inform.data.cage.TPDCageInterfaceCardPort;
import com.zennoro.inform.data.env.TPDBattery;
import com.zennoro.inform.data.env.TPDCageFan;
import com.zennoro.inform.data.env.TPDNodeFan;
import com.zennoro.inform.data.event.internal.TPDEventComponentType;
import com.zennoro.inform.data.ldap.TPDLdapConfig;
import com.zennoro.inform.data.port.TPDFCPortSFP;
import com.zennoro.inform.data.port.TPDNetPort;
import com.zennoro.inform.data.port.TPDPort;
import com.zennoro.inform.data.port.TPDSFPMonitor;
import com.zennoro.inform.data.port.TPDVirtPort;
import com.zennoro.inform.data.provisioning.TPDSetting;
import com.zennoro.inform.data.provisioning.TPDVlun;
import com.zennoro.inform.data.rc.TPDRemoteCopyGroup;
import com.zennoro.inform.data.rc.TPDRemoteCopyGroupVolume;
import com.zennoro.inform.data.stats.TPDStats;
import com.zennoro.inform.data.stats.TPDVolumeStatsRecord;
import com.zennoro.inform.data.task.TPDRecurrenceRange;
import com.zennoro.inform.data.user.TPDArrayUser;
import com.zennoro.inform.data.user.TPDDomainPriv;
import com.zennoro.inform.data.user.TPDUserConnection;
import com.zennoro.inform.data.user.TPDUserRole;

import java.io.PrintStream;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import com.zennoro.inform.comm.tcl.translator.XmlObjectTranslator;
import javassist.util.proxy.MethodHandler;
import javassist.util.proxy.ProxyFactory;
import javassist.util.proxy.ProxyObject;
import org.objenesis.ObjenesisStd;

public class Recorder {

	/**
	 * Per-class count of names handed out, read and raised only in synchronized getVariableIndex;
	 * the key is the original class for proxies and the runtime class, such as HashMap, for maps.
	 */
	static Map<Class,Long> varCounter = new HashMap<>();
	static AtomicLong xlatIds = new AtomicLong();
	public static PrintStream out = System.out;

	public static String ENABLE_RECORDING_PROPERTY = "enableMimickerRecording";
	/**
	 * Boolean.getBoolean reads the system property once, when the class initialises; it is true
	 * only for the text true in any case, and later changes to the property are not seen.
	 */
	public static final boolean MIMICKERRECORDING_ENABLED = Boolean
			.getBoolean(ENABLE_RECORDING_PROPERTY);

	public static boolean isEnabled() {
		return MIMICKERRECORDING_ENABLED;
	}

	/**
	 * Recording handler of one proxy: id fixes its variable name, objectMethodBuilder collects its
	 * source lines, and childProxyObjects lists the proxies those lines refer to, which
	 * printChildren and printChildUids walk.
	 */
	public static class MyMethodHandler implements MethodHandler, Serializable {

		private static final long serialVersionUID = 271593539631898768L;
		public final long id;
		public final StringBuilder objectMethodBuilder;
		private transient List<ProxyObject> childProxyObjects = new ArrayList<ProxyObject>();

		public StringBuilder getObjectMethod()  {
			return objectMethodBuilder;
		}

		public MyMethodHandler(long id, StringBuilder objectMethodBuilder) {
			this.id = id;
			this.objectMethodBuilder = objectMethodBuilder;
		}

		/** A copy (makeCopy) reads back without the recorded children: a recorded builder-built one cannot be read back. */
		private Object readResolve() {
			return new MyMethodHandler(id, objectMethodBuilder);
		}

		@Override
		public Object invoke(Object self, Method thisMethod, Method proceed,
				Object[] args) throws IllegalAccessException,
				IllegalArgumentException, InvocationTargetException {

			// Locking on the class serialises recording across every handler, because a call may
			// append to another proxy's builder (the TPDUserRole case) and create new recorded
			// proxies.
			synchronized(MyMethodHandler.class) {
				StringBuilder methodCall = new StringBuilder();

				StringBuilder varBlock = new StringBuilder();
				// One varList serves all arguments of a call; it gathers the element expressions
				// of a list or array argument before they are joined.
				List<String> varList = new ArrayList<String>();
				String name = thisMethod.getName();
				// Only setters and adders are recorded; setUID and setParentUID are left out
				// because printUids writes UIDs separately, and all other methods just run. For
				// example, setName("x") on the proxy with id 2 of TPDVlun records
				// aTPDVlun_2.setName("x");
				if (
						!name.startsWith("setUID") &&
						!name.startsWith("setParentUID") &&
						((name.startsWith("set") || name.startsWith("add")))) {
					// Built from the handler's fixed id, so the name matches the declaration
					// written in newProxyInstance.
					String varName = generateVariable(self,id);
					methodCall.append(""	+ varName + "." + thisMethod.getName()
							+ "(");
					for (int i = 0; i < args.length; i++) {
						Object o = args[i];
						
						// A null argument fails every instanceof test and reaches the last branch,
						// which appends the text null.
						if (o instanceof String) {
							if (o != null) {
								// Line breaks become one space, double quotes become single
								// quotes, then backslashes are doubled so the literal compiles:
								// a\b"c is written as "a\\b'c".
								methodCall.append("\"" + ((String)o).replaceAll("[\r\n]+", " ").replace("\"", "'").replace("\\","\\\\") + "\"");
							}
						} else if (o instanceof Integer||o instanceof Short||o instanceof Long||o instanceof Double||o instanceof Float) {
							// Long gets an L suffix, Float an F suffix and short gets a cast, so the
							// emitted literal matches the setter's parameter type. Integer and Double
							// print as they are.
							if (o instanceof Long) methodCall.append(((Long)o)).append("L");
							else if (o instanceof Short) methodCall.append("(short)").append(o);
							else if (o instanceof Float) methodCall.append(o).append("F");
							else {
								methodCall.append(o);
							}
						} else if (o instanceof List) {
							List l = (List)o;

							// An empty list is written as a raw new ArrayList() whatever its
							// declared element type.
							if (l.isEmpty()) {
								methodCall.append("new ArrayList()");

							} else {
								for (int j = 0; j < l.size(); j++) {
									Object e = l.get(j);
									if (e instanceof ProxyObject) {
										// A proxy element is referenced by its variable and kept
										// as a child, so its recorded code is printed ahead of
										// this line.
										String pVarName = getVariableFromProxy((ProxyObject)e);
										
										// TPDSetting.setValues gets its values without a cast
										if ((self instanceof TPDSetting) && (thisMethod.getName().contains("setValues"))) {
											varList.add(pVarName);
										} else {
											varList.add("(TPDBaseObject)"+pVarName);
										}
										childProxyObjects.add((ProxyObject)e);
										
										
									} else if (e instanceof TPDDevType) {
										// A TPDDevType element is written as
										// SimpleClassName.CONSTANT.
										Enum ee = (Enum)e;
										varList.add(e.getClass().getSimpleName()+"."+ee.name());
									} else if (e instanceof TPDRecurrenceRange) {
										varList.add("new TPDRecurrenceRange(" +
												((TPDRecurrenceRange)e).getFrom() + "," +
												((TPDRecurrenceRange)e).getTo() + ")");
									} else if (e instanceof String) {
										varList.add("\"" + ((String)e).replaceAll("[\r\n]+", " ").replace("\"", "'").replace("\\","\\\\") + "\"");
									} else if (e instanceof TPDUpdateable||e instanceof TPDBaseObject) {
										// An element that is not yet a proxy is copied into a
										// fresh recorded proxy by emitObject; the TPDXlatType cast
										// is tested first, so an object of both types gets that
										// cast.
										String pVarName = emitObject(e,childProxyObjects);
										if (e instanceof TPDXlatType) {
											varList.add("(TPDXlatType)"+pVarName);
										} else if (e instanceof TPDBaseObject) {
											varList.add("(TPDBaseObject)"+pVarName);
										} else {
											varList.add(pVarName);
										}
									} else if (e instanceof Long) {
										varList.add(e + "L");
									} else {
										try {
											// An element of a type not handled above is added in
											// its string form, inside the Arrays.asList wrapper.
											varList.add(String.valueOf(e));
										} catch (Throwable t) {
											t.printStackTrace();
										}
									}
								}

								// Elements are joined with commas inside new
								// ArrayList(Arrays.asList(...)).
								if (!varList.isEmpty()) {
									methodCall.append("new ArrayList(Arrays.asList(");
									for (int j = 0; j < varList.size(); j++) {
										methodCall.append(varList.get(j));
										if (j < varList.size() - 1) {
											methodCall.append(",");
										}
									}
									methodCall.append("))");
								}
							}

						} else if (o instanceof TPDXlatType[]) {
							// Each element is replaced by a recorded proxy copy; an empty array
							// still writes new TPDXlatType[] {} so the argument is not left blank.
							TPDXlatType[] l = (TPDXlatType[])o;
							for (int j = 0; j < l.length; j++) {
								String pVarName = emitObject(l[j],childProxyObjects);

								varList.add(pVarName);

							}
							if (!varList.isEmpty() || l.length == 0) {
								methodCall.append("new TPDXlatType[] {");
								for (int j = 0; j < varList.size(); j++) {
									methodCall.append(varList.get(j));
									if (j < varList.size() - 1) {
										methodCall.append(",");
									}
								}
								methodCall.append("}");
							}
						
						} else if (o instanceof TPDOpXlatType[]) {
							// Elements are proxied and joined as in the TPDXlatType[] case above.
							TPDOpXlatType[] l = (TPDOpXlatType[])o;
							for (int j = 0; j < l.length; j++) {
								String pVarName = emitObject(l[j],childProxyObjects);
	
								varList.add(pVarName);
	
							}
							if (!varList.isEmpty()) {
								methodCall.append("new TPDOpXlatType[] {");
								for (int j = 0; j < varList.size(); j++) {
									methodCall.append(varList.get(j));
									if (j < varList.size() - 1) {
										methodCall.append(",");
									}
								}
								methodCall.append("}");
							}

						} else if (o instanceof TPDEventComponentType) {
							// Tested before the general Enum branch, so this type is written from
							// its toString text rather than name().
							methodCall.append("TPDEventComponentType."+o);

						} else if (o instanceof ProxyObject) {
							// An argument that is already a proxy is referenced by its variable
							// and kept as a child of this handler.
							String pVarName = getVariableFromProxy((ProxyObject)o);
							methodCall.append(pVarName);

							// For a role, an extra line is appended to the role's own recorded
							// code so the generated code sets its static role from its name.
							if (o instanceof TPDUserRole) {
								MyMethodHandler childHandler = (MyMethodHandler) ((ProxyObject)o).getHandler();
								childHandler.objectMethodBuilder.append("\n" + pVarName + ".setStaticRole(TPDStaticRole.getEnum(" + pVarName + ".getName()" + "));");
							}
							childProxyObjects.add((ProxyObject)o);

						} else if (o instanceof GregorianCalendar) {
							GregorianCalendar cal = (GregorianCalendar)o;
							// Calendar.MONTH is zero-based, as the GregorianCalendar constructor
							// expects, so it passes through unchanged; seconds, milliseconds and
							// the time zone are not carried over.
							methodCall.append("new GregorianCalendar("
									+ cal.get(Calendar.YEAR)
									+ ","
									+ cal.get(Calendar.MONTH)
									+ ","
									+ cal.get(Calendar.DATE)
									+ ","
									+ cal.get(Calendar.HOUR_OF_DAY)
									+ ","
									+ cal.get(Calendar.MINUTE)
									+ ")");

						} else if (o instanceof BigInteger) {
							// Going through the decimal string keeps values of any size.
							methodCall.append("new BigInteger(\"" + o.toString()
									+ "\")");

						} else if(o instanceof Enum){
							try {
								Enum e  = (Enum)o;
								methodCall.append(o.getClass().getSimpleName()+"."+e.name());
							} catch (Throwable t) {
								t.printStackTrace();
							}

						} else if (o instanceof Map) {
							// Proxies in list values become children so their code is printed
							// inline; the map itself is declared in varBlock by emitMapBlock.
							for (Map.Entry<?, ?> e : ((Map<?, ?>)o).entrySet()) {
								if (e.getValue() instanceof List) {
									List l = (List)e.getValue();

									for (Object lo : l) {
										if (lo instanceof ProxyObject) {
											childProxyObjects.add((ProxyObject)lo);
										}
									}
								}
							}

							// isRoot is true here, so map values are referenced through generated
							// getter calls and TPDLpid keys are allowed.
							String mapVarName = emitMapBlock((Map<?, ?>)o, varBlock,true);

							methodCall.append(mapVarName);

						} else if (o instanceof TPDStats) {
							// Tested before the TPDUpdateable/TPDBaseObject branch; both copy the
							// argument into a recorded proxy and reference it.
							String pVarName = emitObject(o,childProxyObjects);

							methodCall.append(pVarName);

						} else if (o instanceof TPDUpdateable||o instanceof TPDBaseObject) {
							String pVarName = emitObject(o,childProxyObjects);

							methodCall.append(pVarName);

						} else {
							// Any other type is written through its string form.
							try {
								methodCall.append(o);
							} catch (Throwable t) {
								t.printStackTrace();
							}
						}
						if (i < args.length - 1) {
							methodCall.append(",");
						}
					}
					methodCall.append(")");

					// varBlock comes first so a map's declaration and puts precede the call that
					// uses the map.
					StringBuffer output = new StringBuffer();
					output.append(varBlock);
					output.append("\n");
					output.append(methodCall);
					output.append(";");
					objectMethodBuilder.append(output);
				}
			}
			// The real method runs only after its line is recorded, so a setter that throws still
			// leaves its line. A failure is swallowed and null is returned, except for getID,
			// where it becomes a RuntimeException with an empty message.
			try {
				Object obj = proceed.invoke(self, args); // execute the
				return obj;														// original method.
			} catch (Throwable t) {
				if (thisMethod.getName().equals("getID")) {
					throw new RuntimeException("");
				}
				return null;
			}
		}
	}

	/**
	 * Copies o into a new recorded proxy, adds that proxy to the given child list and returns its
	 * variable name.
	 */
	private static String emitObject(Object o,List<ProxyObject> childProxyObjects) {
		String pVarName;
		ProxyObject proxyObject = (ProxyObject) record_unsafe(o);
		pVarName = getVariableFromProxy(proxyObject);
		childProxyObjects.add(proxyObject);
		return pVarName;
	}

	/**
	 * A proxy's simple class name is cut at the _$$ marker, so a proxy of TPDVlun with index 4 is
	 * named aTPDVlun_4.
	 */
	private static String generateVariable(Object self, long varIndex) {
		String className = self.getClass().getSimpleName();
		className = stripJavaassistFromClassNameIfPresent(className);

		return "a" + className + "_" + varIndex;
	}
	/**
	 * Draws a fresh index for the runtime class of self; emitMapBlock uses it to name maps, such
	 * as aHashMap_1.
	 */
	private static String generateVariable(Object self) {
		long varIndex = getVariableIndex(self.getClass());
		return generateVariable(self, varIndex);
	}

	/**
	 * Rebuilds the name from the handler's id, so it matches the declaration; the handler must be
	 * a MyMethodHandler.
	 */
	private static String getVariableFromProxy(ProxyObject o) {
		MyMethodHandler mh = (MyMethodHandler) o.getHandler();
		return generateVariable(o, mh.id);
	}

	/**
	 * Expects the name to contain the _$$ marker, unlike stripJavaassistFromClassNameIfPresent,
	 * which returns names without it unchanged.
	 */
	private static String stripJavaassistFromClassName(Object self) {
		String className = self.getClass().getSimpleName();
		String varName = className.substring(0,
				className.indexOf("_$$"));
		return varName;
	}
	public static String stripJavaassistFromClassNameIfPresent(String className) {
		int pos = className.indexOf("_$$");
		if (pos == -1) {
			return className;
		}
		String varName = className.substring(0, pos);
		return varName;
	}
	/**
	 * The first call for a class returns 1 and each later call one more, so names stay distinct
	 * per class as long as varCounter keeps its entries.
	 */
	public synchronized static long getVariableIndex(Class clazz) {
		Long counter = varCounter.get(clazz);

		if (counter == null) {
			counter = new Long(0);
		}
		counter += 1;
		varCounter.put(clazz, counter);
		return counter;
	}

	/**
	 * Appends lines the recording cannot supply: a charge status for batteries, and for fans a
	 * random upper-case UUID, since setUID calls are not recorded.
	 */
	public static void fixup(Object target, String varName, StringBuilder out) {
		if (target instanceof TPDBattery) {
			out.append(""	+ varName
					+ ".setChargeStatus(TPDBatteryChargeState.UNKNOWN.toString());");
		}

		if ((target instanceof TPDCageFan)||(target instanceof TPDNodeFan)) {
			String uid = UUID.randomUUID().toString().toUpperCase();
			out.append("\n" + varName + ".setUID(\"" + uid + "\");");

		}
	}

	public static List<TPDBaseObject> record(List<TPDNetPort> l) {
		List<TPDBaseObject> tpdObjects = new ArrayList<TPDBaseObject>();
		// A null list gives an empty result rather than null.
		if (l==null) return tpdObjects;

		for (TPDBaseObject tpdObject : l) {


			TPDBaseObject newTpdObject = (TPDBaseObject) newProxyInstance(tpdObject.getClass());
			tpdObjects.add(newTpdObject);

			try {
				// copyProperties calls the proxy's setters, and since the handler is already
				// attached each copied property becomes a recorded line; on failure the stack
				// trace is printed and the partly filled proxy is still returned.
				BeanUtilsBeanEx.getInstance().copyProperties(newTpdObject, tpdObject);
			} catch (java.lang.IllegalAccessException e) {
				e.printStackTrace();
			} catch (java.lang.reflect.InvocationTargetException e) {
				e.printStackTrace();
			}
		}

		return tpdObjects;
	}

	@SuppressWarnings("unchecked")
	public static List record_unsafe(List l) {
		List copies = new ArrayList();
		
		if (l==null) { return copies; }

		for (Object o : l) {
			copies.add(record_unsafe(o));
		}

		return copies;
	}
	
	@SuppressWarnings("unchecked")
	public static Object record_unsafe(Object object) {
		if (object==null) return object;
		Object proxy = newProxyInstance(object.getClass());
		try {
			BeanUtilsBeanEx.getInstance().copyProperties(proxy, object);
		} catch (java.lang.IllegalAccessException e) {
			e.printStackTrace();
		} catch (java.lang.reflect.InvocationTargetException e) {
			e.printStackTrace();
		}
		return proxy;
	}
	
	public static <T extends TPDBaseObject> T  record(T  tpdbaseObject) {
		// Works like record_unsafe but keeps the static type T.
		T newTpdObject = (T) newProxyInstance(tpdbaseObject.getClass());

		try {
			BeanUtilsBeanEx.getInstance().copyProperties(newTpdObject, tpdbaseObject);
		} catch (java.lang.IllegalAccessException e) {
			e.printStackTrace();
		} catch (java.lang.reflect.InvocationTargetException e) {
			e.printStackTrace();
		}

		return newTpdObject;
	}

	/**
	 * Uses TPDBaseObject as the cast for every element.
	 */
	public static <T extends TPDBaseObject> void emitList(List<T> l, PrintStream out) {
		emitList(l, "TPDBaseObject",out);
	}

	/**
	 * Prints a list of calls to the generated getters; substring(1) drops the leading a, so
	 * aTPDVlun_4 becomes getTPDVlun_4(), the name printMethod gives that method. A null or empty
	 * list prints new ArrayList() with a line ending; a non-empty list prints none.
	 */
	public static void emitList(List l, String cast, PrintStream out) {
		if (l == null || l.size()==0) { out.println("new ArrayList()"); return; }
		out.print("new ArrayList(Arrays.asList(");

		for (int i = 0; i < l.size(); i++) {
			String varName = getVariableFromProxy((ProxyObject) l.get(i));
			out.print("("+cast+")"+"get" + varName.substring(1) + "()");

			if (i < l.size() - 1)
				out.print(",");
		}
		out.print("))");
	}

	/**
	 * Prints a call to the generated getter of one proxy, as emitList does for each element.
	 */
	public static void emitObject (TPDBaseObject o, PrintStream out) {
		String varName = getVariableFromProxy((ProxyObject) o);
		out.print("get" + varName.substring(1) + "()");
	}



	/**
	 * Writes a HashMap declaration and one put per entry into varBlock and returns the map's
	 * variable name. Keys and values of types not handled below throw IllegalArgumentException.
	 */
	public static String emitMapBlock(Map<?, ?> o, StringBuilder varBlock,boolean isRoot) {
		String varName = generateVariable(o);
		StringBuilder tempBlock = new StringBuilder();
		tempBlock.append("Map "+varName + " = new HashMap();\n");

		for (Map.Entry<?, ?> e : o.entrySet()) {
			tempBlock.append(""+varName+".put(");
			if (e.getKey() instanceof Enum) {
				try {
					Enum theEnum = (Enum)e.getKey();
					tempBlock.append(theEnum.getClass().getSimpleName()+"."+theEnum.name());
				} catch (Throwable t) {
					t.printStackTrace();
				}
			} else if(e.getKey() instanceof Class) {
				try {
					Class key = (Class)e.getKey();
					String className = key.getSimpleName();
					tempBlock.append(className+".class");
				} catch (Throwable t) {
					t.printStackTrace();
				}

			} else if(e.getKey() instanceof String) {
				// String keys are placed in quotes without escaping.
				tempBlock.append("\""+e.getKey().toString()+"\"");
			} else if (e.getKey() instanceof TPDLpid&&isRoot) {
				ProxyObject proxyObject = (ProxyObject) Recorder.record_unsafe(e.getKey());
				String pVarName = getVariableFromProxy(proxyObject);
				tempBlock.append(pVarName);
				varBlock.append(((MyMethodHandler)proxyObject.getHandler()).getObjectMethod());
			} else { 
				throw new IllegalArgumentException("Handling of key type " + e.getKey().getClass() + " not implemented yet");
			}

			tempBlock.append(",");
			if (e.getValue() instanceof List) {
				List l = (List)e.getValue();
				if (l.isEmpty()) {
					tempBlock.append("new ArrayList()");

				} else {
					tempBlock.append("new ArrayList(Arrays.asList(");
					for (int j = 0; j < l.size(); j++) {
						Object lo = l.get(j);
						if (lo instanceof ProxyObject) {
							String pVarName = getVariableFromProxy((ProxyObject) lo );
							// At root a proxy value is reached through its generated getter with a
							// TPDBaseObject cast; otherwise the bare variable name is used.
							if (isRoot)  {
								tempBlock.append("(TPDBaseObject)get" + pVarName.substring(1) + "()");
							} else {
								tempBlock.append(pVarName);
							}
						} else if (lo instanceof BigInteger){
							tempBlock.append("new BigInteger(\""+lo+"\")");
						} else {
							System.out.println(lo);
							// The offending element is printed before the exception is thrown.
							throw new IllegalArgumentException("Handling of value object type " + lo.getClass() + " not implemented yet");
						}
						if (j < l.size() - 1) {
							tempBlock.append(',');
						}
					}
					tempBlock.append("))");
				}
			} else if (e.getValue() instanceof ProxyObject) {
				String pVarName = getVariableFromProxy((ProxyObject) e.getValue() );
				if (isRoot)  {
					tempBlock.append("(TPDBaseObject)get" + pVarName.substring(1) + "()");
				} else {
					tempBlock.append(pVarName);
				}
			}else { 
				throw new IllegalArgumentException("Handling of value type " + e.getValue().getClass() + " not implemented yet");
			}
			tempBlock.append(");\n" );
		}

		// Added after any TPDLpid key code already placed in varBlock.
		varBlock.append("\n"+tempBlock);
		return varName;
	}

	/**
	 * Builds a recording proxy of cls whose builder starts with the declaration line and any fixup
	 * lines. Any failure prints a stack trace, and the result is whatever target holds then: null
	 * if construction failed.
	 */
	public static Object newProxyInstance(Class cls) {

		Object target = null;
		try {
			ProxyFactory pf = new ProxyFactory();
			pf.setSuperclass(cls);
			// makeCopy clones through serialization: the proxy is written with its fields (not as a
			// SerializedProxy, which reads back through a no-argument constructor and loses them),
			// and the squeeze methods, which reading back calls before the handler is restored, are
			// not proxied.
			pf.setUseWriteReplace(false);
			pf.setFilter(m -> !m.getName().startsWith("squeeze") && !m.getName().equals("getInterestingFields"));
			// The index comes from the original class, so all proxies of one class share one
			// sequence.
			long id = getVariableIndex(cls);
			StringBuilder builder = new StringBuilder();
			MethodHandler handler = new MyMethodHandler(id,builder);
			@SuppressWarnings("unchecked")
			Class proxyClass = pf.createClass();

			if (XmlObjectTranslator.isImmutable(cls)) {
				// A builder-built class has no no-argument constructor: its proxy is made without
				// running one (the recording copies its properties in afterwards).
				target = new ObjenesisStd().newInstance(proxyClass);
			} else {
				Constructor<?> ctor = proxyClass.getConstructor();
				target = ctor.newInstance();
			}
			String varName = generateVariable(target,id);

			String className = stripJavaassistFromClassName(target);
			
			// The generated declaration always calls a no-argument constructor, whichever way the
			// proxy itself was made. The handler is attached only after construction, so setters
			// the constructor runs are not recorded, while every later set/add call is.
			builder.append("\n" + className + " " 		+ varName 
					+ " = new " + className + "();");
			((ProxyObject) target).setHandler(handler);
			fixup(target, varName, builder);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return target;
	}

	/**
	 * Prints one generated getter for a single proxy, for each proxy in a list, or for each proxy
	 * value or proxy in a list value of a map; anything else is ignored.
	 */
	@SuppressWarnings("rawtypes")
	public static <T> void printMethods(PrintStream out, T proxyObjects ) {
		if (proxyObjects == null) return;

		if (proxyObjects instanceof ProxyObject) {
			ProxyObject proxyObject = (ProxyObject) proxyObjects;

			printMethod(proxyObject, out);
		} else if (proxyObjects instanceof List) {
			List proxyObjextList = (List) proxyObjects;

			StringBuilder builder = new StringBuilder();
			for (Object object : proxyObjextList) {
				if (object instanceof ProxyObject) {
					ProxyObject proxyObject = (ProxyObject) object;

					printMethod(proxyObject, out);
				}
			}

		} else if (proxyObjects instanceof Map) {
			StringBuilder builder = new StringBuilder();
			Map<?, ?> map = (Map<?, ?>)proxyObjects;
			for (Map.Entry<?, ?> e : map.entrySet()) {
				if (e.getValue() instanceof List) {
					List l = (List)e.getValue();

					for (Object proxyObject : l) {
						if (proxyObject instanceof ProxyObject) {
							printMethod((ProxyObject) proxyObject, out);
						}
					}
				} else if (e.getValue() instanceof ProxyObject) {
					printMethod((ProxyObject) e.getValue(),out);
				}
			}			
		}

	}

	/**
	 * Writes a static method named after the variable without its leading a that builds and
	 * returns the object. Children's code is printed before the object's own lines so the
	 * variables those lines use are declared first.
	 */
	private static void printMethod(ProxyObject proxyObject, PrintStream out) {
		MyMethodHandler handler = (MyMethodHandler) proxyObject.getHandler();
		StringBuilder builder = handler.getObjectMethod();
		String varName = Recorder.getVariableFromProxy(proxyObject);
		String className = proxyObject.getClass().getSimpleName();
		className = stripJavaassistFromClassNameIfPresent(className);
	
		out.print("\n private static " + className + " get"
				+ varName.substring(1) + "() { \n");

		printChildren(proxyObject, out);
		out.print(builder + "\n");
		printExtras(proxyObject, out);
		out.println();
		printUids(proxyObject, out);
		out.println();
		out.print(" return " + varName + "; \n } \n");

	}
	/**
	 * A TPDLdapConfig gets a call to a getParams() method expected in the generated code.
	 */
	private static void printExtras(ProxyObject proxyObject, PrintStream out) {

		String varName = Recorder.getVariableFromProxy(proxyObject);

		if (proxyObject instanceof TPDLdapConfig){
			out.print(varName + ".setParams(getParams());");
		}	

	}

	/**
	 * Post-order walk: a child's own children are printed before the child, so the deepest objects
	 * are declared first.
	 */
	private static void printChildren(ProxyObject proxyObject, PrintStream out) {

		MyMethodHandler handler = (MyMethodHandler) proxyObject.getHandler();

		for (ProxyObject childProxyObject : handler.childProxyObjects) {
			printChildren(childProxyObject, out);

			MyMethodHandler childHandler = (MyMethodHandler) childProxyObject
					.getHandler();



			out.print("\n" + childHandler.getObjectMethod());
		}	

	}

	/**
	 * Writes a TPDUidUtil.setUID call whose arguments depend on the proxy type, then the calls for
	 * its child tree. Array-list, TPDXlatType and TPDOpXlatType proxies get none.
	 */
	private static void printUids(ProxyObject proxyObject, PrintStream out) {

		if (proxyObject instanceof ArrayList || proxyObject instanceof TPDXlatType  || proxyObject instanceof TPDOpXlatType)  return;
		StringBuilder printUidBlock = new StringBuilder("TPDUidUtil.setUID(");

		String varName = Recorder.getVariableFromProxy(proxyObject);
		String arrayUid = null;
		// The first matching type wins, so an object that fits several cases takes the earliest
		// one.
		if (proxyObject instanceof TPDVlun) {
			printUidBlock.append(varName+".getArrayUID(),");
			printUidBlock.append(varName+",");
			printUidBlock.append("MimickerVolumeFactory.getVolumeUID("+varName+".getVolumeName()),");
			printUidBlock.append("MimickerHostFactory.getHostUID("+varName+".getHostName())");
		} else if (proxyObject instanceof TPDVolumeStatsRecord) {
			printUidBlock.append(varName+".getArrayUID(),");
			printUidBlock.append(varName+",");
			printUidBlock.append("MimickerVolumeFactory.getVolumeUID("+varName+".getVolumeName())");
		} else if (proxyObject instanceof TPDStorageArray) {
			printUidBlock.append(varName);
		} else if (proxyObject instanceof TPDLdapConfig) {
			// arrayUid is written as a bare identifier that must exist where the generated code
			// runs.
			printUidBlock.append("arrayUid,");
			printUidBlock.append(varName);
		} else if (proxyObject instanceof TPDPort) {
			printUidBlock.append("MimickerNodeFactory.getNodeUID("+varName+".getLpid().getNode()),");
			printUidBlock.append(varName);
		}else { 
			printUidBlock.append(varName+".getArrayUID(),");
			printUidBlock.append(varName);
		}
		printUidBlock.append(");");

		out.println(printUidBlock);

		// The walk starts with no parent UID expression.
		printChildUids(proxyObject, varName, out, null);

	}

	/**
	 * parentUid is changed inside the loop, so a value set for one child carries to later siblings
	 * and into the recursion for this and later children.
	 */
	private static void printChildUids(ProxyObject proxyObject, String parentVarName, PrintStream out, String parentUid) {
		
		MyMethodHandler handler = (MyMethodHandler) proxyObject.getHandler();

		for (ProxyObject childProxyObject : handler.childProxyObjects) {		
			
			StringBuilder printUidBlock = new StringBuilder("TPDUidUtil.setUID(");
			String varName = Recorder.getVariableFromProxy(childProxyObject);
			
			// Children that are not TPDBaseObject are skipped together with their subtree.
			if(childProxyObject instanceof TPDBaseObject) {
				// An SFP under a port is set from the parent through setUIDs, and the port's
				// getLpid() becomes the parent UID for what follows.
				if (proxyObject instanceof TPDPort && childProxyObject instanceof TPDFCPortSFP) {
					printUidBlock = new StringBuilder("TPDUidUtil.setUIDs(");
					printUidBlock.append(parentVarName+",");
					printUidBlock.append(varName);
					parentUid = parentVarName+".getLpid()";
				} else if (childProxyObject instanceof TPDSFPMonitor) {
					printUidBlock.append(parentVarName+".getUID(),");
					printUidBlock.append(parentUid+",");
					printUidBlock.append(varName);
				} else if (childProxyObject instanceof TPDVirtPort) {
					// Virtual ports get no UID call, and their children are not visited.
					continue;
				} else if (childProxyObject instanceof TPDUserRole||childProxyObject instanceof TPDRemoteCopyGroupVolume) {
					// Under a user connection the parent UID is that connection's array UID.
					if (proxyObject instanceof TPDUserConnection) parentUid = parentVarName + ".getArrayUID()";
					printUidBlock.append(parentUid+",");
					printUidBlock.append(varName);	
				} else {
					printUidBlock.append(parentVarName+".getUID(),");
					printUidBlock.append(varName);
					// These pairs change the parent UID used from here on: node port for an SFP in
					// a cage card port, array UID for domain privileges, the group's own UID under
					// a remote copy group.
					if (proxyObject instanceof TPDCageInterfaceCardPort && childProxyObject instanceof TPDFCPortSFP){
						parentUid = parentVarName +".getNodePort()";
					}
					if ((proxyObject instanceof TPDUserConnection || proxyObject instanceof TPDArrayUser) && childProxyObject instanceof TPDDomainPriv) {
						parentUid = parentVarName + ".getArrayUID()";
					}
					if (proxyObject instanceof TPDRemoteCopyGroup) {
						parentUid = parentVarName +".getUID()";
					}
				}
				printUidBlock.append(");");
	
				out.println(printUidBlock);
	
				printChildUids(childProxyObject, varName, out, parentUid);
			}
		}
	}

}
