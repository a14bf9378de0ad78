package com.zennoro.inform.oiu.oiusrcmsa.managers;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.oiu.utils.OIUException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Root element "response". Each child element named "Object" is bound to an MSAContainerObject and
 * kept in document order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name="response")
public class MSAArrayResponse {
	protected static Logger logger = Logger.getLogger(MSAArrayResponse.class); 
	/**
	 * Starts as an empty list, so lookups on a response with no objects return an empty list or
	 * throw, rather than failing on a missing list.
	 */
	List<MSAContainerObject> object=new ArrayList<MSAContainerObject>();
	
	
	/*
	 * This annotation is used as List elements are Differently Named.
	 */
	@XmlElement(name="Object")
	public List<MSAContainerObject> getObjects() {
		return object;
	}
	public void setObjects(List<MSAContainerObject> Objects){
		object=Objects;
	}
	/*
	* This method to get Objects, by their name, from the List.
	* Use when getting multiple Objects of the same name.
	* Pass true/false depending upon "whether object should or should not exist" respectively
	*/
	public List<MSAContainerObject> getSpecificObjects(String Name,boolean objShouldExist) throws OIUException{
		List<MSAContainerObject> matchingObjects = new ArrayList<MSAContainerObject>();
		// Every match is kept, duplicates included, in list order. Name must not be null, or
		// equals throws NullPointerException.
		for(int i=0;i<object.size();i++){
			if(Name.equals(object.get(i).getName())){
				matchingObjects.add(object.get(i));
			}
		}
		// No match is an error only when objShouldExist is true. It then logs the whole response
		// and the current stack before throwing. Otherwise the empty list is returned.
		if(matchingObjects.size()<=0){
			if(objShouldExist){
				logger.error("Failed to get Objects with name "+Name+" in following response:\n");
				logger.error(toString());
				logger.error(Arrays.toString(new Throwable().getStackTrace()));
				throw new OIUException(com.zennoro.inform.util.TPDI18N.formatWithBundle("LOCALIZED_API","OIUERRAPP0014"));
			}
		}
		return matchingObjects;
	}
	
	/*
	 * This method to get Objects, by their name, from the List.
	 * Use when getting multiple Objects of the same name.
	 */
	public List<MSAContainerObject> getSpecificObjects(String Name) throws OIUException{
		return getSpecificObjects(Name,true);
	}
	
	/*
	 * Returns the last object named "status".
	 */
	public MSAContainerObject getStatus() throws OIUException{
		// Scans from the end, so when a response carries several "status" objects, the last one is
		// returned.
		for(int i=object.size()-1; i>=0;i--){
			if("status".equals(object.get(i).getName())){
				return object.get(i);
			}
		}
		logger.error("Failed to get Status Object.");
		logger.error(Arrays.toString(new Throwable().getStackTrace()));
		throw new OIUException(com.zennoro.inform.util.TPDI18N.formatWithBundle("LOCALIZED_API","OIUERRAPP0014"));
	}
	
	/* 
	 * Searches the objects with the given name for the one which has a property with the given key and Value.
	 * eg: key="Guid" and Value="123" then It will get the ContainerObject which has property with 
	 * Key:"Guid" , value"123"
	 * Pass true/false depending upon "whether object should or should not exist" respectively
	 */
	public MSAContainerObject getSpecificPropertyValueObject(String ObjectName,String key, String Value,boolean objShouldExist) throws OIUException{
		
		// With objShouldExist false, a missing name gives an empty list here, so the loop is
		// skipped and control falls through to the placeholder return.
		List<MSAContainerObject> o = getSpecificObjects(ObjectName,objShouldExist);
		for(int i=0;i<o.size();i++){
			if(o.get(i).getSpecificPropertyValue(key,Value)){
				return o.get(i);
			}
		}
		if(objShouldExist){
			logger.error("Failed to get Object with name "+ObjectName+" in following response:\n");
			logger.error(toString());
			logger.error(Arrays.toString(new Throwable().getStackTrace()));
			throw new OIUException(com.zennoro.inform.util.TPDI18N.formatWithBundle("LOCALIZED_API","OIUERRAPP0014"));			
		}else{
			// Returns a placeholder with name "" and no properties, not null. Callers can call
			// getValue on it directly, and that always returns null.
			return new MSAContainerObject();
		}
	}
	
	/* 
	 * Searches the objects with the given name for the one which has a property with the given key and Value.
	 * eg: key="Guid" and Value="123" then It will get the ContainerObject which has property with 
	 * Key:"Guid" , value"123"
	 */
	public MSAContainerObject getSpecificPropertyValueObject(String ObjectName,String key, String Value) throws OIUException{
		return getSpecificPropertyValueObject(ObjectName,key,Value,true);
	}
	
	/**
	 * Lists every declared field through reflection, the static logger included. If reading a
	 * field fails, the trace is printed and the text built so far is returned.
	 */
	public String toString(){
		Field[] fields = this.getClass().getDeclaredFields();
		String res="";
		try{
			for (Field field : fields) {
				res=res+field.getName()+" :\n"+field.get(this);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return res;
	}
}
