package com.zennoro.inform.data.sysreporter.op;

import com.zennoro.inform.data.port.TPDPort;

import java.util.List;
import java.util.Objects;

import org.apache.commons.lang.builder.EqualsBuilder;

/**
 * This class allows you to create an operation to view system reporter stat port data. <br/>
 * 
 * @see TPDSysReporterStats
 */
public class TPDGetSRStatPortOp
    extends
    TPDGetSRStatOp
{
    private static final long serialVersionUID = 6514181224015797165L;

    private List<TPDSysReporterPortType> filterPortTypes;

    private List<TPDPort> filterPorts;

    public TPDGetSRStatPortOp()
    {
        super();
        setName( "GetSRStatPort" );
    }

    /**
     * Getter for the filterPortTypes attribute. <br/>
     * 
     * @return List - filter of port types to include in the resultant data.<br/>
     */
    public List<TPDSysReporterPortType> getPortTypesFilter()
    {
        // This getter and its setter are named PortTypesFilter, not after the field
        // filterPortTypes; property-based tools will see that name.
        return filterPortTypes;
    }

    /**
     * Setter for the filterPortTypes attribute. <br/>
     * 
     * @param filterPortTypes
     *        - list of port types to filter on
     */
    public void setPortTypesFilter( List<TPDSysReporterPortType> filterPortTypes )
    {
        this.filterPortTypes = filterPortTypes;
    }

    /**
     * Getter for the filterPorts attribute. <br/>
     * 
     * @return List - filters to include in the resultant data.<br/>
     */
    public List<TPDPort> getPortFilters()
    {
        return filterPorts;
    }

    /**
     * Setter for the filterPorts attribute. <br/>
     * 
     * @param filterPorts
     *        - list of ports to include
     */
    public void setPortFilters( List<TPDPort> filterPorts )
    {
        this.filterPorts = filterPorts;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder( "TPDGetSRStatPortOp{" );

        if ( filterPortTypes != null )
        {
            // When the port type filter is null, the output starts with ", ".
            sb.append( "number of portTypes=" ).append( filterPortTypes.size() );
        }

        if ( filterPorts != null )
        {
            sb.append( ", number of ports=" ).append( filterPorts.size() );
        }

        sb.append( '}' );
        sb.append( super.toString() );

        return sb.toString();
    }

    @Override
    public boolean equals( Object o )
    {
        if ( o == null )
        {
            return false;
        }
        if ( o == this )
        {
            return true;
        }
        if ( o.getClass() != getClass() )
        {
            return false;
        }

        TPDGetSRStatPortOp rhs = (TPDGetSRStatPortOp) o;

        // Port and port type filters take part in equality in list order; null is not the same as
        // an empty list.
        return new EqualsBuilder()
            .appendSuper( super.equals( rhs ) )
            .append( filterPorts, rhs.filterPorts )
            .append( filterPortTypes, rhs.filterPortTypes )
            .isEquals();
    }

    @Override
    public int hashCode()
    {
        // Keep in step with equals so that equal ops hash alike.
        return Objects.hash( super.hashCode(), filterPorts, filterPortTypes );
    }
}
