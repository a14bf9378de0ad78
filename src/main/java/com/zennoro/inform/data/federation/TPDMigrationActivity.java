/*
 * Holds the record of one migration operation. It stores an id, a description and a method name,
 * plus a name kept by TPDBaseOp. Run status is held in result, state and the last start and
 * completion times. Callers move a run forward with updateState, updateLastStart and
 * updateLastComplete, and call reset to bring the record back to NEW before another run. equals
 * and hashCode cover every field except the name, while compareTo orders by the name alone.
 */
package com.zennoro.inform.data.federation;

import com.zennoro.inform.api.internal.util.TPDMigrationUtil;
import com.zennoro.inform.data.base.op.TPDBaseOp;
import com.zennoro.inform.data.util.TPDCompareUtil;

import java.util.Calendar;

import org.apache.commons.lang3.StringUtils;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Unknown JSON properties are skipped on read, so input with extra fields still loads.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TPDMigrationActivity extends TPDBaseOp
                                  implements Comparable
{
    private static final long serialVersionUID = 1L;
    
    private long id;
    private String description;
    
    // the result message of the operation
    private String result;
    // the current state of the operation that is being executed
    private TPDMigrationState state;
    // the migration method that is being executed
    private String migrationMethodName;
    // the date when the operation ran for the last time
    private Calendar lastStart = null;
    // the date when the operation completed last time
    private Calendar lastComplete = null;
    
    /**
     * Only id and state get values here, -1 and NEW; name, description, method name, result and
     * both times stay null.
     */
    public TPDMigrationActivity ()
    {
        this.id = -1;
        this.state = TPDMigrationState.NEW;
    }
    
    /**
     * Each new activity starts in NEW with no result or timestamps. The name goes to TPDBaseOp,
     * and compareTo reads it back through getName.
     */
    public TPDMigrationActivity (    long    id, 
                                    String  name,
                                    String  description, 
                                    String  methodName)
    {
        super(name);
        this.id = id;
        this.description = description;
        this.migrationMethodName = methodName;
        
        this.state = TPDMigrationState.NEW;
    }
    
    public long getID () 
    {
        return id;
    }

    public void setID (long id)
    {
        this.id = id;
    }

    public String getDescritption () 
    {
        return description;
    }
    
    public void setDescritption (String description)
    {
        this.description = description;
    }
    
    public String getMigrationMethodName ()
    {
        return migrationMethodName;
    }
    
    public void setMigrationMethodName (String migrationMethodName)
    {
        this.migrationMethodName = migrationMethodName;
    }
    
    /**
     * JSON input with a plain "result" property sets the raw text, but the ignored getter keeps
     * that text out of the output.
     */
    @JsonProperty ("result")
    public void setResult (String result)
    {
        this.result = result;
    }
    
    @JsonIgnore
    public String getResult ()
    {
        return this.result;
    }
    
    /**
     * The result is written out in encoded form through TPDMigrationUtil's encodeString, and
     * setEncodedResult reverses it with decodeString, so the two must stay a matching pair.
     */
    public String getEncodedResult ()
    {
        return TPDMigrationUtil.getInstance ().encodeString (this.result);
    }
    
    public void setEncodedResult (String encodedResult)
    {
        this.result =
            TPDMigrationUtil.getInstance ().decodeString (encodedResult);
    }
    
    public TPDMigrationState getState () 
    {
        return state;
    }
    
    public void setState (TPDMigrationState state)
    {
        this.state = state;
    }
    
    /**
     * Swaps in the new state and returns the old one, so one call tells the caller which state it
     * left; on a fresh activity it returns NEW.
     */
    public TPDMigrationState updateState (TPDMigrationState state)
    {
        TPDMigrationState previousState = this.state;
        this.state = state;
        return previousState;
    }
    
    public Calendar getLastStart ()
    {
        return lastStart;
    }
    
    public void setLastStart (Calendar lastStart)
    {
        this.lastStart = lastStart;
    }
    
    /**
     * The timestamp comes from Calendar.getInstance, which uses the default time zone and locale;
     * updateLastComplete works the same way.
     */
    public void updateLastStart ()
    {
        setLastStart (Calendar.getInstance ());
    }
    
    public Calendar getLastComplete ()
    {
        return lastComplete;
    }
    
    public void setLastComplete (Calendar lastComplete)
    {
        this.lastComplete = lastComplete;
    }
    
    public void updateLastComplete ()
    {
        setLastComplete (Calendar.getInstance ());
    }
    
    /**
     * Clears only the run status. Id, description, method name and name are kept, so the same
     * activity can run again from NEW.
     */
    public void reset ()
    {
        result = null;
        state = TPDMigrationState.NEW;
        lastStart = null;
        lastComplete = null;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#equals(Object) will compare everything,
     * but the name */
    public boolean equals (Object obj)
    {
        // The name is left out here and in hashCode, so two activities that differ only by name
        // are equal and hash alike.
        if (obj == null)
        {
            return false;
        }
        
        if (this == obj)
        {
            return true;
        }
        
        if (!(obj instanceof TPDMigrationActivity))
        {
            return false;
        }
        
        TPDMigrationActivity other = (TPDMigrationActivity) obj;

        // will compare the ID
        if (id != other.id)
        {
            return false;
        }
        
        // will compare description
        if (!StringUtils.equals (description, other.description))
        {
            return false;
        }
        
        // will compare last completed time
        if (!TPDCompareUtil.equals (lastComplete, other.lastComplete))
        {
            return false;
        }
        
        //  will compare last start time
        if (!TPDCompareUtil.equals (lastStart, other.lastStart))
        {
            return false;
        }
        
        // will compare migration method name
        if (!StringUtils.equals (migrationMethodName, other.migrationMethodName))
        {
            return false;
        }
        
        // will compare result
        if (!StringUtils.equals (result, other.result))
        {
            return false;
        }
        
        // will compare state
        if (state != other.state)
        {
            return false;
        }

        return true;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#hashCode() */
    public int hashCode()
    {
        // Seeded with 17, then multiplied by 31 before each field is added. The long id is folded
        // by xoring its two halves: id -1 (0xFFFFFFFFFFFFFFFF) gives 0xFFFFFFFF00000000, which
        // casts to 0, so the first step yields 31 * 17 + 0 = 527.
        int result = 17;
        
        result =
            31 * result + (int) (id ^ (id >>> 32));
        result =
            31 * result + (description != null ? description.hashCode() : 0);
        // this.result is needed because the local variable result shadows the field.
        result =
            31 * result + (this.result != null ? this.result.hashCode() : 0);
        result =
            31 * result + (state != null ? state.hashCode() : 0);
        result =
            31 * result + (migrationMethodName != null ? migrationMethodName.hashCode() : 0);
        result =
            31 * result + (lastStart != null ? lastStart.hashCode() : 0);
        result =
            31 * result + (lastComplete != null ? lastComplete.hashCode() : 0);
        
        return result;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Comparable#compareTo(Object) */
    public int compareTo(Object obj)
    {
        // A null argument sorts after this activity, and this activity sorts after an object of
        // any other type.
        if (obj == null)
        {
            return 1;
        }
        
        if (this == obj)
        {
            return 0;
        }
        
        if (!(obj instanceof TPDMigrationActivity))
        {
            return -1;
        }

        TPDMigrationActivity other = (TPDMigrationActivity) obj;
        
        // Null names sort first: a null name against "a" gives -1, two null names give 0, and
        // otherwise String.compareTo decides.
        if (getName () == null)
        {
            return other.getName () == null ? 0 : -1; 
        }
        else
        {
            return other.getName () == null ? 1 : 
                   getName ().compareTo (other.getName ());
        }
    }
}
