/*
 * Base for threshold-alert create operations: holds the common alert settings and assembles the
 * option arguments from a recur option, a count option and the subclass filter, in that order,
 * each written as option#value#. The alert type decides the output shape. With no type, options
 * lacking a value get an empty-quoted placeholder and the result is split into one argument per
 * option and value. With a type, the joined string is returned as one argument, or none when
 * nothing was set.
 */
package com.zennoro.inform.data.sysreporter.alerts.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;
import com.zennoro.inform.data.sysreporter.alerts.TPDThresholdAlertCondition;
import com.zennoro.inform.data.sysreporter.alerts.TPDThresholdAlertSeverity;
import com.zennoro.inform.data.sysreporter.alerts.TPDThresholdAlertType;
import com.zennoro.inform.data.sysreporter.op.TPDSysReporterResolution;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public abstract class TPDThresholdAlertOp extends TPDBaseOp {

    private static final long serialVersionUID = 3517881895819525988L;

    /**
     * Separates each option from its value and each pair from the next; makeOptionArgs splits on
     * it when no type is set, so a value containing # would be broken apart.
     */
    public static final String TPDTCL_DELIMITER = "#";


    /**
     * A null type switches every option builder to placeholder mode and makes makeOptionArgs
     * return separate arguments.
     */
    private TPDThresholdAlertType type;

    private String newName;

    private String comment;

    private TPDSysReporterResolution frequency;

    private TPDThresholdAlertSeverity severity;

    private String count;

    private List<TPDThresholdAlertCondition> conditions;


    private String numberOfRecurrence;

    private String numberOfSamples;

    public TPDThresholdAlertType getType() {
        return type;
    }


    public void setType(TPDThresholdAlertType type) {
        this.type = type;
    }


    public String getNewName() {
        return newName;
    }


    public void setNewName(String newName) {
        this.newName = newName;
    }


    public String getComment() {
        return comment;
    }


    public void setComment(String comment) {
        this.comment = comment;
    }


    public TPDSysReporterResolution getFrequency() {
        return frequency;
    }


    public void setFrequency(TPDSysReporterResolution frequency) {
        this.frequency = frequency;
    }


    public TPDThresholdAlertSeverity getSeverity() {
        return severity;
    }


    public void setSeverity(TPDThresholdAlertSeverity severity) {
        this.severity = severity;
    }


    public String getCount() {
        return count;
    }


    public void setCount(String count) {
        this.count = count;
    }


    public List<TPDThresholdAlertCondition> getConditions() {
        return conditions;
    }


    public void setConditions(List<TPDThresholdAlertCondition> conditions) {
        this.conditions = conditions;
    }


    public String getNumberOfRecurrence() {
        return numberOfRecurrence;
    }


    public void setNumberOfRecurrence(String numberOfRecurrence) {
        this.numberOfRecurrence = numberOfRecurrence;
    }


    public String getNumberOfSamples() {
        return numberOfSamples;
    }


    public void setNumberOfSamples(String numberOfSamples) {
        this.numberOfSamples = numberOfSamples;
    }


    public abstract String makeFilterOptionArgs();


    public List<String> makeOptionArgs() {

        StringBuilder optionArgsBuilder = new StringBuilder();
        optionArgsBuilder.append(makeRecurOption());
        optionArgsBuilder.append(makeCountOptionArgs());
        optionArgsBuilder.append(makeFilterOptionArgs());


        // An empty string is only possible when a type is set, because with no type
        // makeCountOptionArgs always writes -count; the empty string then becomes none.
        if (optionArgsBuilder.toString().isEmpty()) {
            if (type != null)
                optionArgsBuilder.append("none");
        } else {
            if ((optionArgsBuilder.length() > 0)
                    && (optionArgsBuilder.charAt(optionArgsBuilder.length() - 1) == '#')) {
                // Removes one trailing delimiter so that the single-argument form does not end in
                // #; for example, -count#3#-node#n1# becomes -count#3#-node#n1.
                optionArgsBuilder.setLength(optionArgsBuilder.length() - 1);
            }
        }

        if (!optionArgsBuilder.toString().isEmpty()) {
            /*
             * Without a type, every option and value becomes a separate argument; with a type
             * the whole string is passed as a single argument.
             */
            if (type == null) {
                // StringUtils.split treats runs of # as one separator and drops empty tokens, so
                // -recur#""#-count#5 becomes [-recur, "", -count, 5], and an empty-list option
                // such as -node## yields just -node.
                return Arrays.asList(StringUtils.split(optionArgsBuilder.toString(),
                        TPDTCL_DELIMITER));
            }
            return Arrays.asList(optionArgsBuilder.toString());
        }
        return null;
    }


    /**
     * Writes -count#value# when a count is set, the placeholder -count#""# when neither count nor
     * type is set, and nothing when only the type is set.
     */
    public String makeCountOptionArgs() {

        StringBuilder countOptionBuilder = new StringBuilder();
        if (count != null) {
            countOptionBuilder.append("-count").append(TPDTCL_DELIMITER).append(count).append(
                    TPDTCL_DELIMITER);
        }
        // Without a type, we still have to append -count # "" #.
        if (type == null && count == null) {
            countOptionBuilder.append("-count").append(TPDTCL_DELIMITER).append("\"\"").append(
                    TPDTCL_DELIMITER);
        }
        return countOptionBuilder.toString();
    }


    /**
     * Requires both recurrence and samples; for example, 2 and 5 give -recur#2/5#. If only one is
     * set, nothing is written, even with a null type, because the placeholder requires both to be
     * null.
     */
    public String makeRecurOption() {
        StringBuilder recurOptionBuilder = new StringBuilder();

        if (numberOfRecurrence != null && numberOfSamples != null) {
            recurOptionBuilder.append("-recur").append(TPDTCL_DELIMITER).append(numberOfRecurrence)
                    .append("/").append(numberOfSamples).append(TPDTCL_DELIMITER);
        }

        // Without a type, we still have to append -recur # "" #.
        if (type == null && numberOfRecurrence == null && numberOfSamples == null) {
            recurOptionBuilder.append("-recur").append(TPDTCL_DELIMITER).append("\"\"").append(
                    TPDTCL_DELIMITER);
        }
        return recurOptionBuilder.toString();

    }

}
