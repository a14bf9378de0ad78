/*
 * Holds one alert template's settings as plain properties and decides whether a storage array can
 * use it. Setters store each value or list reference exactly as given, with no checks or copies,
 * and getters return that same reference. isValidTemplate depends only on validateVersion, which
 * compares the array's version with minSupporedVersion, so that field should be set before
 * templates are checked. equals, equalProperties and hashCode all cover the same fifteen fields
 * plus the superclass state. Subclasses such as TPDPDAlertTemplate extend that comparison with
 * their own filter fields.
 */
package com.zennoro.inform.data.sysreporter.alerts.templates;

import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.sysreporter.alerts.TPDThresholdAlertCondition;
import com.zennoro.inform.data.util.TPDCalculateUtil;

import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.builder.EqualsBuilder;

// Base class for alert templates
@SuppressWarnings("PMD.BooleanGetMethodName")
public class TPDAlertTemplate extends TPDBaseObject {
    /**
     * A fixed value, so instances serialized before a field change still deserialize; changing it
     * makes earlier serialized instances unreadable.
     */
    private static final long serialVersionUID = 1L;

    // Name of this template
    private String templateName;
    // frequency to check this alert
    private String frequency;
    // count to check before alert is generated
    private String count;
    // severity of template/alert
    private String severity;
    //type of template/alert
    private String type;
    //any alert options
    private String option;
    //list of threshold alert conditions
    private List<TPDThresholdAlertCondition> condition;
    //default condition field
    private List<String> defaultConditionfields;
    //user name
    private String userName;
    //minimum supported version for to use this template
    private String minSupporedVersion;
    //flag to indicate if the template needs system reporter license
    private boolean srLicenseRequired;
    //flag to indicate if the template needs component license (PD/Host/Port) alerts
    private boolean componentLicenseRequired;
    // Type of selecting objects
    private String objectSelectionType;
    // Available fields that can be filtered on
    private List<String> availableFields;
    // Available comparisons
    private List<String> availableComparisons;

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public String getFrequency() {
        return frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    /**
     * count, frequency and severity are kept as text; nothing in this class parses them, so
     * callers own their format.
     */
    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getSeverity() {
        return severity;
    }

    public void setSeverity(String severity) {
        this.severity = severity;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns the stored list itself, so a caller that changes it also changes this template and
     * its equals and hashCode results.
     */
    public List<TPDThresholdAlertCondition> getCondition() {
        return condition;
    }

    public void setCondition(List<TPDThresholdAlertCondition> condition) {
        this.condition = condition;
    }

    public List<String> getDefaultConditionfields() {
        return defaultConditionfields;
    }

    public void setDefaultConditionfields(List<String> defaultConditionfields) {
        this.defaultConditionfields = defaultConditionfields;
    }

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getMinSupporedVersion() {
        return minSupporedVersion;
    }

    public void setMinSupporedVersion(String minSupporedVersion) {
        this.minSupporedVersion = minSupporedVersion;
    }

    /**
     * Named with get rather than is, which the class-level PMD.BooleanGetMethodName suppression
     * permits; the flag is false until set.
     */
    public boolean getSrLicenseRequired() {
        return this.srLicenseRequired;
    }

    public void setSrLicenseRequired(boolean srLicenseRequired) {
        this.srLicenseRequired = srLicenseRequired;
    }

    public boolean getComponentLicenseRequired() {
        return this.componentLicenseRequired;
    }

    public void setComponentLicenseRequired(boolean componentLicenseRequired) {
        this.componentLicenseRequired = componentLicenseRequired;
    }


    public String getObjectSelectionType() {
        return objectSelectionType;
    }

    public void setObjectSelectionType(String objectSelectionType) {
        this.objectSelectionType = objectSelectionType;
    }

    public List<String> getAvailableFields() {
        return availableFields;
    }

    public void setAvailableFields(List<String> availableFields) {
        this.availableFields = availableFields;
    }

    public List<String> getAvailableComparisons() {
        return availableComparisons;
    }

    public void setAvailableComparisons(List<String> availableComparisons) {
        this.availableComparisons = availableComparisons;
    }


    /**
     * Returns false when the array reports no version, so an array of unknown version never
     * qualifies. Otherwise the answer is the array version's greaterThanEquals against
     * minSupporedVersion, converted on each call by TPDCalculateUtil.makeTpdVersion. Because the
     * method is protected, a subclass can override it to change what isValidTemplate accepts.
     */
    protected boolean validateVersion(TPDStorageArray tpdStorageArray) {
        // Validate version
        boolean retVal = false;
        // Guards the dereference of getVersion() on the next line.
        if (tpdStorageArray.getVersion() != null) {
            retVal = tpdStorageArray.getVersion().greaterThanEquals(TPDCalculateUtil.makeTpdVersion(minSupporedVersion));
        }
        return retVal;
    }

    /**
     * Check conditions for template as to wether it can be used to set an alert
     * for this storage array
     *
     * @param tpdStorageArray Storage array
     * @return true if this array supports this template
     */
    public boolean isValidTemplate(TPDStorageArray tpdStorageArray) {
        // The initial true is replaced at once, so the result is exactly what validateVersion
        // returns; the two license flags play no part in this check.
        boolean retVal = true;
        // Validate version
        retVal = validateVersion(tpdStorageArray);
        return retVal;
    }

    @SuppressWarnings("PMD.CyclomaticComplexity")
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        // Comparing getClass values means a subclass instance never equals a plain
        // TPDAlertTemplate, even when every shared field matches. This keeps equals symmetric
        // across the template hierarchy.
        if ((obj == null) || (getClass() != obj.getClass())) {
            return false;
        }
        final TPDAlertTemplate that = (TPDAlertTemplate) obj;

        // appendSuper folds in TPDBaseObject's own equality first. Two nulls count as equal, and
        // list fields are compared with List.equals, so element order matters. Any field added to
        // the class must be added here and to hashCode.
        return new EqualsBuilder()
                .appendSuper(super.equals(that))
                .append(templateName, that.templateName)
                .append(frequency, that.frequency)
                .append(count, that.count)
                .append(severity, that.severity)
                .append(type, that.type)
                .append(option, that.option)
                .append(condition, that.condition)
                .append(defaultConditionfields, that.defaultConditionfields)
                .append(userName, that.userName)
                .append(minSupporedVersion, that.minSupporedVersion)
                .append(srLicenseRequired, that.srLicenseRequired)
                .append(componentLicenseRequired, that.componentLicenseRequired)
                .append(objectSelectionType, that.objectSelectionType)
                .append(availableFields, that.availableFields)
                .append(availableComparisons, that.availableComparisons)
                .isEquals();
    }

    /**
     * Identical to equals, so the superclass state is part of this comparison as well.
     */
    @Override
    public boolean equalProperties(Object obj) {
        return equals(obj);
    }

    @SuppressWarnings("PMD.CyclomaticComplexity")
    @Override
    public int hashCode() {

        // Hashes exactly the fields that equals compares, so equal templates get equal hash codes;
        // the two booleans are boxed by Objects.hash.
        return Objects.hash(super.hashCode(),
                templateName,
                frequency,
                count,
                severity,
                type,
                option,
                condition,
                defaultConditionfields,
                userName,
                minSupporedVersion,
                srLicenseRequired,
                componentLicenseRequired,
                objectSelectionType,
                availableFields,
                availableComparisons);
    }
}
