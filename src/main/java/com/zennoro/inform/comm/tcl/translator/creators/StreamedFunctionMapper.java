/*
 * Turns tokens read one at a time from a CharSequenceStream into values and stores them on a
 * target object. Each mapper pairs a setter with one parsing getter. The getter is either a plain
 * one or one that also receives a translation name. The static factories fill in exactly one of
 * the two getters and leave the other null.
 */
package com.zennoro.inform.comm.tcl.translator.creators;

public class StreamedFunctionMapper<O, V>{
	private final ObjectSetter<O, V> setter;
	private final ValueGetter<V> genericGetter;
	private final XlatValueGetter<V> xlatGetter;
	private final int index;
	private final String xlatName;
	
	public static <O, V> StreamedFunctionMapper<O, V> MapGeneric(ObjectSetter<O, V> setter, ValueGetter<V> getter, int index){
		return new StreamedFunctionMapper<>(setter, getter, null, index, null);
	}
	
	/**
	 * The xlatName is stored with the mapper and handed to the getter on every call, so one getter
	 * can serve several translation tables.
	 */
	public static <O, V> StreamedFunctionMapper<O, V> MapXlat(ObjectSetter<O, V> setter, XlatValueGetter<V> xlatGetter, int index, String xlatName){
		return new StreamedFunctionMapper<>(setter, null, xlatGetter, index, xlatName);
	}
	
	/**
	 * Do not use. Use MapGeneric or MapXlat instead. If exactly one of the two getters is passed,
	 * then that will be used. If both are non null, the generic getter will be used.
	 */
	private StreamedFunctionMapper(ObjectSetter<O, V> setter, ValueGetter<V> genericGetter, XlatValueGetter<V> xlatGetter, int index, String xlatName){
		this.setter = setter;
		this.genericGetter = genericGetter;
		this.xlatGetter = xlatGetter;
		this.index = index;
		this.xlatName = xlatName;
	}
	
	/**
	 * Each call consumes exactly one token from charStream. The generic getter wins when both
	 * getters are set. If neither is set, the RuntimeException is thrown before getNext is called,
	 * so no token is consumed.
	 */
	public void getAndSet(CharSequenceStream charStream, O object){
		
			V value;
			if (genericGetter != null)
				value = genericGetter.get(charStream.getNext());
			else if (xlatGetter != null) 
				value = xlatGetter.get(charStream.getNext(), xlatName);
			else {
				throw new RuntimeException("Neither genericGetter nor xlatGetter are set!!!!");
			}
			setter.set(object, value);
		
	}
	
	/**
	 * getAndSet never consults this index and takes whatever token is next, so the stream must
	 * already be at the matching position.
	 */
	public int getIndex(){
		return index;
	}
	
	@FunctionalInterface
	public interface XlatValueGetter<V> {
		V get(String strValue, String xlatName);
	}
	
	@FunctionalInterface
	public interface ValueGetter<V> {
		V get(String strValue);
	}
	
	@FunctionalInterface
	public interface ObjectSetter<O, V> {
		void set(O object, V value);
	}

}
