package com.zennoro.inform.data.base;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zennoro.inform.data.Immutable;

import org.apache.commons.lang3.StringUtils;

/**
 * Three free-text descriptors, all fixed at build time.
 */
@JsonDeserialize(builder = TPDDescriptors.Builder.class)
public class TPDDescriptors implements TPDUpdateable, Immutable {

  private static final long serialVersionUID = 1L;

  private final String location;

  private final String contact;

  private final String comment;

  /**
   * Get the location of the object.
   *
   * @return a String for the location of the object
   */
  public String getLocation() {
    return location;
  }

  /**
   * Get the contact information for managing this object.
   *
   * @return a String for the contact information
   */
  public String getContact() {
    return contact;
  }

  /**
   * Get the comment for the object.
   *
   * @return a String for the comment for the object
   */
  public String getComment() {
    return comment;
  }

  public boolean isEmpty() {
    // null and "" both count as absent, so a location of "" with the other two null is empty.
    return (location == null || location.isEmpty()) && (contact == null || contact.isEmpty()) && (comment == null || comment.isEmpty());
  }

  @Override
  public boolean equalProperties(final Object obj) {
    if (obj == null) {
      return false;
    }
    // instanceof lets subclass instances compare on these three fields.
    if (!(obj instanceof TPDDescriptors)) {
      return false;
    }
    final TPDDescriptors other = (TPDDescriptors) obj;

    // StringUtils.equals treats two nulls as equal but null and "" as different. Two objects can
    // therefore both be empty and still not have equal properties.
    if (!StringUtils.equals(location, other.location)) {
      return false;
    }
    if (!StringUtils.equals(contact, other.contact)) {
      return false;
    }
    if (!StringUtils.equals(comment, other.comment)) {
      return false;
    }
    return true;
  }

  /**
   * Builder base class for subclass TPDDescriptors.
   *
   * @param <T>
   *          the type of builder that extends from this class
   */
  @JsonPOJOBuilder(withPrefix = "set")
  public static class Builder<T extends Builder> {

    private String location = null;

    private String contact = null;

    private String comment = null;

    /**
     * The copy must be non-null. newBuilder(copy) handles the null case before calling this.
     */
    public Builder(final TPDDescriptors copy) {
      this.location = copy.location;
      this.contact = copy.contact;
      this.comment = copy.comment;
    }

    public Builder() {
    }

    public T setLocation(final String location) {
      this.location = location;
      // The unchecked cast lets a subclass builder chain its own setters. It holds only when T is
      // the runtime class of this builder.
      return (T) this;
    }

    public T setContact(final String contact) {
      this.contact = contact;
      return (T) this;
    }

    public T setComment(final String comment) {
      this.comment = comment;
      return (T) this;
    }

    /**
     * Always builds a plain TPDDescriptors, even from a subclass builder.
     */
    public TPDDescriptors build() {
      return new TPDDescriptors(this);
    }

  }

  public TPDDescriptors(final Builder builder) {
    this.location = builder.location;
    this.contact = builder.contact;
    this.comment = builder.comment;
  }

  public static Builder newBuilder() {
    return new Builder<>();
  }

  public static Builder newBuilder(final TPDDescriptors copy) {
    if (copy == null) {
      return newBuilder();
    }
    return new Builder<>(copy);
  }

}
