package com.zennoro.inform.oiu.objects;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for anonymous complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * <span class="skimNoCollapse">&lt;complexType&gt;</span>
 *   <span class="skimNoCollapse">&lt;complexContent&gt;</span>
 *     <span class="skimNoCollapse">&lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;</span>
 *       <span class="skimNoCollapse">&lt;sequence&gt;</span>
 *         <span class="skimNoCollapse">&lt;element ref="{}InformOsVersion" maxOccurs="unbounded"/&gt;</span>
 *       <span class="skimNoCollapse">&lt;/sequence&gt;</span>
 *     <span class="skimNoCollapse">&lt;/restriction&gt;</span>
 *   <span class="skimNoCollapse">&lt;/complexContent&gt;</span>
 * <span class="skimNoCollapse">&lt;/complexType&gt;</span>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "informOsVersion" })
@XmlRootElement(name = "ClusterMapping")
public class ClusterMapping {

	// Required by the schema, which allows one or more versions.
	@XmlElement(name = "InformOsVersion", required = true)
	protected List<InformOsVersion> informOsVersion;

	/**
	 * Gets the value of the informOsVersion property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the informOsVersion property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getInformOsVersion().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link InformOsVersion }
	 * 
	 * 
	 */
	public List<InformOsVersion> getInformOsVersion() {
		// Created lazily so unmarshalled documents without entries and new objects both return a
		// usable list instead of null.
		if (informOsVersion == null) {
			informOsVersion = new ArrayList<InformOsVersion>();
		}
		// The live list, not a copy; edits change this object directly, which is why no setter
		// exists.
		return this.informOsVersion;
	}
}
