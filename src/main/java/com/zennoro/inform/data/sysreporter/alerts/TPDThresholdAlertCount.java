/*
 * Pairs an alert UID with a long count and persists itself through readExternal and writeExternal
 * as one JSON string. writeExternal serializes this object with the shared JSON mapper and writes
 * the text with writeUTF. readExternal reads that text back, builds a temporary instance from it
 * and copies its two fields into this object through setBaseProperties.
 */
package com.zennoro.inform.data.sysreporter.alerts;

import com.zennoro.inform.data.base.TPDPersistedBaseObject;
import com.zennoro.inform.data.sysreporter.templates.JsonUtils;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * Count record for a single alert UID
 *
 */
public class TPDThresholdAlertCount implements TPDPersistedBaseObject {

    private static final long serialVersionUID = 1L;

    /**
     * Package-private, and read directly by setBaseProperties and equalProperties on other
     * instances.
     */
    String srAlertUID;
    long count;

    /**
     * Leaves srAlertUID null and count at 0 until readExternal or the setters fill them.
     */
    public TPDThresholdAlertCount() {
    }

    public TPDThresholdAlertCount(String srAlertUID, long count) {
        this.srAlertUID = srAlertUID;
        this.count = count;
    }


    public String getSrAlertUID() {
        return srAlertUID;
    }

    public void setSrAlertUID(String srAlertUID) {
        this.srAlertUID = srAlertUID;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    @Override
    public String getUID() {
        return null;    //Not needed
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("TPDThresholdAlertCount{");
        // A null srAlertUID is omitted, which gives output such as
        // TPDThresholdAlertCount{,count='3'}.
        if (srAlertUID != null) {
            sb.append("srAlertUID='").append(srAlertUID).append('\'');
        }
        sb.append(",count='").append(count).append('\'');
        sb.append('}');
        return sb.toString();
    }

    /**
     * Jackson implementation to read this object from its JSON form
     */
    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // writeUTF stores a two-byte length ahead of modified UTF-8 bytes, so this read must stay
        // paired with writeExternal's writeUTF.
        final String jsonEquivalent = in.readUTF();
        final TPDThresholdAlertCount deserializedObject = JsonUtils.deserializerMapper.readValue(jsonEquivalent, TPDThresholdAlertCount.class);
        setBaseProperties(deserializedObject);
    }


    /**
     * Jackson implementation to write this object in its JSON form
     */
    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        // writeUTF throws UTFDataFormatException when the encoded JSON exceeds 65535 bytes.
        String jsonEquivalent = JsonUtils.serializerMapper.writeValueAsString(this);
        out.writeUTF(jsonEquivalent);
    }

    /**
     * Copies both fields from another instance; a null argument throws NullPointerException.
     */
    public void setBaseProperties(TPDThresholdAlertCount tpdThresholdAlertCount) {
        this.srAlertUID = tpdThresholdAlertCount.srAlertUID;
        this.count = tpdThresholdAlertCount.count;
    }

    /**
     * Compares the UID text and the count by value; the class does not override equals, which
     * therefore keeps Object's identity test.
     */
    public boolean equalProperties(final Object obj) {
        if (this == obj) { return true; }
        if ((obj == null) || (getClass() != obj.getClass())) { return false; }

        final TPDThresholdAlertCount that = (TPDThresholdAlertCount) obj;

        return new EqualsBuilder().append(srAlertUID, that.srAlertUID)
                                  .append(count, that.count)
                                  .isEquals();
    }
}
