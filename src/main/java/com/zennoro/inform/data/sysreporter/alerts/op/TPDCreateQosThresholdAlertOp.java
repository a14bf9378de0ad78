/*
 * Turns a list of QoS rules into the -target filter of a threshold alert, naming each rule by its
 * target type's short description and the rule's name.
 */
package com.zennoro.inform.data.sysreporter.alerts.op;

import com.zennoro.inform.data.provisioning.TPDQos;

import java.util.ArrayList;
import java.util.List;

public class TPDCreateQosThresholdAlertOp extends TPDThresholdAlertOp {


    private static final long serialVersionUID = -1998405935998917481L;


    List<TPDQos> rules;


    public List<TPDQos> getRules() {
        return rules;
    }


    public void setRules(List<TPDQos> rules) {
        this.rules = rules;
    }


    @Override
    public String makeFilterOptionArgs() {
        StringBuilder filterArgBuilder = new StringBuilder();

        List<String> extractedTargets = extractTargetFromRules();
        // The check is on the extracted list, so an empty rules list adds no -target, even though
        // the fallback below covers only a null list.
        if (!extractedTargets.isEmpty()) {
            filterArgBuilder.append(TPDCreateThresholdUtil.makeOptionArgs("-target",
                    extractedTargets));
        }
        // Without a type, we still have to append -target # "" #.
        if (getType() == null && rules == null) {
            filterArgBuilder.append("-target").append(TPDTCL_DELIMITER).append("\"\"").append(
                    TPDTCL_DELIMITER);
        }


        return filterArgBuilder.toString();
    }


    private List<String> extractTargetFromRules() {
        List<String> extractedTargetRules = new ArrayList<String>();
        if (rules != null) {
            for (TPDQos tpdQos : rules) {
                String ruleType = tpdQos.getTargetType().getShortDescription();
                // A rule with short description d and name r yields d:r; targets keep the order of
                // the rules list.
                extractedTargetRules.add(ruleType + ":" + tpdQos.getName());
            }
        }
        return extractedTargetRules;
    }
}
