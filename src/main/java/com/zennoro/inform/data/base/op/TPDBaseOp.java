package com.zennoro.inform.data.base.op;

import java.io.Serializable;
import java.util.Objects;

import org.apache.commons.lang.builder.EqualsBuilder;

/**
 * Base for operation objects that carry a name and an array unique ID. Equality and hashing use
 * only those two fields, so two ops that differ only in the forget flag compare equal.
 */
public class TPDBaseOp implements Serializable
{
    // value to indicate a field property is to be explicitly ignored in an operation
    protected static final String PROP_NONE = "PROP_###_NONE";

    private static final long serialVersionUID = 7599012211191001461L;

    public TPDBaseOp()
    {
        super();
    }

    public TPDBaseOp( String name)
    {
        super();

        this.name = name;
    }

    /**
     * Set the name.
     * @param nameIn The name.
     */
    public void setName( String nameIn )
    {
        name = nameIn;
    }

    /**
     * Set the array unique ID.
     * @param arrayUID The array unique ID.
     */
    public void setArrayUID( String arrayUID )
    {
        this.arrayUID = arrayUID;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder("TPDBaseOp{");
        if (name != null) {
            sb.append("name='").append(name).append('\'');
        }
        if (arrayUID != null) {
            sb.append(", arrayUID='").append(arrayUID).append('\'');
        }
        sb.append('}');
        return sb.toString();
    }

    /**
     * Get the name.
     * @return The name.
     */
    public String getName(){
        return name;
    }

    /**
     * Get the array unique ID.
     * @return The array unique ID.
     */
    public String getArrayUID()
    {
        return arrayUID;
    }

    /**
     * Null means unset; toString skips null fields, so an op with only arrayUID set prints a
     * leading ", ".
     */
    protected String name = null;
    protected String arrayUID = null;
    /**
     * Boxed so that null can mean "not specified", separate from true or false.
     */
    protected Boolean forget = null;

    /**
     * Get the forget flag.
     * @return The forget flag.
     */
    public Boolean getForget() { return forget; }

    /**
     * Set the forget flag.
     * @param forget The forget.
     */
    public void setForget( Boolean forget )
    {
        this.forget = forget;
    }

    @Override
    public int hashCode()
    {
        // Must stay consistent with equals: both use name and arrayUID and leave out forget.
        return Objects.hash(name, arrayUID);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
        {
            return false;
        }

        if (obj == this)
        {
            return true;
        }

        // Exact class match, so a subclass instance never equals a base instance with the same
        // fields, which keeps equals symmetric.
        if (obj.getClass() != getClass())
        {
            return false;
        }

        TPDBaseOp rhs = (TPDBaseOp) obj;
        return new EqualsBuilder()
                .append(name, rhs.name)
                .append(arrayUID, rhs.arrayUID)
                .isEquals();
    }
}
