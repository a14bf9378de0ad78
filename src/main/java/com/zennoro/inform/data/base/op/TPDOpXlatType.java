package com.zennoro.inform.data.base.op;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.google.common.collect.Interner;
import com.google.common.collect.Interners;
import com.zennoro.inform.data.Immutable;
import com.zennoro.inform.data.base.TPDXlatType;

import java.math.BigInteger;

import javax.annotation.Nonnull;

/**
 * Provides a translatable way to assign an id and name to an enumeration which can be converted  when speaking with the actual device and
 * logical constructs within the application.
 * Besides id and description this class defines two attributes: deefault and cmdOption.
 * Deefault: a flag telling other elements of the system that this value is the system default for this type.
 * cmdOption: The command option to be communicated to the device.
 *
 */
@JsonTypeInfo( use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class" )
@JsonDeserialize( builder = TPDOpXlatType.Builder.class )
public class TPDOpXlatType extends TPDXlatType implements Immutable
{
    /** The default version of UID this class supports. */
    private final static long serialVersionUID = 1L;

    /**
     * Convenience method to generate a TPDOpXlatType.
     */
    public static TPDOpXlatType build( BigInteger id, String description, String cmdOption )
    {
        // Goes through build(), so it may return an existing equal instance instead of a new one.
        return newBuilder()
                .setId( id )
                .setDescription( description )
                .setCmdOption( cmdOption )
                .build();
    }

    private TPDOpXlatType( TPDOpXlatType.Builder builder )
    {
        super( builder );
        deefault = builder.deefault;
        cmdOption = builder.cmdOption;
    }

    /**
     * Generate a builder for this class.
     *
     * @return builder
     */
    public static TPDOpXlatType.Builder newBuilder()
    {
        return new TPDOpXlatType.Builder();
    }

    /**
     * Generate a builder from a instance of this class.
     *
     * @param copy instance of this class.
     * @return builder
     */
    public static TPDOpXlatType.Builder newBuilder( @Nonnull TPDOpXlatType copy )
    {
        return new TPDOpXlatType.Builder( copy );
    }

    @Override
    public TPDOpXlatType.Builder buildFrom()
    {
        return newBuilder( this );
    }

    public String getCmdOption()
    {
        return cmdOption;
    }

    public boolean isDefault()
    {
        return deefault;
    }

    @Override
    public String getShortDescription()
    {
        // With no short description, the command option is used in its place, and that is null if
        // no option was set either.
        if ( shortDescription == null )
        {
            return cmdOption;
        }

        return shortDescription;
    }

    /**
     * Unlike equals, this ignores cmdOption, and it accepts subclasses through instanceof.
     */
    @Override
    public boolean equalProperties( Object obj )
    {
        if ( obj == null )
        {
            return false;
        }

        if ( !( obj instanceof TPDOpXlatType ) )
        {
            return false;
        }
        if ( !super.equalProperties( obj ) )
        {
            return false;
        }

        TPDOpXlatType other = (TPDOpXlatType) obj;
        if ( deefault != other.deefault )
        {
            return false;
        }

        return true;
    }

    @Override
    public boolean equals( Object o )
    {
        if ( this == o )
        {
            return true;
        }
        // Exact class match, so this is stricter than equalProperties.
        if ( o == null || getClass() != o.getClass() )
        {
            return false;
        }
        if ( !super.equals( o ) )
        {
            return false;
        }

        TPDOpXlatType that = (TPDOpXlatType) o;

        if ( deefault != that.deefault )
        {
            return false;
        }
        if ( cmdOption != null ? !cmdOption.equals( that.cmdOption ) : that.cmdOption != null )
        {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        // Uses the same fields as equals, which the interner relies on for lookups.
        int result = super.hashCode();
        result = 31 * result + ( deefault ? 1 : 0 );
        result = 31 * result + ( cmdOption != null ? cmdOption.hashCode() : 0 );
        return result;
    }

    private final boolean deefault;
    private final String cmdOption;

    //------------------------------------------------------------------------------------------------------------------

    @JsonPOJOBuilder( withPrefix = "set" )
    public static class Builder extends TPDXlatType.Builder<TPDOpXlatType.Builder>
    {
        public Builder()
        {
        }

        public Builder( TPDOpXlatType copy )
        {
            super( copy );
            deefault = copy.deefault;
            cmdOption = copy.cmdOption;
        }

        private boolean deefault = false;
        private String cmdOption = null;

        @Nonnull
        public Builder setDeefault( boolean val )
        {
            deefault = val;
            return this;
        }

        @Nonnull
        public Builder setCmdOption( String val )
        {
            cmdOption = val;
            return this;
        }

        @Nonnull
        @Override
        public TPDOpXlatType build()
        {
            // A weak interner lets a canonical instance be garbage collected once nothing
            // references it. Two builds with equal fields yield the same object while one of them
            // is still reachable.
            return xlatInterner.intern( new TPDOpXlatType( this ) );
        }

        @Override
        public String getShortDescription()
        {
            return this.shortDescription;
        }

        /**
         * Shared by all builders in the class and safe for concurrent use. Equal values collapse
         * to one instance.
         */
        static Interner<TPDOpXlatType> xlatInterner = Interners.newWeakInterner();
    }
}
