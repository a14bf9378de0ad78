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
 *         <span class="skimNoCollapse">&lt;element ref="{}VersionId"/&gt;</span>
 *         <span class="skimNoCollapse">&lt;element ref="{}OSMode" maxOccurs="unbounded" minOccurs="0"/&gt;</span>
 *       <span class="skimNoCollapse">&lt;/sequence&gt;</span>
 *     <span class="skimNoCollapse">&lt;/restriction&gt;</span>
 *   <span class="skimNoCollapse">&lt;/complexContent&gt;</span>
 * <span class="skimNoCollapse">&lt;/complexType&gt;</span>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "versionId", "osMode" })
@XmlRootElement(name = "InformOsVersion")
public class InformOsVersion {

	// Required by the schema; exactly one per version entry.
	@XmlElement(name = "VersionId", required = true)
	protected String versionId;
	// Optional in the schema, zero or more entries.
	@XmlElement(name = "OSMode")
	protected List<OSMode> osMode;

	/**
	 * Gets the value of the versionId property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getVersionId() {
		return versionId;
	}

	/**
	 * Sets the value of the versionId property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setVersionId(final String value) {
		this.versionId = value;
	}

	/**
	 * Gets the value of the osMode property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the osMode property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getOSMode().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link OSMode }
	 * 
	 * 
	 */
	public List<OSMode> getOSMode() {
		// Created lazily so callers never receive null, even when the XML held no OSMode elements.
		if (osMode == null) {
			osMode = new ArrayList<OSMode>();
		}
		// Live list; additions here are written out when marshalled.
		return this.osMode;
	}
}
