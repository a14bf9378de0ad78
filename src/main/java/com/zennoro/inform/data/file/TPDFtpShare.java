package com.zennoro.inform.data.file;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * <summary>
 * <p>
 * Class to hold information about an FTP Share In case we want to serialise to Jackson we want all JSON to have a
 * "@class" entry - this allows for polymorphic gets/deletes on the Engine
 * <p>
 * </summary>
 * 
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
public class TPDFtpShare extends TPDFileShare
{
  private static final long serialVersionUID = 1L;

  private String            shareIp           = null;
  private TPDFtpOptions     options           = null;
  private String            ssl               = null;
  private boolean           sslEnabled        = false;
  private String            correctiveAction  = null;

  public TPDFtpShare()
  {
    super();
    setProtocol(TPDFileShareProtocol.FTP);
  }

  /**
   * <summary>
   * Constructs a new share
   * </summary>
   * <param name="UID">
   * The UID to generate this new share under
   * </param>
   * <param name="parentUID">
   * The parent UID which is the array
   * </param>
   */
  public TPDFtpShare(String UID, String parentUID)
  {
    super(UID, parentUID);
    setProtocol(TPDFileShareProtocol.FTP);
  }

  public String getShareIp()
  {
    return shareIp;
  }

  public void setShareIp(String shareIp)
  {
    this.shareIp = shareIp;
  }

  /**
   * The stored ssl string is parsed again on every call, so the answer always follows the latest
   * setSsl value.
   */
  public boolean isSsl()
  {
    return isSslEnabled(ssl);
  }
  
  
  /**
   * Accepts "SSL Enabled" or "true" in any letter case; null or any other text counts as disabled.
   * This also overwrites the sslEnabled field as a side effect.
   */
  public boolean isSslEnabled(String sslString) {
    if ("SSL Enabled".equalsIgnoreCase(sslString) 
        || "true".equalsIgnoreCase(sslString)) {
      sslEnabled = true;
    } else {
      sslEnabled = false;
    }
    return sslEnabled;
  }

  public void setSsl(String ssl)
  {
    this.ssl = ssl;
  }

  public String getCorrectiveAction()
  {
    return correctiveAction;
  }

  public void setCorrectiveAction(String correctiveAction)
  {
    this.correctiveAction = correctiveAction;
  }

  /**
   * sets the options from a TPDFtpOptions
   * 
   * @param options
   */
  public void setOptions(TPDFtpOptions options)
  {
    this.options = options;
  }

  /**
   * sets the options from a string array
   * 
   * @param optionsin
   */
  public void setOptionsFromStringArray(List<String> optionsin)
  {
    // A null or empty list leaves the current options untouched rather than clearing them.
    if (optionsin != null && !optionsin.isEmpty())
    {
      // Construct options string from list to CSString
      String optionstr = new String();
      for (String option : optionsin)
      {
        optionstr += option + ",";

      }
      // Drops the trailing comma, so ["a","b"] becomes "a,b" before it is parsed.
      optionstr = optionstr.substring(0, optionstr.length() - 1);
      setOptionsFromString(optionstr);
    }
  }

  /**
   * 
   * @return options
   */
  public TPDFtpOptions getOptions()
  {
    return options;
  }

  /**
   * 
   * @return options as string
   */
  public String getOptionsAsString()
  {
    if (options != null) { return options.getOptions(); }
    return "";
  }

  /**
   * 
   * @param options
   */
  public void setOptionsFromString(String options)
  {
    this.options = new TPDFtpOptions(options);
  }

  @Override
  public boolean equalProperties(Object obj)
  {
    if (obj == null) { return false; }
    if (this == obj) { return true; }
    if (getClass() != obj.getClass()) { return false; }
    TPDFtpShare other = (TPDFtpShare) obj;

    // Options are compared with equalProperties rather than equals, and two null options count as
    // equal.
    if (options == null ? other.options != null : !options.equalProperties(other.options)) { return false; }

    // Only the raw ssl string is compared, so "true" and "TRUE" differ here even though isSsl
    // gives the same answer for both.
    return new EqualsBuilder().appendSuper(super.equalProperties(obj)).append(shareIp, other.shareIp)
        .append(ssl, other.ssl).append(correctiveAction, other.correctiveAction).isEquals();
  }

  @Override
  public String toString()
  {
    StringBuilder buf = new StringBuilder();

    buf.append("\nFtpShare{" + "name=" + getShareName() + "; fsp=" + getFspName() + "; vfs=" + getVfsName());
    buf.append("; fstore=" + getFstoreName() + "; sharedir=" + getShareDir() + "; comment=" + getComment());
    buf.append("; ip=" + getShareIp() + "; ssl=" + isSsl());
    if (getOptions() != null)
    {
      buf.append("; options=" + getOptions().getOptions());
    }
    buf.append("; uuid=" + getUuid());
    buf.append("; ID=" + getID() + "; UID=" + getUID() + "; parentUID=" + getParentUID() + "; arrayUID="
        + getArrayUID() + "}\n");
    return buf.toString();
  }

}
