/*
 * Holds six string filters for a histogram query: low and high service buckets, low and high
 * IO-size buckets, IO types and access count. The class is a persisted base object. Equality and
 * hashing use exactly these six fields, so two instances with different UIDs or names still
 * compare equal. writeExternal writes the object as one JSON string with writeUTF. readExternal
 * reads it back, parses a temporary instance, and setBaseProperties copies that instance's six
 * fields and ten inherited base properties into this one.
 */
package com.zennoro.inform.data.sysreporter.templates;

import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDPersistedBaseObject;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Objects;

import org.apache.commons.lang3.builder.EqualsBuilder;

public class TPDHistogramQueryParameters extends TPDBaseObject implements TPDPersistedBaseObject {

  private static final long serialVersionUID = 1L;

  /**
   * All six values are kept as strings. Nothing in the class parses them or checks a low bound
   * against its high bound.
   */
  private String lowServiceBucket;
  private String highServiceBucket;
  private String lowIOSizeBucket;
  private String highIOSizeBucket;
  private String ioTypes;
  private String accessCount;

  public String getLowServiceBucket() {
    return this.lowServiceBucket;
  }

  public void setLowServiceBucket(String lowServiceBucket) {
    this.lowServiceBucket = lowServiceBucket;
  }

  public String getHighServiceBucket() {
    return this.highServiceBucket;
  }

  public void setHighServiceBucket(String highServiceBucket) {
    this.highServiceBucket = highServiceBucket;
  }

  public String getHighIOSizeBucket() {
    return this.highIOSizeBucket;
  }

  public void setHighIOSizeBucket(String highIOSizeBucket) {
    this.highIOSizeBucket = highIOSizeBucket;
  }

  public String getIoTypes() {
    return this.ioTypes;
  }

  public void setIoTypes(String ioTypes) {
    this.ioTypes = ioTypes;
  }

  public String getLowIOSizeBucket() {
    return this.lowIOSizeBucket;
  }

  public void setLowIOSizeBucket(String lowIOSizeBucket) {
    this.lowIOSizeBucket = lowIOSizeBucket;
  }

  public String getAccessCount() {
    return this.accessCount;
  }

  public void setAccessCount(String accessCount) {
    this.accessCount = accessCount;
  }

  @Override
  public int hashCode() {
    // Hashes the same six fields that equals compares, so equal instances get equal hash codes.
    // Inherited fields are not included.
    return Objects.hash(this.lowServiceBucket, this.highServiceBucket, this.lowIOSizeBucket,
        this.highIOSizeBucket, this.ioTypes, this.accessCount);
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }
    if (obj == this) {
      return true;
    }
    // The exact class comparison means an instance of a subclass never equals an instance of this
    // class.
    if (obj.getClass() != getClass()) {
      return false;
    }

    TPDHistogramQueryParameters that = (TPDHistogramQueryParameters) obj;

    return new EqualsBuilder().append(this.lowServiceBucket, that.lowServiceBucket)
        .append(this.highServiceBucket, that.highServiceBucket)
        .append(this.lowIOSizeBucket, that.lowIOSizeBucket)
        .append(this.highIOSizeBucket, that.highIOSizeBucket)
        .append(this.accessCount, that.accessCount).append(this.ioTypes, that.ioTypes).isEquals();
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("TPDHistogramQueryParameters{");
    // Only the first field has no leading separator. If lowServiceBucket is null and
    // highServiceBucket is "5", the result is TPDHistogramQueryParameters{,
    // highServiceBucket='5'}.
    if (this.lowServiceBucket != null) {
      sb.append("lowServiceBucket='").append(this.lowServiceBucket).append('\'');
    }
    if (this.highServiceBucket != null) {
      sb.append(", highServiceBucket='").append(this.highServiceBucket).append('\'');
    }
    if (this.lowIOSizeBucket != null) {
      sb.append(", lowIOSizeBucket='").append(this.lowIOSizeBucket).append('\'');
    }
    if (this.highIOSizeBucket != null) {
      sb.append(", highIOSizeBucket='").append(this.highIOSizeBucket).append('\'');
    }
    if (this.ioTypes != null) {
      sb.append(", ioTypes='").append(this.ioTypes).append('\'');
    }
    if (this.accessCount != null) {
      sb.append(", accessCount='").append(this.accessCount).append('\'');
    }
    sb.append('}');
    return sb.toString();
  }

  @Override
  public void writeExternal(ObjectOutput out) throws IOException {
    final String jsonEquivalent = JsonUtils.serializerMapper.writeValueAsString(this);
    // writeUTF throws UTFDataFormatException when the modified UTF-8 encoding of the JSON exceeds
    // 65535 bytes, so the six strings together must stay within that size.
    out.writeUTF(jsonEquivalent);
  }

  @Override
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    // Must mirror writeExternal, since the stream holds exactly one writeUTF string.
    final String jsonEquivalent = in.readUTF();
    final TPDHistogramQueryParameters deserializedObject = JsonUtils.deserializerMapper
        .readValue(jsonEquivalent, TPDHistogramQueryParameters.class);
    setBaseProperties(deserializedObject);
  }

  /**
   * Copies the six query fields, then the base properties listed below. A deserialized instance
   * therefore replaces this object's identity fields as well as its filters.
   */
  public void setBaseProperties(TPDHistogramQueryParameters queryParameters) {
    this.lowServiceBucket = queryParameters.lowServiceBucket;
    this.highServiceBucket = queryParameters.highServiceBucket;
    this.lowIOSizeBucket = queryParameters.lowIOSizeBucket;
    this.highIOSizeBucket = queryParameters.highIOSizeBucket;
    this.accessCount = queryParameters.accessCount;
    this.ioTypes = queryParameters.ioTypes;

    // Inherited properties are copied one by one through their setters. Any base property not
    // listed here is not restored by readExternal.
    setUID(queryParameters.getUID());
    setParentUID(queryParameters.getParentUID());
    setArrayUID(queryParameters.getArrayUID());
    setName(queryParameters.getName());
    setID(queryParameters.getID());
    setDomain(queryParameters.getDomain());
    setDomainAllowed(queryParameters.isDomainAllowed());
    setOverallState(queryParameters.getOverallState());
    setAtlasCreated(queryParameters.getAtlasCreated());
    setAtlasModified(queryParameters.getAtlasModified());
  }
}
