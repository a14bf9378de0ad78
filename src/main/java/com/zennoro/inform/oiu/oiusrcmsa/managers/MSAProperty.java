/*
 * Maps one Property XML element: its name attribute becomes the key and its text content becomes
 * the value read by getValue lookups.
 */
package com.zennoro.inform.oiu.oiusrcmsa.managers;

import java.lang.reflect.Field;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlValue;

/* 
 * Key : key of Property
 * Value: String value of property 
 */

public class MSAProperty{
	private String name;
	private String Value;
	
	@XmlAttribute
	public String getName() {
		return name;
	}
	public void setName(String Name){
		this.name=Name;
	}
	
	@XmlValue
	public String getValue() {
		return Value;
	}
	
	public void setValue(String Val){
		this.Value=Val;
	}
	
	/**
	 * Prints each declared field by reflection inside braces with no separator, e.g. {name :
	 * idValue : 5}.
	 */
	public String toString(){
		Field[] fields = this.getClass().getDeclaredFields();
		String res="{";
		try{
			for (Field field : fields) {
				res=res+field.getName()+" : "+field.get(this);
			}
			res=res+"}";
		}catch (Exception e){
			e.printStackTrace();
		}
		return res;
	}
}
