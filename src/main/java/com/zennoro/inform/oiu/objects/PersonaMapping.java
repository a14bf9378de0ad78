package com.zennoro.inform.oiu.objects;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB binds fields directly, and the element order comes from propOrder.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "informOsVersion"
})
@XmlRootElement(name = "PersonaMapping")
public class PersonaMapping {

    // Required in the schema, but the field stays null until it is first read through the getter.
    @XmlElement(name = "InformOsVersion", required = true)
    protected List<InformOsVersion> informOsVersion;

    /**
     * Gets the value of the informOsVersion property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the informOsVersion property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getInformOsVersion().add(newItem);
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
        // Created lazily, so the getter never returns null even when the XML had no
        // InformOsVersion elements.
        if (informOsVersion == null) {
            informOsVersion = new ArrayList<InformOsVersion>();
        }
        return this.informOsVersion;
    }

}
