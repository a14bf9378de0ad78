/*
 * Holds what federation operations share, a federation UUID, comments and one TPDFedSystem, and
 * turns that system into a key=value argument. getKey and getValue each read the current fedSystem
 * field, and getKeyValuePairsString joins them. The output therefore follows whichever system was
 * set last, and subclasses rely on this by swapping a system in before each call. For a system
 * with array UID A1, the result has the form FederationMember_A1=A1[escaped JSON].
 */
package com.zennoro.inform.data.federation.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;
import com.zennoro.inform.data.federation.TPDFedSystem;

/**
 * This class represents a federation operation. <br>
 * <br>
 * This class provides the options required to perform operations related to federation.
 * <li>FedUUID
 * <li>Comment
 * <li>TPDFedSystem (key=value)
 */
public class TPDBaseFederationOp extends TPDBaseOp {

    private static final long serialVersionUID = 1L;

    private String comments = null;
    private String fedUUID = null;
    private TPDFedSystem fedSystem = null;

    static final char KVP_VALUE_START_DELIM = '[';
    static final char KVP_VALUE_END_DELIM = ']';

    public TPDBaseFederationOp() {

    }

    public TPDBaseFederationOp(String name, String fedUUID, String comments, TPDFedSystem fedSystem) {
        super(name);
        this.comments = comments;
        this.fedUUID = fedUUID;
        this.fedSystem = fedSystem;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getFedUUID() {
        return fedUUID;
    }

    public void setFedUUID(String fedUUID) {
        this.fedUUID = fedUUID;
    }

    public TPDFedSystem getFedSystem() {
        return fedSystem;
    }

    public void setFedSystem(TPDFedSystem fedSystem) {
        this.fedSystem = fedSystem;
    }

    public String getKey() {
        if (fedSystem == null)
            return null;

        return "FederationMember_" + fedSystem.getArrayUID();
    }

    public String getValue() {
        if (fedSystem == null)
            return null;

        String jsonString = fedSystem.toJsonString();

        if (jsonString == null || jsonString.isEmpty())
            return null;

        // The escaping keeps the JSON free of the ',' that subclasses put between pairs and of the
        // '[' ']' that wrap each value. No replacement text contains a later target, so the order
        // of the six replacements does not change the result. For example, {"a":[1, 2]} becomes
        // \{"a":<<1##^^2>>\}.
        return jsonString.replace(",", "##").replace(" ", "^^").replace("[", "<<").replace("]", ">>").replace("{", "\\{").replace("}", "\\}");
    }

    public String getKeyValuePairsString() {
        if (fedSystem == null)
            return null;

        String val = fedSystem.getArrayUID() + KVP_VALUE_START_DELIM + getValue() + KVP_VALUE_END_DELIM;
        return getKey() + "=" + val;
    }
}
