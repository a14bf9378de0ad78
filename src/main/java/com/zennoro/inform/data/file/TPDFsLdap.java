package com.zennoro.inform.data.file;

import com.zennoro.inform.data.base.TPDBaseObject;

import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * Holds LDAP connection settings for the file service. Every property starts null and is set only
 * through the setters below.
 */
public class TPDFsLdap extends TPDBaseObject 
	{
	private static final long serialVersionUID = -8091523702940701375L;

	private String server=null;
	private String bindDN=null;
	private String searchBase=null;
	private String netBios=null;
	private String enableSSL=null;
	private String certCommonName=null;
	private TPDCertificate cert=null;
	private  String schema=null;
	
	
	/**
	 * This is a void method named like the class, not a constructor, so it never runs on new and
	 * the default constructor stays the implicit one.
	 */
	public void TPDFsLdap()
		{
		}

	/**
	 * Also a void method rather than a constructor; it ignores every argument and sets no field,
	 * so callers must use the setters.
	 */
	public void TPDFsLdap(String server, String bindDN, String searchBase, String netBios, boolean enableSSL, String certCommanName, TPDCertificate cert, String schema)
		{
		}

	/**
	 * @return the server
	 */
	public String getServer() 
		{
		return server;
		}

	/**
	 * @param server the server to set
	 */
	public void setServer(String server) 
		{
		this.server = server;
		}

	/**
	 * @return the bindDN
	 */
	public String getBindDN() 
		{
		return bindDN;
		}

	/**
	 * @param bindDN the bindDN to set
	 */
	public void setBindDN(String bindDN) 
		{
		this.bindDN = bindDN;
		}

	/**
	 * @return the searchBase
	 */
	public String getSearchBase() 
		{
		return searchBase;
		}

	/**
	 * @param searchBase the searchBase to set
	 */
	public void setSearchBase(String searchBase) 
		{
		this.searchBase = searchBase;
		}

	/**
	 * @return the netBios
	 */
	public String getNetBios() 
		{
		return netBios;
		}

	/**
	 * @param netBios the netBios to set
	 */
	public void setNetBios(String netBios) 
		{
		this.netBios = netBios;
		}

	/**
	 * @return the enableSSL
	 */
	public String getEnableSSL() 
		{
		return enableSSL;
		}

	/**
	 * @param enableSSL the enableSSL to set
	 */
	public void setEnableSSL(String enableSSL) 
		{
		this.enableSSL = enableSSL;
		}

	/**
	 * @return the certCommonName
	 */
	public String getCertCommonName() 
		{
		return certCommonName;
		}

	/**
	 * @param certCommonName the certCommonName to set
	 */
	public void setCertCommonName(String certCommonName) 
		{
		this.certCommonName = certCommonName;
		}

	/**
	 * @return the cert
	 */
	public TPDCertificate getCert() 
		{
		return cert;
		}

	/**
	 * @param cert the cert to set
	 */
	public void setCert(TPDCertificate cert) 
		{
		this.cert = cert;
		}
	
	
	/**
	 * Replaces any existing certificate with a new TPDCertificate that holds only the given
	 * contents, so other certificate properties set before are lost.
	 */
	public void setCertAsString(String cert)
		{
		this.cert=new TPDCertificate();
		this.cert.setContents(cert);
		}
	

	/**
	 * @return the schema
	 */
	public String getSchema() 
		{
		return schema;
		}

	/**
	 * @param schema the schema to set
	 */
	public void setSchema(String schema) 
		{
		this.schema = schema;
		}

	/**
	 * Compares every field, cert included, by its own equals. A subclass instance never matches,
	 * because the classes must be identical.
	 */
	public boolean equalProperties(Object obj) 
		{
		if (obj==null)
			return false;
		
		if (this == obj)
			return true;
		
		if (getClass() != obj.getClass())
			return false;
		
		final TPDFsLdap other = (TPDFsLdap) obj;
	      return new EqualsBuilder()
					.append(this.server, other.server)
					.append(this.bindDN, other.bindDN)
					.append(this.searchBase, other.searchBase)
					.append(this.netBios, other.netBios)
					.append(this.enableSSL, other.enableSSL)
					.append(this.certCommonName, other.certCommonName)
					.append(this.cert, other.cert)
					.append(this.schema, other.schema)
					.isEquals();
		}
	
	private boolean objectNullEquals(Object a, Object b)
		{
		if (a==null && b==null)
			return true;
		if (a==null || b==null)
			return false;
		return a.equals(b);
		}

	
	
	public String toString()
		{
		StringBuilder buf = new StringBuilder();
		// The bind DN and search base are printed as they are; the certificate is left out of the
		// text.
		buf.append("FsLdap{server="+getServer()+"; bindDN="+getBindDN()+"; searchBase="+getSearchBase());
		buf.append("; netBios="+getNetBios()+"; enableSSL="+getEnableSSL()+": certCommonName="+getCertCommonName());
		buf.append("; schema="+getSchema()+"} ");
		return buf.toString();
		}
	}
