/*
 * Represents one parsed alert condition as four strings: an optional leading connector (',' or
 * '~'), a field, a comparison and a value. parseCondition splits off the connector, picks the
 * comparison with getDirection and cuts the rest around it, returning null when the text does not
 * fit that shape. toString joins the parts back in the same order, so a parsed condition prints as
 * its source piece; equals compares all four parts while hashCode uses three.
 */
package com.zennoro.inform.data.sysreporter.alerts;

import com.zennoro.inform.data.base.TPDNoStateNoIdBaseObject;

import java.util.Objects;
import java.util.StringTokenizer;

import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * Container for parsed conditions
 *
 */
public class TPDThresholdAlertCondition extends TPDNoStateNoIdBaseObject {

    private static final long serialVersionUID = 1L;

    public static final String LESS_THAN = "<";
    public static final String LESS_THAN_OR_EQUALS = "<=";
    public static final String GREATER_THAN = ">";
    public static final String GREATER_THAN_OR_EQUALS = ">=";
    public static final String EQUALS = "=";
    public static final String NOT_EQUALS = "!=";

    private String field;
    private String comparison;
    private String value;
    private String operator;

    public TPDThresholdAlertCondition() {
    }

    public TPDThresholdAlertCondition(final String operator, final String field, final String comparison, final String value) {
        this.field = field;
        this.comparison = comparison;
        this.value = value;
        this.operator = operator;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(final String operator) {
        this.operator = operator;
    }

    public String getField() {
        return field;
    }

    public void setField(final String field) {
        this.field = field;
    }

    public String getComparison() {
        return comparison;
    }

    public void setComparison(final String comparison) {
        this.comparison = comparison;
    }

    public String getValue() {
        return value;
    }

    public void setValue(final String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        // For operator ",", field "b", comparison "<" and value "3" this prints ",b<3"; parts left
        // unset after the no-arg constructor print as "null".
        return operator + field + comparison + value;
    }

    /**
     * Take a condition in the typical format of "{Op}{Field}{Comparison}{Value}"
     */
    public static TPDThresholdAlertCondition parseCondition(String condition){
        TPDThresholdAlertCondition alertCondition = null;
        String operator = null;

        // The lookbehind split cuts right after each ',' or '~', so ",b<3" gives the operator ","
        // and the condition "b<3"; only the first two pieces are used, so the input should hold at
        // most one connector, at its start, as parseConditions supplies.
        final String[] token = condition.split("(?<=[,~])");
        if (token.length > 1) {
            operator = token[0];
            condition = token[1];
        } else {
            // A piece with no connector, such as the first condition, gets an empty operator
            // rather than null.
            operator = "";
        }

        final String comparison = getDirection(condition);
        if (comparison != null) {
            // StringTokenizer treats each character of the comparison as a delimiter and merges
            // runs of them, so "a<=5" with "<=" gives the tokens "a" and "5".
            final StringTokenizer values = new StringTokenizer(condition, comparison);
            // Any count other than two, as with "a>" or "a>5>6", leaves the result null; so does a
            // condition with no comparison at all.
            if (values.countTokens() == 2) {

                final String field = values.nextToken();
                final String value = values.nextToken();
                alertCondition = new TPDThresholdAlertCondition(operator, field, comparison, value);
            }
        }
        return alertCondition;
    }

    private static String getDirection(final String condition) {
        String direction = null;
        // Two-character forms are tested before the one-character forms they contain: if "a>=5"
        // matched ">" first, the cut would give the value "=5". "!=" is tested before "=" for the
        // same reason.
        if (condition.contains(LESS_THAN_OR_EQUALS)) {
            direction = LESS_THAN_OR_EQUALS;
        } else if (condition.contains(LESS_THAN)) {
            direction = LESS_THAN;
        } else if (condition.contains(GREATER_THAN_OR_EQUALS)) {
            direction = GREATER_THAN_OR_EQUALS;
        } else if (condition.contains(GREATER_THAN)) {
            direction = GREATER_THAN;
        } else if (condition.contains(NOT_EQUALS)) {
            direction = NOT_EQUALS;
        } else if (condition.contains(EQUALS)) {
            direction = EQUALS;
        }
        return direction;
    }

    @Override
    public boolean equalProperties(final Object obj) {
        // Delegates to equals, so the operator is compared here as well.
        return equals(obj);
    }

    @Override
    public int hashCode() {
        // The operator is left out of the hash; objects that are equal under equals still hash
        // alike, because equals checks these three fields and more.
        return Objects.hash(field, comparison , value);
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) { return true; }
        if ((obj == null) || (getClass() != obj.getClass())) { return false; }

        final TPDThresholdAlertCondition that = (TPDThresholdAlertCondition) obj;

        return new EqualsBuilder().append(operator, that.operator)
                                  .append(field, that.field)
                                  .append(comparison, that.comparison)
                                  .append(value, that.value)
                                  .isEquals();
    }
}
