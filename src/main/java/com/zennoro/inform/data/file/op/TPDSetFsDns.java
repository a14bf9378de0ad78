package com.zennoro.inform.data.file.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;

import java.util.List;

/**
 * This class is used to set the DNS addresses mapped to the system name.
 *
 *
 *         Command Syntax:
 *         setfsdns servers=dns_addresses [suffixes=dns_suffixes]
 *
 */
public class TPDSetFsDns extends
    TPDBaseOp {

  private static final long serialVersionUID = 3331257910114222377L;

  /**
   * List containing the DNS Addresses to use.
   */
  private List<String> dnsAddresses = null;

  /**
   * List containing the DNS Suffixes
   */
  private List<String> dnsSuffixes = null;

  /**
   * Default constructor
   */
  public TPDSetFsDns() {
  }

  /**
   * Basic constructor to set the DNS addresses and suffixes values
   *
   * @param dnsaddresses the list of dnsaddresses
   * @param dnssuffixes the list of dns suffixes
   */
  public TPDSetFsDns(final List<String> dnsaddresses, final List<String> dnssuffixes) {
    // Both lists are stored by reference. The string getters throw NullPointerException if a list
    // is null.
    dnsAddresses = dnsaddresses;
    dnsSuffixes = dnssuffixes;
  }

  /**
   * @return List containing the dns addresses
   */
  public List<String> getDnsAddresses() {
    return dnsAddresses;
  }

  /**
   * @return the dns addresses joined with commas
   */
  public String getDnsAddressesAsString() {
    StringBuilder rtn = new StringBuilder();
    // Joins with commas and no trailing separator. For example, [a, b] gives "a,b" and an empty
    // list gives "".
    for (int i = 0; i < dnsAddresses.size(); i++) {
      if (i > 0) {
        rtn.append(",");
      }
      rtn.append(dnsAddresses.get(i));
    }

    return rtn.toString();
  }

  /**
   * @param dnsAddresses List containing the dns addresses
   */
  public void setDnsAddresses(final List<String> dnsAddresses) {
    this.dnsAddresses = dnsAddresses;
  }

  /**
   * @return List containing the dns suffixes
   */
  public List<String> getDnsSuffixes() {
    return dnsSuffixes;
  }

  /**
   * @return the dns suffixes joined with commas
   */
  public String getDnsSuffixesAsString() {
    StringBuilder rtn = new StringBuilder();
    // Joins the same way as the addresses. An empty list gives an empty string.
    for (int i = 0; i < dnsSuffixes.size(); i++) {
      if (i > 0) {
        rtn.append(",");
      }
      rtn.append(dnsSuffixes.get(i));
    }

    return rtn.toString();
  }

  /**
   * @param dnsSuffixes List containing the dns suffixes
   */
  public void setDnsSuffixes(final List<String> dnsSuffixes) {
    this.dnsSuffixes = dnsSuffixes;
  }

}
