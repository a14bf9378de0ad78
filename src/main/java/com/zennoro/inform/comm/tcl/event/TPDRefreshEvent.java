package com.zennoro.inform.comm.tcl.event;

import com.zennoro.inform.data.event.internal.TPDEventComponentType;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;

/**
 * Class for refresh events to process and pass to any interested parties
 */

public final class TPDRefreshEvent {
    private String arrayUID = null;
    private boolean dataChange = false;
    private TPDRefreshType type = null;
    private List<TPDRefreshEventComponent> components = null;
    private String eventUID = null;
    private Date createDate = null;
    private boolean unknownSource = false;
    private String eventString = null;
    private String system = null;
    
    /**
     * Columns are timestamp, system, event time, action, components and event string. The first
     * five are right-aligned to widths 28, 18, 32, 10 and 40, and the last is left as it is.
     */
    public static final String EVENT_FORMAT_STRING = "%1$28s %2$18s %3$32s %4$10s %5$40s %6$s";

    /**
     * Default constructor
     * @param arrayUID UID of the array this event relates to
     */    
	public TPDRefreshEvent(String arrayUID) {
        this.arrayUID = arrayUID;
        // A 130-bit random number written in base 32, which gives up to 26 characters.
        eventUID = new BigInteger(130, new Random()).toString(32);     
	}

    /**
     * Access method for the unique id of this event
     * @return the event UID
     */
    public String getEventUID() {
        return eventUID;
    }

    /**
     * Access method for the creation date of this event
     * @return the create date
     */
    public Date getCreateDate() {
        return createDate;
    }

    /**
     * Sets the createDate for the event
     * 
     * @param createDate the createDate for the event
     */
    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }
    
	/**
	 * Sets if the event relates to a data change
	 * @param dataChange if the event relates to a data change
	 */
	public void setDataChange(boolean dataChange) {
		this.dataChange = dataChange;
	}
	
	/**
	 * Sets the type of refresh event
	 * @param type type of refresh event
	 */
	public void setType(TPDRefreshType type) {
        this.type = type;
    }

	/**
	 * Sets the list of affected components as part of the event
	 * @param components list of affected components
	 */
    public void setComponents(List<TPDRefreshEventComponent> components) { 
        this.components = components;
    }

    /**
     * Sets the originating "eventString" from the array for this event
     * @param eventString albireo event string.
     */
    public void setEventString(String eventString) {
        this.eventString = eventString;
    }

    /**
     * Set the management port for the array model that generated
     * this event.
     *
     * @param system the management port for the system that
     * generated this event.
     */
    public void setSystem(String system) {
        this.system = system;
    }

    /**
     * Access method for the array UID that the refresh relates to
     * @return arrayUID the array that the refresh relates to
     */
    public String getArrayUID() {
        return arrayUID;
    }
    
    /**
     * Returns whether event relates to data change
     * @return whether event relates to data change
     */
    public boolean isDataChange() {
        return dataChange;
    }
    
	/**
	 * Returns whether event relates to a component removal
	 * @return whether event relates to a component removal
	 */
   	public boolean isRemove() {
   		return type == TPDRefreshType.REMOVE;
   	}

	/**
	 * Returns whether event relates to a component addition
	 * @return whether event relates to a component addition
	 */
   	public boolean isAdd() {
   		return type == TPDRefreshType.ADD;
   	}

	/**
	 * Returns whether event relates to a component modification
	 * @return whether event relates to a component modification
	 */
   	public boolean isModify() {
   		return type == TPDRefreshType.MODIFY;
   	}
   	
   	/**
   	 * Access method for the refresh event type
   	 * @return the event type
   	 */
   	public TPDRefreshType getType() {
   		return type;
   	}

	/**
	 * Access method for the list of affected components
	 * @return list of affected components
	 */
    public List<TPDRefreshEventComponent> getComponents() { 
    	return components;
    }

    /**
     * Access method for the albireo event string on which
     * this event is based.
     * @return the albireo event string.
     */
    public String getEventString() {
        return eventString;
    }

    /**
     * Return the system that generated this event.
     *
     * @return the system that generated this event.
     */
    public String getSystem() {
        return system;
    }
    
    /**
     * Method to check if the refresh event is relevant
     * @return true if there are no components, false otherwise
     */
   	public boolean isEmpty() {
   		// Calling this before components are set throws, unlike contains, which checks for null.
   		return components.isEmpty();
   	}
   	
   	/**
   	 * Sets whether event came from an unknown source
   	 * @param unknownSource whether event came from an unknown source
   	 */
   	public void setUnknownSource(boolean unknownSource) {
   		this.unknownSource = unknownSource;
   	}
   	
   	/**
   	 * Checks whether this refresh event came from an unknown source or not
   	 * @return true if event came from unknown source, false otherwise
   	 */
   	public boolean isUnknownSource() {
   		return unknownSource;
   	}
	
	/**
	 * Checks whether event relates to a specific type of component
	 * @param componentType the component type to check for
	 * @return true if event relates to the given component type, false otherwise
	 */
	public boolean contains(TPDEventComponentType componentType) {
		// Unset components mean the event matches no component type.
		if (components == null) {
			return false;
		}
		for (TPDRefreshEventComponent component : components) {
			if (component.getType() == componentType) {
				return true;
			}
		}
		return false;
	}
	

    /**
     * Overrides the toString method to provide a textual 
     * representation of the refresh event
     * @return textual details 
     */
    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();

        // A missing type is shown as NULL, so toString works on events that are only partly built.
        if (type == null) {
        	buf.append("Refresh Event Type=").append("NULL");
        } else {
        	buf.append("Refresh Event Type=").append(type.toString());
        }

        buf.append("; arrayUID=").append(arrayUID);
        buf.append("; eventUID=").append(eventUID);
        buf.append("; createDate=").append(formatDate(createDate));
        
        // Components are left out when unset, because getComponentsAsString does not handle null.
        if (components != null) {
        	String componentList = getComponentsAsString();
        	buf.append("; ").append(componentList);
        }
        
        return buf.toString();
    }

    /**
     * Returns the headers for the fields of the event in log format.
     *
     * @return the headers as a string for the refresh event.
     */
    public static String getLogHeaders() {
        // Uses the same format string as getLogString, so the headers line up with the event
        // lines.
        return String.format(EVENT_FORMAT_STRING,
                             "timestamp", "arrayIP", "eventTime", "action",
                             "component", "eventString");
    }

    /**
     * Returns the log string for this refresh event.
     *
     * @return the refresh event details as a single line.
     */
    public String getLogString() {
        // The first column is the time the line is written, and the third is the event's own
        // creation date.
        return String.format(EVENT_FORMAT_STRING, getTimestamp(),
                             getSystem(), formatDate(getCreateDate()),
                             (getType() != null ? getType().toString() : "NULL"),
                             getComponentsAsString(), getEventString());
    }

    /**
     * Returns the current timestamp.
     *
     * @return a timestamp identical to log timestamps.
     */
    private String getTimestamp() {
        // A new formatter on each call, because SimpleDateFormat is not thread-safe and events may
        // be logged from several threads.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZ");
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(new Date());
    }

    /**
     * Returns all components as a string.
     *
     * @return all components in this refresh event.
     */
    public String getComponentsAsString() {
        StringBuffer buf = new StringBuffer();

        // Requires components to be set. Each component is wrapped in brackets with no separator,
        // for example "[x][y]".
        for(TPDRefreshEventComponent comp: components) {
            buf.append("[").append(comp.toString()).append("]");
        }
        return buf.toString();
    }

	/**
	 * Makes a modify data change event with a single component of the given type
	 * @param arrayUID UID of the array the event relates to
	 * @param compType type of the component
	 * @return the refresh event
	 */
	public static TPDRefreshEvent makeRefreshEvent(String arrayUID, TPDEventComponentType compType)  {
	    TPDRefreshEvent refreshEvent = new TPDRefreshEvent(arrayUID);
	    refreshEvent.setDataChange(true);
	    refreshEvent.setType(TPDRefreshType.MODIFY);
	    // Stamped with the current time when the event is built, not with a time from the array.
	    refreshEvent.setCreateDate(Calendar.getInstance().getTime());
	    
	    TPDRefreshEventComponent refreshEventComp = new TPDRefreshEventComponent();
	    refreshEventComp.setType(compType);
	    
	    List<TPDRefreshEventComponent> list = new ArrayList<TPDRefreshEventComponent>();
        list.add(refreshEventComp);
	    refreshEvent.setComponents(list);
        
        return refreshEvent;
	}
	
    private String formatDate(Date date) {
        // A missing date is printed as "unknown" rather than failing the whole log line.
        if(date == null) {
            return "unknown";
        }
        
        // Uses the default time zone, like getTimestamp, and the Z pattern letter adds the offset,
        // for example +0000.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZ");
        return sdf.format(date);
    }

}
