package com.zennoro.inform.oiu.objects;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The operating system mode name and its host OS names.
 * 
 * <p>Java class for anonymous complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "osModeName",
    "hostOSName"
})
@XmlRootElement(name = "OSMode")
public class OSMode {

    // Required element in the XML schema; JAXB maps the element name OSModeName to this field.
    @XmlElement(name = "OSModeName", required = true)
    protected String osModeName;
    @XmlElement(name = "HostOSName")
    protected List<String> hostOSName;

    /**
     * Gets the value of the osModeName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOSModeName() {
        return osModeName;
    }

    /**
     * Sets the value of the osModeName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOSModeName(String value) {
        this.osModeName = value;
    }

    /**
     * Gets the value of the hostOSName property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the hostOSName property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getHostOSName().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     * 
     */
    public List<String> getHostOSName() {
        // The list is created lazily, so this getter never returns null, and changes made to the
        // returned list go straight into this object.
        if (hostOSName == null) {
            hostOSName = new ArrayList<String>();
        }
        return this.hostOSName;
    }

}
