/*
 * Mutable holder for one certificate's descriptive values, filled through setters and read back
 * through getters with no checks or conversion. Every field is a String except the validDateRange
 * flag. Dates such as validFrom and expiresOn therefore keep whatever text the caller stored, and
 * any parsing or ordering is left to the code that uses them.
 */
package com.zennoro.inform.oiu.objects;

public class TParCertificateVO {
    /**
     * Subject and issuer names; the two organization fields are separate from issuedTo and
     * issuedBy and are set independently of them.
     */
    private String          issuedTo, commonName, issuedByOrganization, issuedToOrganization;

    private String          serialNo, issuedBy, fingerPrint, signatureAlgo, version;

    /**
     * Date values kept as plain text; nothing here compares them, so validDateRange is not derived
     * from them and must be set by the caller to match.
     */
    private String          validFrom, validTo, issuedOn, expiresOn;

    /**
     * Defaults to false until setValidDateRange is called, so a freshly built object reads as
     * outside its valid range.
     */
    private boolean         validDateRange;

    public String getIssuedTo() {
        return issuedTo;
    }

    public void setIssuedTo(String issuedTo) {
        this.issuedTo = issuedTo;
    }

    public String getCommonName() {
        return commonName;
    }

    public void setCommonName(String commonName) {
        this.commonName = commonName;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public String getIssuedBy() {
        return issuedBy;
    }

    public void setIssuedBy(String issuedBy) {
        this.issuedBy = issuedBy;
    }

    public String getFingerPrint() {
        return fingerPrint;
    }

    public void setFingerPrint(String fingerPrint) {
        this.fingerPrint = fingerPrint;
    }

    public String getSignatureAlgo() {
        return signatureAlgo;
    }

    public void setSignatureAlgo(String signatureAlgo) {
        this.signatureAlgo = signatureAlgo;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getValidFrom() {
        return validFrom;
    }

    public void setValidFrom(String validFrom) {
        this.validFrom = validFrom;
    }

    public String getValidTo() {
        return validTo;
    }

    public void setValidTo(String validTo) {
        this.validTo = validTo;
    }

    public String getIssuedOn() {
        return issuedOn;
    }

    public void setIssuedOn(String issuedOn) {
        this.issuedOn = issuedOn;
    }

    public String getIssuedByOrganization() {
        return issuedByOrganization;
    }

    public void setIssuedByOrganization(String issuedByOrganization) {
        this.issuedByOrganization = issuedByOrganization;
    }

    public String getIssuedToOrganization() {
        return issuedToOrganization;
    }

    public void setIssuedToOrganization(String issuedToOrganization) {
        this.issuedToOrganization = issuedToOrganization;
    }

    public String getExpiresOn() {
        return expiresOn;
    }

    public void setExpiresOn(String expiresOn) {
        this.expiresOn = expiresOn;
    }

    public boolean isValidDateRange() {
        return validDateRange;
    }

    public void setValidDateRange(boolean validDateRange) {
        this.validDateRange = validDateRange;
    }
}
