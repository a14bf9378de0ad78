package com.zennoro.inform.data.event.internal;

import com.zennoro.inform.data.base.TPDBaseObject;

import java.util.Objects;

/**
 * Identifies a component of an internal event by its numeric ID and name. An ID of -1 marks a
 * name-only component. Equality and hashing use both fields, so the event's sets hold each
 * component once.
 */
public class TPDComponentID {

  private final long   id;
  private final String name;

  public TPDComponentID(long id, String name) {
    this.id = id;
    this.name = name;
  }

  public static TPDComponentID make(TPDBaseObject object) {
    // Takes the object's current ID and name; later changes to the object do not reach this ID.
    return new TPDComponentID(object.getID(), object.getName());
  }

  /**
   * Both fields are final, so the copy equals the original.
   */
  public TPDComponentID copy() {
    return new TPDComponentID(id, name);
  }

  public long getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof TPDComponentID)) {
      return false;
    }
    TPDComponentID other = (TPDComponentID) obj;
    // Objects.equals lets two null names match.
    return id == other.id && Objects.equals(name, other.name);
  }

  @Override
  public int hashCode() {
    // Uses the same fields as equals.
    return Objects.hash(id, name);
  }

  @Override
  public String toString() {
    return "id=" + id + ", name=" + name;
  }
}
