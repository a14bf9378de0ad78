/*
 * Holds one XML-bound object: its name comes from an attribute and its properties from repeated
 * Property elements. getValue scans the properties in order, and getSpecificPropertyValue uses it
 * to test for an exact key-value pair.
 */
package com.zennoro.inform.oiu.oiusrcmsa.managers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

public class MSABaseObject	{
	private String name;
	@XmlElement(name="Property")
	private List<MSAProperty> propy = new ArrayList<MSAProperty>();
	
	@XmlAttribute
	public String getName() {
		return name;
	}

	public void setName(String Name) {
		this.name = Name;
	}

	public List<MSAProperty> getProperty() {
		return propy;
	}
	
	public void setProperty(List<MSAProperty> Prop){
		propy=Prop;
	}

	/**
	 * Linear scan from the start, so with duplicate keys the earliest property wins; null means no
	 * property has that name.
	 */
	public String getValue(String key) {
		for(int i=0;i<propy.size();i++){
			if(key.equals(propy.get(i).getName())){
				return propy.get(i).getValue();
			}
		}
		return null;
	}
	
	/*
	 * This method to get Specific Property value of any ObjectNode. 
	 * looks for given key-value pair.
	 * returns true if property with key-name and given value is found within the object.
	 */
	public boolean getSpecificPropertyValue(String key, String Value) throws Exception{
		try{
			String keyval = getValue(key);
			// A missing key and a differing value both give false; the comparison is
			// case-sensitive.
			if (keyval == null || !keyval.equals(Value)){
				return false;
			}else{
				return true;
			}
		}catch (Exception e){
			if(e.getMessage().equals("Property with name :"+key+" not found.")){
				return false;
			}else{
				throw e;
			}
		}
	}
	
	public String toString(){
		Field[] fields = this.getClass().getDeclaredFields();
		String res="\n";
		try{
			for (Field field : fields) {
				res=res+field.getName()+" : "+field.get(this)+"\n";
			}
		}catch (Exception e){
			e.printStackTrace();
		}		
		return res;
	}
}
