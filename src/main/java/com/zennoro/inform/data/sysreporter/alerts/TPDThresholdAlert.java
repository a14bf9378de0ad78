/*
 * Holds one threshold alert's settings as strings and turns two of them into structured forms: the
 * condition text becomes a list of TPDThresholdAlertCondition objects, and the selection text
 * becomes a key-to-value map. parseConditions cuts the condition before each ',' or '~' and hands
 * every piece to TPDThresholdAlertCondition.parseCondition, which reads the connector, field,
 * comparison and value. Both parsers read the current fields on each call and cache nothing, so
 * setters may run between calls. The alert reports a normal overall state, and equality covers the
 * base properties plus seven of the alert's own fields.
 */
package com.zennoro.inform.data.sysreporter.alerts;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.data.base.Shadowable;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDOverallState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * Holder for the threshold alert details.
 */
public class TPDThresholdAlert extends TPDBaseObject implements Shadowable {

    private static final Logger logger = Logger.getLogger(TPDThresholdAlert.class);

    private static final long serialVersionUID = -2290094264803420179L;

    private String type;
    private String frequency;
    private String severity;
    private String condition;
    private String selection;
    private String comment;
    private int enabled;
    /**
     * Not compared in equalProperties, so two alerts that differ only in newName count as equal.
     */
    private String newName;
    private List<String> defaultConditionfields;
    private String objectSelectionType;
    /**
     * Held as text, unlike the long count kept in TPDThresholdAlertCount.
     */
    private String count;

    public String getCount() {
        return count;
    }

    public void setCount(final String count) {
        this.count = count;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(final String comment) {
        this.comment = comment;
    }

    public String getType() {
        return type;
    }

    public void setType(final String type) {
        this.type = type;
    }

    public String getFrequency() {
        return frequency;
    }

    public List<String> getDefaultConditionfields() {
        return defaultConditionfields;
    }

    public void setDefaultConditionfields(final List<String> defaultConditionfields) {
        this.defaultConditionfields = defaultConditionfields;
    }

    public String getObjectSelectionType() {
        return objectSelectionType;
    }

    public void setObjectSelectionType(final String objectSelectionType) {
        this.objectSelectionType = objectSelectionType;
    }

    public void setFrequency(final String frequency) {
        this.frequency = frequency;
    }

    public String getNewName() {
        return newName;
    }

    public void setNewName(String name) {
        newName = name;
    }

    public String getSeverity() {
        return severity;
    }

    public void setSeverity(final String severity) {
        this.severity = severity;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(final String condition) {
        this.condition = condition;
    }

    public String getSelection() {
        return selection;
    }

    public void setSelection(final String selection) {
        this.selection = selection;
    }

    public int getEnabled() {
        return enabled;
    }

    public void setEnabled(final int enabled) {
        this.enabled = enabled;
    }

    @Override
    public TPDOverallState getOverallState() {
        return TPDOverallState.NORMAL;        //Always normal
    }

    /**
     * receive condition splits it by , or ~ to get an array of each alert condition. It then loops over each one and gets the operator, field, direction and value
     */
    public List<TPDThresholdAlertCondition> parseConditions() {
        // A fresh list is built on each call; when condition is null, the warning below is logged
        // and this list is returned empty, not null.
        List<TPDThresholdAlertCondition> alertConditions = new ArrayList<TPDThresholdAlertCondition>();

        if (condition != null) {
            // The lookahead split keeps each ',' or '~' at the front of the following piece, so
            // "a>5,b<3~c=1" gives "a>5", ",b<3" and "~c=1", and each connector travels with the
            // condition it joins.
            final String[] metrices = condition.split("(?=[,~])");
            for (final String metric : metrices) {
                // parseCondition returns null for a piece with no comparison, or without exactly
                // one field and one value, and that null is added as it is, so the list keeps one
                // entry per piece and may hold nulls.
                TPDThresholdAlertCondition parseCondition = TPDThresholdAlertCondition.parseCondition(metric);
                alertConditions.add(parseCondition);
            }
        } else {
            logger.warn("Received a alert with no conditions, how did you create this?");
        }
        return alertConditions;
    }

    /**
     * Parses a '#'-separated selection of "-key#value" pairs into a map; returns null if there is no selection.
     */
    public Map<String, String> parseObjectSelection() {
        // A null selection returns null rather than an empty map, while an empty selection string
        // gives an empty map.
        Map<String, String> objectSelection = null;

        if (selection != null) {
            objectSelection = new HashMap<String, String>();
            // StringTokenizer skips empty tokens, so repeated '#' characters act as one separator.
            final StringTokenizer selections = new StringTokenizer(selection, "#");
            while (selections.hasMoreTokens()) {
                // A token without a leading dash is skipped on its own, so the next token is
                // examined as a possible key.
                String key = selections.nextToken();
                if (key.startsWith("-")) { //Only dash-prefixed keys are used, without the dash
                    // replace removes every dash, not only the leading one, so "-node-id" becomes
                    // the key "nodeid".
                    key = key.replace("-", "");
                    // A dash key that is the last token has no value and is dropped.
                    if (selections.hasMoreTokens()) {
                        String value = selections.nextToken();
                        //values of repeated keys are joined with commas
                        if (objectSelection.containsKey(key)) {
                            // For example, "-port#1:2#-port#3:4" leaves port mapped to "1:2,3:4".
                            objectSelection.put(key, objectSelection.get(key) + "," + value);
                        } else {
                            objectSelection.put(key, value);
                        }
                    }
                }
            }
        }
        return objectSelection;
    }

    @Override
    public boolean equalProperties(final Object obj) {
        if (this == obj) { return true; }
        if ((obj == null) || (getClass() != obj.getClass())) { return false; }

        final TPDThresholdAlert that = (TPDThresholdAlert) obj;

        // newName, defaultConditionfields, objectSelectionType and count are left out of the
        // comparison.
        return new EqualsBuilder().appendSuper(super.equalProperties(obj))
                                  .append(frequency, that.frequency)
                                  .append(comment, that.comment)
                                  .append(severity, that.severity)
                                  .append(condition, that.condition)
                                  .append(type, that.type)
                                  .append(selection, that.selection)
                                  .append(enabled, that.enabled)
                                  .isEquals();
    }
}
