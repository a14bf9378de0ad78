/*
 * Records one report file produced by a schedule: scheduler name, report UID, file types, target
 * directory, export location and a directory-access flag, plus the inherited base properties.
 * Externalization stores the whole object as a single JSON string through the JsonUtils mappers.
 * Reading parses that string into a temporary instance, then copies it into this one through
 * setBaseProperties. equals and hashCode look only at the five string fields. Base properties such
 * as UID and name are ignored there, and so is the access flag.
 */
package com.zennoro.inform.data.sysreporter.schedule;

import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDPersistedBaseObject;
import com.zennoro.inform.data.sysreporter.templates.JsonUtils;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Objects;

import org.apache.commons.lang3.builder.EqualsBuilder;

@SuppressWarnings("serial")
public class TPDGenScheduleReport extends TPDBaseObject implements TPDPersistedBaseObject {

    private String schedulerName;
    private String reportUID;
    private String fileTypes;
    private String directoryPath;
    private String exportFileLocation;
    /**
     * Boxed so it can be null; setBaseProperties turns a null source value into false.
     */
    private Boolean hasDirectoryAccess;

    public String getSchedulerName() {
        return this.schedulerName;
    }

    public void setSchedulerName(String schedulerName) {
        this.schedulerName = schedulerName;
    }

    public String getReportUID() {
        return this.reportUID;
    }

    public void setReportUID(String reportUID) {
        this.reportUID = reportUID;
    }

    public String getFileTypes() {
        return this.fileTypes;
    }

    public void setFileTypes(String fileTypes) {
        this.fileTypes = fileTypes;
    }

    public String getDirectoryPath() {
        return this.directoryPath;
    }

    public void setDirectoryPath(String directoryPath) {
        this.directoryPath = directoryPath;
    }

    public String getExportFileLocation() {
        return this.exportFileLocation;
    }

    public void setExportFileLocation(String exportFileLocation) {
        this.exportFileLocation = exportFileLocation;
    }

    public Boolean isHasDirectoryAccess() {
        return hasDirectoryAccess;
    }

    public void setHasDirectoryAccess(Boolean hasDirectoryAccess) {
        this.hasDirectoryAccess = hasDirectoryAccess;
    }

    /**
     * Plain concatenation with no separator, so directoryPath must already end with a path
     * separator; e.g. "/reports/" plus name "daily.pdf" gives "/reports/daily.pdf". A null
     * directoryPath yields a path starting with "null".
     */
    public String getFilePath() {
        // directory path followed by the generated file name
        return this.directoryPath + name;
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        // writeUTF accepts at most 65535 encoded bytes and throws UTFDataFormatException beyond
        // that, which limits the JSON size.
        String jsonEquivalent = JsonUtils.serializerMapper.writeValueAsString(this);
        out.writeUTF(jsonEquivalent);
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        String jsonEquivalent = in.readUTF();
        // readExternal must fill the existing object, so the parsed copy is discarded after its
        // fields are copied over.
        TPDGenScheduleReport deserializedObject =
                JsonUtils.deserializerMapper.readValue(jsonEquivalent, TPDGenScheduleReport.class);
        setBaseProperties(deserializedObject);
    }

    @Override
    public boolean equalProperties(Object obj) {
        // Calls the inherited equals rather than the override below, so property equality follows
        // the base-class rule, not the five string fields.
        return super.equals(obj);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        TPDGenScheduleReport that = (TPDGenScheduleReport) obj;

        // Two records with the same five strings are equal even if their UIDs, names or access
        // flags differ.
        return new EqualsBuilder().
                append(this.schedulerName, that.schedulerName).
                append(this.reportUID, that.reportUID).
                append(this.fileTypes, that.fileTypes).
                append(this.directoryPath, that.directoryPath).
                append(this.exportFileLocation, that.exportFileLocation).isEquals();
    }

    @Override
    public int hashCode() {
        // Uses exactly the fields compared in equals, keeping equal records in the same hash
        // bucket.
        return Objects.hash(this.schedulerName, this.reportUID, this.fileTypes, this.directoryPath,
                this.exportFileLocation);
    }

    /**
     * Shallow copy of every field of this class and of the base object; the string references are
     * shared with the source.
     */
    public void setBaseProperties(TPDGenScheduleReport schedulerStore) {
        this.schedulerName = schedulerStore.schedulerName;
        this.reportUID = schedulerStore.reportUID;
        this.fileTypes = schedulerStore.fileTypes;
        this.directoryPath = schedulerStore.directoryPath;
        this.exportFileLocation = schedulerStore.exportFileLocation;
        // After this copy the access flag is never null, even when the source JSON lacked it.
        if (schedulerStore.hasDirectoryAccess == null)
            this.hasDirectoryAccess = false;
        else this.hasDirectoryAccess = schedulerStore.hasDirectoryAccess;
        this.setUID(schedulerStore.getUID());
        this.setParentUID(schedulerStore.getParentUID());
        this.setArrayUID(schedulerStore.getArrayUID());
        this.setName(schedulerStore.getName());
        this.setID(schedulerStore.getID());
        this.setDomain(schedulerStore.getDomain());
        this.setDomainAllowed(schedulerStore.isDomainAllowed());
        this.setOverallState(schedulerStore.getOverallState());
        this.setAtlasCreated(schedulerStore.getAtlasCreated());
        this.setAtlasModified(schedulerStore.getAtlasModified());
    }

    @Override
    public String toString() {
        // Null string fields are left out; hasDirectoryAccess is always printed, even as null, and
        // the base text is placed inside the closing brace.
        final StringBuilder sb = new StringBuilder("TPDGenScheduleReport{");
        if (schedulerName != null)
            sb.append("schedulerName='").append(schedulerName).append('\'');
        if (reportUID != null)
            sb.append(", reportUID='").append(reportUID).append('\'');
        if (fileTypes != null)
            sb.append(", fileTypes='").append(fileTypes).append('\'');
        if (directoryPath != null)
            sb.append(", directoryPath='").append(directoryPath).append('\'');
        if (exportFileLocation != null)
            sb.append(", exportFileLocation='").append(exportFileLocation).append('\'');
        sb.append(", hasDirectoryAccess='").append(hasDirectoryAccess).append('\'');
        sb.append(", ").append(super.toString());
        sb.append("}");
        return sb.toString();
    }
}
