package com.zennoro.inform.data.file.op;

import com.zennoro.inform.data.base.op.TPDDomainOp;
import com.zennoro.inform.data.file.TPDFsAntivirusGlobal;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to set the antivirus server information.
 *         Command Syntax:
 *         setfsantivirus vse [/fspg] {fspgroup|fspname|ipaddress} [/vfs] vfsname
 *         +{vendor_ipaddress:port[,...]} | -{vendor_ipaddress:port[,...]} |
 *         {vendor_ipaddress:port[,...]}
 *
 */
public class TPDSetFsAntivirusVSE extends
    TPDDomainOp {

  /**
   * Serial Version ID
   */
  private static final long serialVersionUID = 1L;

  /**
   * VSE (Virus Scanner) to add, remove or set
   */
  private List<TPDFsAntivirusGlobal> vselist = null;

  /**
   * Default constructor
   */
  public TPDSetFsAntivirusVSE() {
  }

  /**
   * Basic constructor to set the the object with a single VSE (Virus Scanner)
   *
   * @param vse the TPDFsAntivirusGlobal object to use
   */
  public TPDSetFsAntivirusVSE(final TPDFsAntivirusGlobal vse) {
    // Wraps a single scanner in a new mutable list. A null argument is still added as an element.
    vselist = new ArrayList<TPDFsAntivirusGlobal>();
    vselist.add(vse);
  }

  /**
   * Basic constructor to set the the object with a list of VSE (Virus Scanner)
   *
   * @param vselist the TPDFsAntivirusGlobal object list to use
   */
  public TPDSetFsAntivirusVSE(final List<TPDFsAntivirusGlobal> vselist) {
    // The caller's list is stored as is, so later changes to it show up here.
    this.vselist = vselist;
  }

  /**
   * @return List containing the TPDFsAntivirusGlobal objects in this class
   */
  public List<TPDFsAntivirusGlobal> getVselist() {
    return vselist;
  }

  /**
   * @param vselist VSE (Virus Scanner) to add, remove or set
   */
  public void setVselist(final List<TPDFsAntivirusGlobal> vselist) {
    this.vselist = vselist;
  }

  /**
   * Helper method to prepare the vse list for use as a command parameter.
   *
   * @return String containing the vselist in the form: vendoripaddress:port,...
   */
  public String getVseListForCommand() {
    String vseString = null;
    // Throws NullPointerException if the list was never set. An empty list yields null, not an
    // empty string.
    for (final TPDFsAntivirusGlobal tmpvse : vselist) {
      if (vseString != null) {
        vseString = vseString + "," + tmpvse.getVendorIPAddr() + ":" + tmpvse.getVendorPort();
      } else {
        vseString = tmpvse.getVendorIPAddr() + ":" + tmpvse.getVendorPort();
      }
    }

    return vseString;
  }

  /**
   * Helper method to prepare the vse list for use as a command parameter.
   *
   * @return String containing the vselist in the form: vendoripaddress:port,...
   */
  public String getVseListForSetCommand() {
    return (getVseListForCommand());
  }

  /**
   * Helper method to prepare the vse list for use as a command parameter.
   *
   * @return String containing the vselist in the form: +vendoripaddress:port,...
   */
  public String getVseListForAddCommand() {
    // The "+" prefix marks an add. For an empty list the result is "+null", because concatenation
    // turns the null into text.
    return ("+" + getVseListForCommand());
  }

  /**
   * Helper method to prepare the vse list for use as a command parameter.
   *
   * @return String containing the vselist in the form: -vendoripaddress:port,...
   */
  public String getVseListForRemoveCommand() {
    // The "-" prefix marks a removal. As with add, an empty list yields "-null".
    return ("-" + getVseListForCommand());
  }
}
