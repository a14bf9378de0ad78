/*
 * Records, for one user, the email address text, an on/off email state and a list of per-alert
 * counts, on top of the base object properties. The list starts as an empty CopyOnWriteArrayList
 * in both constructors; setAlertUIDCount stores longer lists trimmed to their last 500 entries.
 * writeExternal stores the whole object as one JSON string via writeUTF, and logs and rethrows if
 * the string is too long. readExternal parses that string into a temporary instance, copies this
 * class's fields through setBaseProperties, then copies each base property through its own setter.
 */
package com.zennoro.inform.data.sysreporter.alerts;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDPersistedBaseObject;
import com.zennoro.inform.data.sysreporter.templates.JsonUtils;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.UTFDataFormatException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * Stores the email record for the user id, email ids, email state and alerts that received the email
 *
 */
public class TPDThresholdAlertEmail extends TPDBaseObject implements TPDPersistedBaseObject {

    private static final Logger logger = Logger.getLogger(TPDThresholdAlertEmail.class);

    private static final long serialVersionUID = 1L;

    /**
     * All addresses are kept in one string, and nothing here splits them.
     */
    private String emailIds;
    private boolean emailState;
    private String userId;
    /**
     * Starts as a CopyOnWriteArrayList, but setAlertUIDCount stores whatever list it receives, so
     * after a set or a read the list may be of another type.
     */
    private List<com.zennoro.inform.data.sysreporter.alerts.TPDThresholdAlertCount> alertUIDCount;

    public TPDThresholdAlertEmail(String emailIds, boolean emailState, String userId) {
        this.emailIds = emailIds;
        this.emailState = emailState;
        this.userId = userId;
        this.alertUIDCount = new CopyOnWriteArrayList<>();
    }

    public TPDThresholdAlertEmail() {
        this.alertUIDCount = new CopyOnWriteArrayList<>();
    }

    public String getEmailIds() {
        return emailIds;
    }

    public void setEmailIds(String emailIds) {
        this.emailIds = emailIds;
    }

    public boolean getEmailState() {
        return emailState;
    }

    public void setEmailState(boolean emailState) {
        this.emailState = emailState;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public List<com.zennoro.inform.data.sysreporter.alerts.TPDThresholdAlertCount> getAlertUIDCount() {
        return alertUIDCount;
    }

    public void setAlertUIDCount(List<com.zennoro.inform.data.sysreporter.alerts.TPDThresholdAlertCount> alertUIDCount) {
        // A null argument throws NullPointerException here.
        int alertUIDCountSize = alertUIDCount.size();
        if (alertUIDCountSize > 500) {
            // keep only the latest 500 entries
            this.alertUIDCount = alertUIDCount.subList(alertUIDCountSize - 500, alertUIDCountSize);
        } else {
            // Lists of 500 or fewer are stored without copying, so the caller and this object
            // share the same list.
            this.alertUIDCount = alertUIDCount;
        }
    }

    @Override
    public boolean equalProperties(final Object obj) {
        if (this == obj) { return true; }
        if ((obj == null) || (getClass() != obj.getClass())) { return false; }

        final TPDThresholdAlertEmail that = (TPDThresholdAlertEmail) obj;

        // The count lists are compared with List.equals, element by element and in order.
        return new EqualsBuilder().appendSuper(super.equalProperties(obj))
                                  .append(emailIds, that.emailIds)
                                  .append(emailState, that.emailState)
                                  .append(userId, that.userId)
                                  .append(alertUIDCount, that.alertUIDCount)
                                  .isEquals();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("TPDThresholdAlertEmail{");
        if (emailIds != null) {
            sb.append("emailIds='").append(emailIds).append('\'');
        }
        // emailState is always printed, while the other fields appear only when not null, and the
        // list appears only as its size.
        sb.append("emailState='").append(emailState).append('\'');

        if (userId != null) {
            sb.append("userId='").append(userId).append('\'');
        }
        if (alertUIDCount != null) {

            sb.append("alertUIDCount='").append(alertUIDCount.size()).append("'");
        }
        sb.append('}');
        return sb.toString();
    }

    /**
     * Jackson implementation to write this object in its JSON form
     */
    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        // The JSON includes every alert count, so its length grows with alertUIDCount; writeUTF
        // rejects strings over 65535 encoded bytes.
        String jsonEquivalent = JsonUtils.serializerMapper.writeValueAsString(this);
        try {
            out.writeUTF(jsonEquivalent);
        } catch (UTFDataFormatException utfex) {
            // On that failure nothing is written for this object, so the error is logged and
            // rethrown to keep the caller from continuing with an incomplete stream.
            logger.warnf("Encountered exception while writing alert criteria :%s email metadata to cache, json length: %s, exception: %s", getName(), jsonEquivalent.length(), utfex);
            throw utfex;
        }
    }

    /**
     * Jackson implementation to read this object from its JSON form
     */
    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // Must mirror writeExternal by reading one string that holds the full JSON.
        final String jsonEquivalent = in.readUTF();
        final TPDThresholdAlertEmail deserializedObject = JsonUtils.deserializerMapper.readValue(jsonEquivalent, TPDThresholdAlertEmail.class);
        // setBaseProperties copies only this class's own fields, so each inherited property is
        // copied on its own below; dropping any of these lines leaves that property at its default
        // after a read.
        setBaseProperties(deserializedObject);
        setUID(deserializedObject.getUID());
        setParentUID(deserializedObject.getParentUID());
        setArrayUID(deserializedObject.getArrayUID());
        setName(deserializedObject.getName());
        setID(deserializedObject.getID());
        setDomain(deserializedObject.getDomain());
        setDomainAllowed(deserializedObject.isDomainAllowed());
        setOverallState(deserializedObject.getOverallState());
        setAtlasCreated(deserializedObject.getAtlasCreated());
        setAtlasModified(deserializedObject.getAtlasModified());
    }

    private void setBaseProperties(TPDThresholdAlertEmail tpdThresholdAlertEmail) {
        this.emailIds = tpdThresholdAlertEmail.emailIds;
        this.emailState = tpdThresholdAlertEmail.emailState;
        this.userId = tpdThresholdAlertEmail.userId;
        // A null list in the source keeps the current list, which the no-arg constructor created
        // empty.
        if (tpdThresholdAlertEmail.getAlertUIDCount() != null) {
            // Copying into a new ArrayList keeps this object from sharing the temporary instance's
            // list, and passing it through setAlertUIDCount applies the 500-entry cap to data read
            // back.
            final List<com.zennoro.inform.data.sysreporter.alerts.TPDThresholdAlertCount> alertCount = new ArrayList<>();
            final List<TPDThresholdAlertCount> tpdThresholdAlertCounts = tpdThresholdAlertEmail.getAlertUIDCount();
            alertCount.addAll(tpdThresholdAlertCounts);
            setAlertUIDCount(alertCount);
        }
    }
}
