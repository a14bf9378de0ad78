package com.zennoro.inform.data.base.op;

import com.zennoro.inform.data.base.TPDFlashCacheSubCommand;

import java.util.Collection;
import java.util.Collections;

/**
 * An flash cache policy operation. Policies determine for which VVs or entire system flash cache is enabled or disabled.
 */
public class TPDFlashCachePolicyOp extends TPDBaseOp
{
    private static final long serialVersionUID = -6108398886983111310L;

    /**
     * Creates an enable policy operation on the specified VV sets.
     * @param setNames A list of VV set names.
     * @return {@link #TPDFlashCachePolicyOp}
     */
    public static TPDFlashCachePolicyOp makeVvSetPolicyEnableOp( Collection<String> setNames )
    {
        return new TPDFlashCachePolicyOp( TPDFlashCacheSubCommand.ENABLE, setNames, false );
    }

    /**
     * Creates a disable policy operation on the specified VV sets.
     * @param setNames A list of VV set names.
     * @return {@link #TPDFlashCachePolicyOp}
     */
    public static TPDFlashCachePolicyOp makeVvSetPolicyDisableOp( Collection<String> setNames )
    {
        return new TPDFlashCachePolicyOp( TPDFlashCacheSubCommand.DISABLE, setNames, false );
    }


    /**
     * Creates an enable policy operation for all VVs in the system unless otherwise set by specific VV set-based policies.
     * @return {@link #TPDFlashCachePolicyOp}
     */
    public static TPDFlashCachePolicyOp makeGlobalPolicyEnableOp(  )
    {
        return new TPDFlashCachePolicyOp( TPDFlashCacheSubCommand.ENABLE, Collections.emptyList(), true );
    }

    /**
     * Creates a disable policy operation for all VVs in the system unless otherwise set by specific VV set-based policies.
     * @return {@link #TPDFlashCachePolicyOp}
     */
    public static TPDFlashCachePolicyOp makeGlobalPolicyDisableOp(  )
    {
        return new TPDFlashCachePolicyOp( TPDFlashCacheSubCommand.DISABLE, Collections.emptyList(), true );
    }

    /**
     * Creates a clear policy operation for all VVs in the system-- the global policies are cleared, but not sticky VV set-based ones.
     * @return {@link #TPDFlashCachePolicyOp}
     */
    public static TPDFlashCachePolicyOp makeGlobalPolicyClearOp(  )
    {
        return new TPDFlashCachePolicyOp( TPDFlashCacheSubCommand.CLEAR, Collections.emptyList(), true );
    }

    /**
     * Get the subcommand associated with this operation.
     * @return The flash cache subcommand associated with this object instance.
     */
    public TPDFlashCacheSubCommand getSubCommand()
    {
        return subCommand;
    }

    /**
     * Get the set (of VV sets) associated with this operation.
     * @return A set of VV sets associated with this object instance.
     */
    public Collection<String> getSetNames()
    {
        return setNames;
    }

    /**
     * Get a the number of objects associated with this operation. In the common case involving just one or more
     * VV sets, this returns set.size(). When the all flag is set to true, this will always return 1.
     * @return object count
     */
    public int getObjectCount()
    {
        // In global mode the target is the single "sys all" reference, so the count is 1 even
        // though setNames is empty.
        return ( all ? 1 : setNames.size() );
    }

    /**
     * Get a string representing all the target object references. If the whole system is the object of the
     * command, this is "sys all"; otherwise each VV set is prefixed with "vvset ".
     * @return object references
     */
    public String getObjectRefs()
    {
        // Example: for sets a and b this gives "vvset a vvset b". A null setNames gives an empty
        // string here, but getObjectCount still throws on it.
        StringBuilder objRefs = new StringBuilder();

        if( all )
        {
            objRefs.append( "sys all" );
        }
        else if( setNames != null )
        {
            boolean first = true;

            for( String setName : setNames )
            {
                // Adds a separator only between entries, so the result has no leading or trailing
                // space.
                if( !first )
                {
                    objRefs.append( " " );
                }

                objRefs.append( "vvset " + setName );
                first = false;
            }
        }

        return objRefs.toString();
    }

    /**
     * Get the flag that indicates whether this operation applies to all available VVs in the system
     * -- not just specific VV sets.
     * @return A boolean flag.
     */
    public boolean isAll()
    {
        return all;
    }

    /**
     * Produce a command string representing this object.
     * @return A command string.
     */
    public String getTpdCommand(  )
    {
        // Example: global enable gives "{setflashcache <sub> -count 1 sys all}", where <sub> comes
        // from subCommand.valueOf(). The count has to match the number of references that follow.
        StringBuilder command = new StringBuilder();

        command.append( "{setflashcache " );
        command.append( subCommand.valueOf() );
        command.append( " -count " );
        command.append( Integer.toString( getObjectCount() ) );
        command.append( " " );
        command.append( getObjectRefs() ).append( "}" );

        return command.toString();
    }

    /**
     * Creates an operation with the specified subcommand on the specified VV sets.
     * @param subCommand The command to enable, disable, etc., the flash cache policy for the VV sets.
     * @param setNames A list of VV set names.
     * @param all A flag that indicates that the policy applies to all members of the concrete class.
     */
    private TPDFlashCachePolicyOp( TPDFlashCacheSubCommand subCommand, Collection<String> setNames, boolean all )
    {
        this.subCommand = subCommand;
        this.setNames = setNames;
        this.all = all;
    }

    private final TPDFlashCacheSubCommand subCommand;
    private final Collection<String> setNames;
    private final boolean all;
}
