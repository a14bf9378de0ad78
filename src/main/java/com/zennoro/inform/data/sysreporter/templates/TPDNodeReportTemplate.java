/*
 * Holds the five node-level string fields of a performance report template on top of the base
 * template properties, and picks a command string from the base subcomponent name. equalProperties
 * and toString cover the base properties plus these fields. Externalization goes through JSON:
 * writeExternal serializes the whole object, and readExternal parses that text into a separate
 * instance and copies its state into this one.
 */
package com.zennoro.inform.data.sysreporter.templates;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.apache.commons.lang3.builder.EqualsBuilder;

public class TPDNodeReportTemplate extends TPDPerformanceReportTemplate {

    private static final long serialVersionUID = 1L;

    private String nodes;
    private String asicId;
    private String name;
    private String toAsic;
    private String toNode;

    public String getNodes() {
        return nodes;
    }

    public void setNodes(String nodes) {
        this.nodes = nodes;
    }

    public String getAsicId() {
        return asicId;
    }

    public void setAsicId(String asicId) {
        this.asicId = asicId;
    }

    /**
     * Neither accessor calls the base version, so the value lives only in this class's own name
     * field.
     */
    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public String getToAsic() {
        return toAsic;
    }

    public void setToAsic(String toAsic) {
        this.toAsic = toAsic;
    }

    public String getToNode() {
        return toNode;
    }

    public void setToNode(String toNode) {
        this.toNode = toNode;
    }


    /**
     * Each of the four known subcomponent names maps to one command, for example "NODE_CPU" gives
     * "srstatcpu". Any other name falls through and returns null, and a null subcomponent name
     * makes the string switch throw NullPointerException.
     */
    @Override
    public String getOnNodeSrCommand() {
        String srCommand = null;
        switch (getSubComponentName())
        {
            case "NODE_CACHE":
                srCommand = "srstatcmp";
                break;
            case "NODE_CPU":
                srCommand = "srstatcpu";
                break;
            case "NODE_FLASHCACHE":
                srCommand = "srstatcache";
                break;
            case "NODE_LINK":
                srCommand = "srstatlink";
                break;
        }

        return srCommand;
    }


    @Override
    public boolean equalProperties(Object obj) {
        if (this == obj) return true;
        // Requires the exact same class, so a subclass instance never compares equal. The base
        // properties are compared first, then this class's five fields.
        if (obj == null || getClass() != obj.getClass()) return false;
        TPDNodeReportTemplate that = (TPDNodeReportTemplate) obj;
        return new EqualsBuilder().appendSuper(super.equalProperties(obj)).append(nodes, that.nodes).append(asicId, that.asicId).append(name, that.name)
                .append(toNode, that.toNode).append(toAsic, that.toAsic).isEquals();
    }

    /**
     * Null fields are omitted and present ones get no separator, so nodes "a" and name "b" print
     * as TPDNodeReportTemplate{nodes='a'name='b'}, followed directly by the base toString text.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("TPDNodeReportTemplate{");
        if (nodes != null)
            sb.append("nodes='").append(nodes).append('\'');
        if (asicId != null)
            sb.append("asicId='").append(asicId).append('\'');
        if (name != null)
            sb.append("name='").append(name).append('\'');
        if (toNode != null)
            sb.append("toNode='").append(toNode).append('\'');
        if (toAsic != null)
            sb.append("toAsic='").append(toAsic).append('\'');
        sb.append('}');
        sb.append(super.toString());
        return sb.toString();
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        // The whole object, base properties included, goes out as one JSON string. writeJson sends
        // one over 65535 encoded bytes as a string object after an empty writeUTF.
        String jsonEquivalent = JsonUtils.serializerMapper.writeValueAsString(this);
        JsonUtils.writeJson(out, jsonEquivalent);
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // Expects the JSON text written by writeExternal, read back through the matching JsonUtils
        // call.
        String jsonEquivalent = JsonUtils.readJson(in);
        TPDNodeReportTemplate deserializedObject = JsonUtils.deserializerMapper
                .readValue(jsonEquivalent, TPDNodeReportTemplate.class);
        // The parsed instance is only a carrier: its base properties are copied first, then this
        // class's five fields, so this object ends up with the deserialized state.
        super.setBaseProperties(deserializedObject);
        nodes = deserializedObject.nodes;
        asicId = deserializedObject.asicId;
        name = deserializedObject.name;
        toAsic = deserializedObject.toAsic;
        toNode = deserializedObject.toNode;
    }

}
