/*
 * Holds a map from string keys to string lists along with a user UID and user name, and persists
 * them as JSON through JsonUtils. Equality looks only at these three fields, and toString prints
 * each one that is non-null before the base object's text. readExternal parses a new instance,
 * then copies each listed inherited base property and the three own fields onto this one with
 * setters.
 */
package com.zennoro.inform.data.sysreporter.templates;

import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDPersistedBaseObject;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;

public class TPDDeletedSysPublishedReports extends TPDBaseObject implements TPDPersistedBaseObject {
    private static final long serialVersionUID = 1L;

    /**
     * The map reference is passed through setters and readExternal as is, so the restored object
     * and the parsed copy share one map.
     */
    private Map<String, List<String>> deletedReports;
    private String userUID;
    private String userName;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserUID() {
        return userUID;
    }

    public void setUserUID(String userUID) {
        this.userUID = userUID;
    }

    public Map<String, List<String>> getDeletedReports() {
        return deletedReports;
    }

    public void setDeletedReports(Map<String, List<String>> deletedReports) {
        this.deletedReports = deletedReports;
    }

    @Override
    public boolean equalProperties(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        TPDDeletedSysPublishedReports that = (TPDDeletedSysPublishedReports) obj;
        // Inherited base-object state takes no part, so two objects with the same three fields but
        // different UIDs or names compare equal here.
        return new EqualsBuilder().append(deletedReports, that.deletedReports)
                .append(userUID, that.userUID)
                .append(userName, that.userName)
                .isEquals();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("TPDDeletedSysPublishedReports{");
        if (deletedReports != null) {
            sb.append("deletedReports='").append(deletedReports).append('\'');
        }
        if (userUID != null) {
            sb.append("userUID='").append(userUID).append("'");
        }
        if (userName != null) {
            sb.append("userName='").append(userName).append("'");
        }
        sb.append('}');
        sb.append(super.toString());
        return sb.toString();
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        String jsonEquivalent = JsonUtils.serializerMapper.writeValueAsString(this);
        JsonUtils.writeJson(out, jsonEquivalent);
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        String jsonEquivalent = JsonUtils.readJson(in);
        TPDDeletedSysPublishedReports reportTemplate = JsonUtils.deserializerMapper.readValue(jsonEquivalent,
                TPDDeletedSysPublishedReports.class);
        // Each inherited property is set one by one; a base property left out of this list would
        // keep whatever value this instance had before reading.
        setUID(reportTemplate.getUID());
        setParentUID(reportTemplate.getParentUID());
        setArrayUID(reportTemplate.getArrayUID());
        setName(reportTemplate.getName());
        setID(reportTemplate.getID());
        setDomain(reportTemplate.getDomain());
        setDomainAllowed(reportTemplate.isDomainAllowed());
        setOverallState(reportTemplate.getOverallState());
        setAtlasCreated(reportTemplate.getAtlasCreated());
        setAtlasModified(reportTemplate.getAtlasModified());
        setStickyObject(reportTemplate.isStickyObject());
        setDeletedReports(reportTemplate.getDeletedReports());
        setUserUID(reportTemplate.getUserUID());
        setUserName(reportTemplate.getUserName());
    }
}
