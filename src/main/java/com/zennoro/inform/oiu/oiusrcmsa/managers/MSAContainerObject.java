package com.zennoro.inform.oiu.oiusrcmsa.managers;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.oiu.utils.OIUException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * One "Object" element of the response. It holds its own Property elements plus nested "object"
 * children, bound as MSABaseObject.
 */
public class MSAContainerObject{
	protected static Logger logger = Logger.getLogger(MSAContainerObject.class);
	
	/**
	 * Defaults to "", so a placeholder or an element without a name attribute returns "" from
	 * getName instead of null.
	 */
	private String objname="";
	
	@XmlElement(name="Property")
	private List<MSAProperty> propy = new ArrayList<MSAProperty>();
	List<MSABaseObject> obj=new ArrayList<MSABaseObject>();
	
	@XmlAttribute(name="name")
	public String getName() {
		return objname;
	}
	
	public void setName(String Name){
		objname=Name;
	}
	
	public List<MSAProperty> getProperty() {
		return propy;
	}
	
	public void setProperty(List<MSAProperty> Prop){
		propy=Prop;
	}
	/*
	 * This annotation is used as List elements are Differently Named.
	 */
	@XmlElement(name="object")
	public List<MSABaseObject> getBaseObjects() {
		return obj;
	}
	
	public void setBaseObjects(List<MSABaseObject> Objects){
		obj=Objects;
	}
	/*
	 * This method is used to get Base Objects with unique name from the List.
	 * For multiple objects with same name "use getSpecificBaseObjects(String, boolean) method"
	 */
	public MSABaseObject getSpecificBaseObject(String objName) throws OIUException{
		// Returns the first match in list order. Later objects with the same name are ignored, and
		// no match throws instead of returning null.
		for(int i=0;i<obj.size();i++){
			if(objName.equals(obj.get(i).getName())){
				return obj.get(i);
			}
		}
		logger.error("Failed to get BaseObject with name "+objName+" not found.");
		throw new OIUException(com.zennoro.inform.util.TPDI18N.formatWithBundle("LOCALIZED_API","OIUERRAPP0014"));
	}
	/*
	 * This method is used to get Base Objects with Specific name from the List.
	 */
	public List<MSABaseObject> getSpecificBaseObjects(String objName, boolean objShouldExist) throws OIUException{
		// Returns every match in list order. No match throws only when objShouldExist is true, and
		// otherwise gives an empty list.
		List<MSABaseObject> matchingObjects = new ArrayList<MSABaseObject>();
		for(int i=0;i<obj.size();i++){
			if(objName.equals(obj.get(i).getName())){
				matchingObjects.add(obj.get(i));
			}
		}
		if(matchingObjects.size()<=0){
			if(objShouldExist){
				logger.error("Failed to get BaseObject with name "+objName+" not found.");
				throw new OIUException(com.zennoro.inform.util.TPDI18N.formatWithBundle("LOCALIZED_API","OIUERRAPP0014"));
			}
		}
		return matchingObjects;
	}
	/*
	 *  This method is used to get Property value in Format: String Value
	 *  If Property with key doesn't exist in the object it returns null;
	 */
	public String getValue(String key){
		// The first property with the key wins. Matching is case-sensitive, and a missing key
		// gives null.
		for(int i=0;i<propy.size();i++){
			if(key.equals(propy.get(i).getName())){
				return propy.get(i).getValue();
			}
		}
		return null;
	}
	
	/*
	 * This method to get Specific Property value of Parent Node. 
	 * looks for given key-value pair.
	 * returns true if property with key-name and given value is found within the object.
	 */
	public boolean getSpecificPropertyValue(String key, String Value) throws OIUException{
		// Missing key and different value both give false. A null Value also gives false, because
		// equals(null) is false.
		try{
			String keyval = getValue(key);
			if (keyval == null || !keyval.equals(Value)){
				return false;
			}else{
				return true;
			}
		}catch (Exception e){
			if(e.getMessage().equals("Property with name :"+key+" not found.")){ 
				return false;
			}else{
				logger.error("Failed to get property with name "+key+" not found.");
				throw new OIUException(com.zennoro.inform.util.TPDI18N.formatWithBundle("LOCALIZED_API","OIUERRAPP0014"));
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
