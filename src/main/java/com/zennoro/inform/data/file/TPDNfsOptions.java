/*
 * Converts NFS export options between a comma-separated option string and typed fields. The string
 * constructor parses each token into permission, privilege, three Boolean flags and audit
 * operations, and collects anything it does not recognise in otherOptions. getOptions writes the
 * fields back in a fixed order, so parsing a string and then calling getOptions gives a canonical
 * string. Equality and hashing both use all seven option fields. A null field means the option was
 * absent, not that it is false.
 */
package com.zennoro.inform.data.file;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.zennoro.inform.data.base.TPDUpdateable;
import com.zennoro.inform.util.TPDStringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * <summary>
 * <p>
 * Class to hold the export options of an NFS Share. In case we want to serialise to Jackson we want all JSON
 * to have an entry "@class" entry - this allows for polymorphic gets/deletes on the Engine
 * </p>
 * </summary>
 * 
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
public class TPDNfsOptions implements TPDUpdateable
{
  private static final long     serialVersionUID = -2092551146876005886L;

  /**
   * Each Boolean is tri-state: null leaves the option out of getOptions, and TRUE or FALSE picks
   * one of its two tokens, e.g. allowRequests TRUE gives "insecure" and FALSE gives "secure".
   */
  Boolean                       allowRequests    = null;
  Boolean                       noWriteDelay     = null;
  TPDNfsPrivilege               privilege        = null;
  TPDNfsPermission              permission       = null;
  /**
   * Starts empty rather than null, so a string with no audit tokens yields an empty list;
   * setAuditOperations can still replace it with null.
   */
  List<TPDNfsAuditOption> auditOperations = new ArrayList<>();
  Boolean                       skipAuthentication = null;
  String                        otherOptions     = null;
  
  public TPDNfsOptions(){ }

  /**
   * <summary>
   * Constructor from a comma separated string of options
   * </summary>
   * 
   * @param optionStr
   */
  public TPDNfsOptions(String optionStr)
  {
    // A null string leaves every field null and the audit list empty.
    if (optionStr != null){
      String[] options = optionStr.split(",");

      for (String option : options){
        // Tokens are trimmed before matching, so "rw, root_squash" matches both; matching is
        // case-sensitive, so "RW" falls to the default branch.
        switch (option.trim()){
          case "ro":
            // "rw" outranks "ro" in either order: for "ro,rw" the rw branch overwrites, and for
            // "rw,ro" ro only fills an empty permission, so both end READ_WRITE.
            if (permission == null) {
              permission = TPDNfsPermission.READ_ONLY;
            }
            break;
          case "rw":
            permission = TPDNfsPermission.READ_WRITE;
            break;
          // Privilege precedence is ALL_SQUASH over ROOT_SQUASH over NO_ROOT_SQUASH: all_squash
          // always overwrites, root_squash replaces only null or NO_ROOT_SQUASH, and
          // no_root_squash only fills null, so "all_squash,root_squash" stays ALL_SQUASH.
          case "all_squash":
            privilege = TPDNfsPrivilege.ALL_SQUASH;
            break;
          case "no_all_squash":
            // Default behaviour, no need to do anything with this
            break;
          case "no_root_squash":
            if (privilege == null) {
              privilege = TPDNfsPrivilege.NO_ROOT_SQUASH;
            }
            break;
          case "root_squash":
            if (privilege == null 
                || privilege == TPDNfsPrivilege.NO_ROOT_SQUASH) {
              privilege = TPDNfsPrivilege.ROOT_SQUASH;
            }
            break;
          // For the paired flags secure/insecure, wdelay/no_wdelay and auth_nlm/no_auth_nlm, the
          // last token in the string wins.
          case "secure":
            setAllowRequests(Boolean.FALSE);
            break;    
          case "insecure":
            setAllowRequests(Boolean.TRUE);
            break;    
          case "no_wdelay":
            setNoWriteDelay(Boolean.TRUE);
            break;
          case "wdelay":
            setNoWriteDelay(Boolean.FALSE);
            break;
          case "no_auth_nlm":
            setSkipAuthentication(Boolean.TRUE);
            break;
          case "auth_nlm":
            setSkipAuthentication(Boolean.FALSE);
            break;
          // Repeated audit tokens are each appended, so "audit_read,audit_read" leaves AUDIT_READ
          // in the list twice.
          case "audit_attr":
            addAuditOption(TPDNfsAuditOption.AUDIT_ATTR);
            break;
          case "audit_meta":
            addAuditOption(TPDNfsAuditOption.AUDIT_META);
            break;
          case "audit_open":
            addAuditOption(TPDNfsAuditOption.AUDIT_OPEN);
            break;
          case "audit_close":
            addAuditOption(TPDNfsAuditOption.AUDIT_CLOSE);
            break;
          case "audit_read":
            addAuditOption(TPDNfsAuditOption.AUDIT_READ);
            break;
          case "audit_write":
            addAuditOption(TPDNfsAuditOption.AUDIT_WRITE);
            break;
          default:
            if (otherOptions != null && !otherOptions.isEmpty()){
              otherOptions += ",";
              otherOptions += option;
            } else {
              otherOptions = option;
            }
        }
      }
      // Routes the collected string through setOtherOptions so it is stored via
      // TPDStringUtil.sortCSVString, the same as with the full constructor and the setter.
      setOtherOptions(otherOptions);
    }
  }

  /**
   * <summary>
   * Full constructor
   * </summary>
   * 
   * @param allowRequests
   * @param noWriteDelay
   * @param privilege
   * @param permission
   * @param skipAuthentication
   * @param otherOptions
   */
  public TPDNfsOptions(Boolean allowRequests, Boolean noWriteDelay, TPDNfsPrivilege privilege, TPDNfsPermission permission,
      Boolean skipAuthentication, String otherOptions)
  {
    this.allowRequests = allowRequests;
    this.noWriteDelay = noWriteDelay;
    this.privilege = privilege;
    this.permission = permission;
    this.skipAuthentication = skipAuthentication;
    // This constructor adds no audit operations, so the list stays empty.
    this.setOtherOptions(otherOptions);
  }

  public void setAllowRequests(Boolean allowRequests)
  {
    this.allowRequests = allowRequests;
  }

  public Boolean getAllowRequests()
  {
    return allowRequests;
  }

  public void setNoWriteDelay(Boolean noWriteDelay)
  {
    this.noWriteDelay = noWriteDelay;
  }

  public Boolean getNoWriteDelay()
  {
    return noWriteDelay;
  }

  public void setPrivilege(TPDNfsPrivilege privilege)
  {
    this.privilege = privilege;
  }

  public TPDNfsPrivilege getPrivilege()
  {
    return privilege;
  }

  public void setPermission(TPDNfsPermission permission)
  {
    this.permission = permission;
  }

  public TPDNfsPermission getPermission()
  {
    return permission;
  }

  public void setSkipAuthentication(Boolean skipAuthentication)
  {
    this.skipAuthentication = skipAuthentication;
  }

  public Boolean getSkipAuthentication()
  {
    return skipAuthentication;
  }

  public void setOtherOptions(String otherOptions)
  {
    this.otherOptions = TPDStringUtil.sortCSVString(otherOptions, ",");
  }

  public String getOtherOptions()
  {
    return otherOptions;
  }

  public List<TPDNfsAuditOption> getAuditOperations()
  {
    return auditOperations;
  }

  public void setAuditOperations(List<TPDNfsAuditOption> auditOperations)
  {
    this.auditOperations = auditOperations;
  }
  
  /**
   * Recreates the list when setAuditOperations left it null; otherwise it appends to whatever list
   * is stored, which may be the caller's own list because the setter keeps the reference it is
   * given.
   */
  public void addAuditOption(TPDNfsAuditOption auditOption){
    if (auditOperations == null){
      auditOperations = new ArrayList<TPDNfsAuditOption>();
    }
    auditOperations.add(auditOption);
  }  

  /**
   * equals delegates to equalProperties, and hashCode combines the same seven fields, so equal
   * option sets hash alike.
   */
  @Override
  public boolean equals(Object obj)
  {
    return equalProperties(obj);
  }

  @Override
  public int hashCode()
  {
    int result = allowRequests != null ? allowRequests.hashCode() : 0;
    result = 31 * result + (noWriteDelay != null ? noWriteDelay.hashCode() : 0);
    result = 31 * result + (privilege != null ? privilege.hashCode() : 0);
    result = 31 * result + (permission != null ? permission.hashCode() : 0);
    result = 31 * result + (skipAuthentication != null ? skipAuthentication.hashCode() : 0);
    result = 31 * result + (auditOperations != null ? auditOperations.hashCode() : 0);
    result = 31 * result + (otherOptions != null ? otherOptions.hashCode() : 0);
    return result;
  }

  @Override
  public boolean equalProperties(Object obj)
  {
    if (this == obj) { return true; }
    if (obj == null) { return false; }
    if (getClass() != obj.getClass()) { return false; }
    TPDNfsOptions other = (TPDNfsOptions) obj;
    
    // Audit operations compare as lists, so the same operations in a different order, or with a
    // duplicate, make two option sets unequal.
    return new EqualsBuilder().append(allowRequests, other.allowRequests)
    .append(noWriteDelay, other.noWriteDelay)
    .append(auditOperations, other.auditOperations)
    .append(otherOptions, other.otherOptions)
    .append(permission, other.permission)
    .append(privilege, other.privilege)
    .append(skipAuthentication, other.skipAuthentication)
    .isEquals();
  }

  /**
   * Method to return a string representing the options
   * 
   * @return
   */
  public String getOptions()
  {
    // Stays null when no field is set, so an all-null object returns null rather than an empty
    // string.
    String rtnString = null;

    // Tokens are written in a fixed order: permission, privilege, secure flag, write delay,
    // authentication, audit, others. For example, READ_WRITE with ROOT_SQUASH and allowRequests
    // TRUE gives "rw,root_squash,insecure".
    if (permission != null)
    {
      if (permission == TPDNfsPermission.READ_WRITE)
      {
        rtnString = appendOption(rtnString, "rw");
      } else
      // Read only
      {
        rtnString = appendOption(rtnString, "ro");
      }
    }

    if (privilege != null)
    {
      if (privilege == TPDNfsPrivilege.ALL_SQUASH)
      {
        rtnString = appendOption(rtnString, "all_squash");
      } else
      if (privilege == TPDNfsPrivilege.NO_ROOT_SQUASH)
      {
        rtnString = appendOption(rtnString, "no_root_squash");
      } else
      if (privilege == TPDNfsPrivilege.ROOT_SQUASH)
      {
        rtnString = appendOption(rtnString, "root_squash");
      }
    }

    if (allowRequests != null)
    {
      if (allowRequests)
      {
        rtnString = appendOption(rtnString, "insecure");
      } else
      {
        rtnString = appendOption(rtnString, "secure");
      }
    }

    if (noWriteDelay != null)
    {
      if (noWriteDelay)
        rtnString = appendOption(rtnString, "no_wdelay");
      else
        rtnString = appendOption(rtnString, "wdelay");
    }

    if (skipAuthentication != null)
    {
      if (skipAuthentication)
        rtnString = appendOption(rtnString, "no_auth_nlm");
      else
        rtnString = appendOption(rtnString, "auth_nlm");
    }

    // Add Audit operations to options
    if (auditOperations != null && !auditOperations.isEmpty())
    {
      // This uses the constant name of each audit option, so the written tokens match the
      // parser's "audit_*" names.
      rtnString = appendOption(rtnString,auditOperations.stream()
          .map(option -> option.name().toLowerCase(Locale.ROOT))
          .collect(Collectors.joining(",")));
    }
    
    // An empty otherOptions is skipped so that no trailing comma is written.
    if (otherOptions != null && !otherOptions.isEmpty())
    {
      rtnString = appendOption(rtnString, otherOptions);
    }
    return rtnString;
  }

  /**
   * A null accumulator means no token has been written yet, so the first option is taken as is and
   * each later one gets a leading comma.
   */
  private String appendOption(String currentOptions, String option)
  {
    if (currentOptions == null)
    {
      currentOptions = option;
    } else
    {
      currentOptions += ",";
      currentOptions += option;
    }

    return currentOptions;
  }

  /**
   * Method to return true if any of advanced options are set
   * @return
   */
  public boolean hasAdvanceOption()
  {
    // Only the three Boolean flags and otherOptions count here; permission, privilege and audit
    // operations do not, and a non-null but empty otherOptions still counts as set.
    if (allowRequests == null && noWriteDelay == null && skipAuthentication == null && otherOptions == null)
    {
      return false;
    }

    return true;
  }
}
