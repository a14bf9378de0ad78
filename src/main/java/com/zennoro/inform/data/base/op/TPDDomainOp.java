package com.zennoro.inform.data.base.op;

/**
 * Base class for operations the domain which is to be restricted to the parameter object.
 */
public abstract class TPDDomainOp extends TPDBaseOp
{
    private static final long serialVersionUID = -1331560597192013776L;

    /**
     * The no-argument form leaves both name and domainName null.
     */
    protected TPDDomainOp(){}

    /**
     * Creates an instance with the specified domain name
     * @param domainName the domain name on which the API operation should be restricted.
     */
    protected TPDDomainOp(String name, String domainName )
    {
        super( name );

        this.domainName = domainName;
    }

    /**
     * Set the domain name.
     * @param domainName The domain name on which the operation is restricted.
     */
    public void setDomainName( String domainName )
    {
        this.domainName = domainName;
    }

    /**
     * Get the domain name.
     * @return The domain name on which the operation is restricted.
     */
    public String getDomainName()
    {
        return domainName;
    }

    /**
     * Not part of equals or hashCode, which compare only name and arrayUID.
     */
    private String domainName = null;
}
