package com.zennoro.inform.data.file.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;

/**
 * Defines the file system ldap settings.
 *
 */
public class TPDSetFsLdap extends TPDBaseOp{

  /**
   * generated serial version id  
   */
  private static final long serialVersionUID = 5988850385909006686L;

  /**
   * ldap server password (-password)
   */
  private String password=null;

  /**
   * ldap server schema (-schema)
   */
  private String schema=null;

  /**
   * use transport layer security (-use_tls)
   */
  private Boolean useTLS=null;

  /**
   * use secured socket layer (-use_ssl)
   */
  private Boolean useSSL=null;

  /**
   * ldap server certificate common name (-cert_common_name)
   */
  private String certCommonName=null;

  /**
   * ldap server certificate data (-cert_data)
   */
  private String certData=null;

  /**
   * ldap server DNS name or IP address (-server)
   */
  private String server=null;

  /**
   * ldap server bind DN (-bind_dn)
   */
  private String bindDN=null;

  /**
   * ldap server search base (-search_base)
   */
  private String searchBase=null;

  /**
   * ldap server NetBIOS (-netbios)
   */
  private String netBios=null;

  /**
   * Delete the LDAP values. Mutually exclusive with all other arguments (-delete)
   */
  private Boolean delete=null;


  /**
   * Every field starts null, meaning the matching option is left unset.
   */
  public TPDSetFsLdap() { }


  /**
   * Does not take the delete flag, so it stays null; delete is meant to be sent alone, without the
   * other arguments.
   */
  public TPDSetFsLdap(String password,String schema,Boolean usetls,
                      Boolean usessl,String certcommonname,
                      String certdata,String server,String binddn,
                      String searchbase,String netbios)
  {
    // The password is held in plain form on this object, and it goes wherever the object is
    // serialized.
    this.password=password;
    this.schema=schema;
    this.useTLS=usetls;
    this.useSSL=usessl;
    // The certificate data and common name are taken in a different order than in the parameter
    // list, so callers must match the parameters by name.
    this.certData=certdata;
    this.certCommonName=certcommonname;
    this.server=server;
    this.bindDN=binddn;
    this.searchBase=searchbase;
    this.netBios=netbios;
  }


  public String getPassword()
  {
    return password;
  }


  public void setPassword(String password)
  {
    this.password = password;
  }


  public String getSchema()
  {
    return schema;
  }


  public void setSchema(String schema)
  {
    this.schema = schema;
  }


  /**
   * Both TLS and SSL flags are wrappers; null means the option is not sent, which differs from
   * false.
   */
  public Boolean getUseTLS()
  {
    return useTLS;
  }


  public void setUseTLS(Boolean useTLS)
  {
    this.useTLS = useTLS;
  }


  public Boolean getUseSSL()
  {
    return useSSL;
  }


  public void setUseSSL(Boolean useSSL)
  {
    this.useSSL = useSSL;
  }


  public String getCertCommonName()
  {
    return certCommonName;
  }


  public void setCertCommonName(String certCommonName)
  {
    this.certCommonName = certCommonName;
  }


  public String getCertData()
  {
    return certData;
  }


  public void setCertData(String certData)
  {
    this.certData = certData;
  }


  public String getServer()
  {
    return server;
  }


  public void setServer(String server)
  {
    this.server = server;
  }


  public String getBindDN()
  {
    return bindDN;
  }


  public void setBindDN(String bindDN)
  {
    this.bindDN = bindDN;
  }


  public String getSearchBase()
  {
    return searchBase;
  }


  public void setSearchBase(String searchBase)
  {
    this.searchBase = searchBase;
  }


  public String getNetBios()
  {
    return netBios;
  }


  public void setNetBios(String netBios)
  {
    this.netBios = netBios;
  }


  /**
   * A true value here is meant to exclude every other setting on this object.
   */
  public Boolean getDelete()
  {
    return delete;
  }


  public void setDelete(Boolean delete)
  {
    this.delete = delete;
  }

  
}
