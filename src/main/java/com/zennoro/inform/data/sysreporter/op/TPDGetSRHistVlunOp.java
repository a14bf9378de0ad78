/*
 * Holds the filters for a system reporter histogram vlun request: volumes, vluns, volume set
 * names, host set names, ports, hosts, virtual machines, VM hosts and storage containers. The
 * constructor names the operation, and each setter stores the caller's list as given. The getters
 * return those lists unchanged, except the VM getter, which builds a fresh list of quoted VM
 * names. toString reports only how many entries each set list holds. equals and hashCode compare
 * all nine lists plus the superclass state.
 */
package com.zennoro.inform.data.sysreporter.op;

import com.zennoro.inform.data.host.TPDHost;
import com.zennoro.inform.data.port.TPDPort;
import com.zennoro.inform.data.provisioning.TPDVlun;
import com.zennoro.inform.data.provisioning.TPDVolume;
import com.zennoro.inform.data.vvol.TPDStorageContainer;
import com.zennoro.inform.data.vvol.TPDVirtualMachine;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang.builder.EqualsBuilder;

/**
 * This class allows you to create an operation to view system reporter histogram vlun data. <br/>
 */
public class TPDGetSRHistVlunOp
    extends
    TPDSRHistogramOp
{

    /**
     * Fixed serialization version; changing it stops ops of this class that were serialized
     * earlier from deserializing.
     */
    private static final long serialVersionUID = 1321960249009832806L;

    /**
     * Each filter list stays null until its setter is called. toString skips null lists, and
     * equals and hashCode treat a null list and an empty list as different values.
     */
    private List<TPDVolume> vvFilterList;

    private List<TPDVlun> lunFilterList;

    /**
     * Volume sets and host sets are filtered by name strings, not by objects.
     */
    private List<String> vvSetFilterList;

    private List<String> hostSetFilterList;

    private List<TPDPort> portFilterList;

    private List<TPDHost> hostFilterList;

    /**
     * Stored as VM objects, but getVmFilterList returns quoted name strings, so the setter and
     * getter take different element types.
     */
    private List<TPDVirtualMachine> vmFilterList;

    private List<TPDHost> vmHostFilterList;

    private List<TPDStorageContainer> vvolSCFilterList;

    public TPDGetSRHistVlunOp()
    {
        super();
        // Every new instance carries the name GetSRHistVlun before any filter is set.
        setName( "GetSRHistVlun" );
    }

    /**
     * Getter for the vvfilterList attribute.<br/>
     * 
     * @return List filter of virtual volumes <br/>
     */
    public List<TPDVolume> getVvFilterList()
    {
        return vvFilterList;
    }

    /**
     * Setter for the vvfilterList attribute.<br/>
     * 
     * @param vvs - list of virtual volumes<br/>
     */
    public void setVvFilterList( List<TPDVolume> vvs )
    {
        // Keeps the caller's list itself, not a copy, so later changes to that list also change
        // this op's filter and its equals and hashCode results; the other setters do the same.
        this.vvFilterList = vvs;
    }

    /**
     * Getter for the lunfilterList attribute. <br/>
     * 
     * @return List filter of virtual luns <br/>
     */
    public List<TPDVlun> getLunFilterList()
    {
        return lunFilterList;
    }

    /**
     * Setter for the lunfilterList attribute.<br/>
     * 
     * @param luns - list of virtual luns
     */
    public void setLunFilterList( List<TPDVlun> luns )
    {
        this.lunFilterList = luns;
    }

    /**
     * Getter for the hostfilterList attribute.<br/>
     * 
     * @return List filter of hosts
     */
    public List<TPDHost> getHostFilterList()
    {
        return hostFilterList;
    }

    /**
     * Setter for the hostfilterList attribute.<br/>
     * 
     * @param hosts - list of hosts
     */
    public void setHostFilterList( List<TPDHost> hosts )
    {
        this.hostFilterList = hosts;
    }

    public List<String> getVvSetFilterList()
    {
        return vvSetFilterList;
    }

    public void setVvSetFilterList( List<String> vvSetFilterList )
    {
        this.vvSetFilterList = vvSetFilterList;
    }

    public List<String> getHostSetFilterList()
    {
        return hostSetFilterList;
    }

    public void setHostSetFilterList( List<String> hostSetFilterList )
    {
        this.hostSetFilterList = hostSetFilterList;
    }

    public List<TPDPort> getPortFilterList()
    {
        return portFilterList;
    }

    public void setPortFilterList( List<TPDPort> portFilterList )
    {
        this.portFilterList = portFilterList;
    }

    /**
     * Returns the names of the filtered virtual machines, each wrapped in single quotes.
     */
    public List<String> getVmFilterList()
    {
        // An unset or empty VM filter gives null, so no option is sent. The elements are quoted
        // names, not the stored TPDVirtualMachine objects, so changes to the returned list do not
        // reach this op.
        List<String> vmList = new ArrayList<String>();
        if ( vmFilterList != null )
        {
            for ( TPDVirtualMachine vm : vmFilterList )
            {
                // Example: a VM named vm1 yields the element 'vm1'. The stored list must hold no
                // null elements, since getName is called on each one.
                StringBuilder vmFilterBuilder = new StringBuilder();
                vmFilterBuilder.append( "'" );
                vmFilterBuilder.append( vm.getName() );
                vmFilterBuilder.append( "'" );
                vmList.add( vmFilterBuilder.toString() );
            }
        }
        return vmList.isEmpty() ? null : vmList;
    }

    public void setVmFilterList( List<TPDVirtualMachine> vmFilterList )
    {
        this.vmFilterList = vmFilterList;
    }

    public List<TPDHost> getVmHostFilterList()
    {
        return vmHostFilterList;
    }

    public void setVmHostFilterList( List<TPDHost> vmHostFilterList )
    {
        this.vmHostFilterList = vmHostFilterList;
    }

    public List<TPDStorageContainer> getVvolSCFilterList()
    {
        return vvolSCFilterList;
    }

    public void setVvolSCFilterList( List<TPDStorageContainer> vvolSCFilterList )
    {
        this.vvolSCFilterList = vvolSCFilterList;
    }

    @Override
    public String toString()
    {
        // Only the sizes of the lists that are set are reported, never their contents; the
        // superclass text follows the closing brace.
        StringBuilder sb = new StringBuilder( "TPDGetSRHistVlunOp{" );

        if ( vvFilterList != null )
        {
            sb.append( "number of volumes=" ).append( vvFilterList.size() );
        }

        if ( lunFilterList != null )
        {
            sb.append( ", number of luns=" ).append( lunFilterList.size() );
        }

        if ( hostFilterList != null )
        {
            sb.append( ", number of hosts=" ).append( hostFilterList.size() );
        }

        if ( vvSetFilterList != null )
        {
            sb.append( ", number of vvSets=" ).append( vvSetFilterList.size() );
        }

        if ( hostSetFilterList != null )
        {
            sb.append( ", number of hostSets=" ).append( hostSetFilterList.size() );
        }

        if ( portFilterList != null )
        {
            sb.append( ", number of ports=" ).append( portFilterList.size() );
        }

        if ( vmHostFilterList != null )
        {
            sb.append( ", number of vmhosts=" ).append( vmHostFilterList.size() );
        }

        // Counts the stored VM objects, so the figure follows the raw list rather than the quoted
        // names from getVmFilterList.
        if ( vmFilterList != null )
        {
            sb.append( ", number of VMs =" ).append( vmFilterList.size() );
        }

        if ( vvolSCFilterList != null )
        {
            sb.append( ", number of vvolSCs =" ).append( vvolSCFilterList.size() );
        }

        sb.append( '}' );
        sb.append( super.toString() );

        return sb.toString();
    }

    @Override
    public boolean equals( Object obj )
    {
        if ( obj == null )
        {
            return false;
        }
        if ( obj == this )
        {
            return true;
        }
        // Requiring the exact same runtime class means a subclass instance never equals an
        // instance of this class, even when every filter matches.
        if ( obj.getClass() != getClass() )
        {
            return false;
        }

        TPDGetSRHistVlunOp rhs = (TPDGetSRHistVlunOp) obj;

        // Each list is compared with List equality, which is element by element in order, so the
        // same filters in a different order make two ops unequal. The VM filter compares the
        // stored objects, not the quoted names.
        return new EqualsBuilder()
            .appendSuper( super.equals( rhs ) )
            .append( lunFilterList, rhs.lunFilterList )
            .append( vvFilterList, rhs.vvFilterList )
            .append( vvSetFilterList, rhs.vvSetFilterList )
            .append( hostFilterList, rhs.hostFilterList )
            .append( hostSetFilterList, rhs.hostSetFilterList )
            .append( portFilterList, rhs.portFilterList )
            .append( vmFilterList, rhs.vmFilterList )
            .append( vmHostFilterList, rhs.vmHostFilterList )
            .append( vvolSCFilterList, rhs.vvolSCFilterList )
            .isEquals();
    }

    @Override
    public int hashCode()
    {
        // Hashes the same nine lists that equals compares, plus the superclass hash, so equal ops
        // get equal hashes; the field order differs from equals, which does not affect
        // correctness.
        return Objects.hash( super.hashCode(), vvFilterList, vvSetFilterList, hostFilterList, hostSetFilterList,
            lunFilterList, portFilterList, vmFilterList, vmHostFilterList, vvolSCFilterList );
    }

}
