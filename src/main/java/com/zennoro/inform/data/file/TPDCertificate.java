/*
 * Holds one certificate's fields as text and dates, together with two names, fspName and vfsName.
 * Dates can be set directly or parsed from text in the form "EEE MMM dd HH:mm:ss z yyyy". Text
 * that fails to parse leaves the date null. equalProperties compares every field of this class,
 * and toString prints each date as yyyy/MM/dd.
 */
package com.zennoro.inform.data.file;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.zennoro.inform.data.base.TPDBaseObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.commons.lang3.builder.EqualsBuilder;

@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class") 
public class TPDCertificate extends TPDBaseObject {
    private static final long serialVersionUID = 3877382864862352880L;
    
    private String version = null;
    private String serialNumber = null; 
    private String subIssuerDN = null;
    private String issuerDN = null;
    private Calendar fromDate = null;
    private Calendar toDate = null;
    private String fspName = null;
    private String vfsName = null;
    private String contents = null;
    
    public String getVersion() {
        return version;
    }
    public void setVersion(String version) {
        this.version = version;
    }
    public String getSerialNumber() {
        return serialNumber;
    }
    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }
    public String getSubIssuerDN() {
        return subIssuerDN;
    }
    public void setSubIssuerDN(String subIssuerDN) {
        this.subIssuerDN = subIssuerDN;
    }
    public String getIssuerDN() {
        return issuerDN;
    }
    public void setIssuerDN(String issuerDN) {
        this.issuerDN = issuerDN;
    }
    public Calendar getFromDate() {
        return fromDate;
    }
    public void setFromDate(Calendar fromDate) {
        this.fromDate = fromDate;
    }
    public void setFromDateFromString(String fromDate) {
        // The parsed instant is loaded into a Calendar in the default time zone. A null argument
        // is not caught below, because parse throws NullPointerException, which is not a
        // ParseException.
        Calendar cal = Calendar.getInstance();
        // A new formatter is built on each call, so no formatter state is shared between threads.
        // Day and month names are matched in the JVM default locale.
        SimpleDateFormat sdf = new SimpleDateFormat( "EEE MMM dd HH:mm:ss z yyyy" );
        try {
            // If parsing fails the date is stored as null (unset) rather than as the current time.
            cal.setTime(sdf.parse(fromDate));
        } catch (ParseException e) {
            cal = null;
        } 
        this.fromDate = cal;
    }
    public Calendar getToDate() {
        return toDate;
    }
    public void setToDate(Calendar toDate) {
        this.toDate = toDate;
    }
    /**
     * Same parsing and fallback as the from-date setter: bad text stores a null date.
     */
    public void setToDateFromString(String toDate) {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat( "EEE MMM dd HH:mm:ss z yyyy" );
        try {
            cal.setTime(sdf.parse(toDate));
        } catch (ParseException e) {
            cal = null;
        } 
        this.toDate = cal;
    }
    public String getFspName() {
        return fspName;
    }
    public void setFspName(String fspname) {
        this.fspName = fspname;
    }
    public String getVfsName() {
        return vfsName;
    }
    public void setVfsName(String vfsname) {
        this.vfsName = vfsname;
    }
    
    public String getContents() {
        return this.contents;
    }
    
    public void setContents(String contents) {
        this.contents = contents;
    }
    
    @Override
    public boolean equalProperties(Object obj) {
        if (obj == null) return false;
        if (this == obj) return true;
        // The exact class check means a subclass instance never matches a plain certificate, even
        // when the fields are equal. Fields inherited from the base object are not compared here.
        if (getClass() != obj.getClass()) return false;

        TPDCertificate other = (TPDCertificate) obj;
        // Calendar equality uses Calendar.equals, which also compares the time zone and calendar
        // settings. Two dates for the same instant in different zones therefore count as
        // different.
        return new EqualsBuilder()
                    .append(this.fromDate, other.fromDate)
                    .append(this.toDate,  other.toDate)
                    .append(this.issuerDN,  other.issuerDN)
                    .append(this.serialNumber,  other.serialNumber)
                    .append(this.subIssuerDN,  other.subIssuerDN)
                    .append(this.version,  other.version)
                    .append(this.fspName,  other.fspName)
                    .append(this.vfsName,  other.vfsName)
                    .append(this.contents,  other.contents)
                    .isEquals();
    }
    
    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        // Only the date part is printed, in the default time zone, so the time of day and the zone
        // are dropped from the output.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        buf.append("Certificate{issuer=" + this.getIssuerDN() + "; subIssuer=" + this.getSubIssuerDN() + "; fspool=" + this.getFspName());
        buf.append("; vfs=" + this.getVfsName() + "; version=" + this.getVersion() + "; serial#=" + this.getSerialNumber());
        // An unset date prints as null, like the other fields.
        buf.append("; fromDate=" + (this.getFromDate() == null ? null : sdf.format(this.getFromDate().getTime())) + "; toDate=" + (this.getToDate() == null ? null : sdf.format(this.getToDate().getTime())) + "; contents=" + this.getContents() + "} "); 
        return buf.toString();
    }
}
