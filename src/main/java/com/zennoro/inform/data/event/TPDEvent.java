/*
 * Immutable event record holding node, time, sequence, severity, message text and the affected
 * components, created only through its nested Builder, which Jackson also uses for deserialization
 * through set-prefixed methods and an @class type tag. The builder holds plain mutable values, and
 * build() hands them to the protected constructor, which turns the three lists into ImmutableList
 * fields. A copy builder goes the other way, so an existing event can be changed into a new one.
 * When no long component text is supplied, both the event and its builder derive it from the
 * component tree.
 */
package com.zennoro.inform.data.event;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.google.common.collect.ImmutableList;
import com.zennoro.inform.comm.tcl.util.TPDUidUtil;
import com.zennoro.inform.data.Immutable;
import com.zennoro.inform.data.base.TPDCalendar;
import com.zennoro.inform.data.base.TPDNoStateNoIdBaseObject;
import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.util.TPDCompareUtil;

import java.math.BigInteger;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonDeserialize(builder = TPDEvent.Builder.class)
public class TPDEvent extends TPDNoStateNoIdBaseObject implements Immutable{
	
	private static final long serialVersionUID = 1L;
	
	private final int nodeID;
	/**
	 * Stored as TPDCalendar and converted to and from Calendar at the getter and at the builder
	 * setter.
	 */
	private final TPDCalendar firstTime;
	private final long sequence;
	private final TPDEventSeverity severity;
	private final String type;
	private final String eclass;
	/**
	 * Older text field, annotated with the JSON name message; getMessage returns it only when
	 * message is null.
	 */
	@Deprecated
	@JsonProperty("message")
	private final String description;
	private final String message;
	private final String componentsShort;
	/**
	 * Prepared long component text; when it is null, getComponentsLong builds the text from
	 * components instead.
	 */
	private final String componentsLong;
	private final ImmutableList<TPDEventComponent> components;
	private final boolean dataChange;
	private final TPDXlatType tier;
	private final EventOrigin origin;
	private final ImmutableList<String> messageParameters;
	
	private final int nonStateChangeCatalogIndex;
	
	private final BigInteger stateChangeOverallState;
	
	private final ImmutableList<TPDComponentStateMetaData> stateChangeMetaData;
	
	private final String localizedMessage;
	
	/**
	 * Origin codes with explicit integer values; because of the gap before APPLICATION (10), codes
	 * are not positions, so find matches on value rather than ordinal.
	 */
	public static enum EventOrigin {
		UNKNOWN(-1),
		NON_STATE_CHANGE(0),
		STATE_CHANGE(1),
		UNITY(2),
		APPLICATION(10);
		
		int value;
		EventOrigin(int value) {
			this.value = value;
		}
		
		/**
		 * Linear search over all constants by code: find(2) gives UNITY, while an unlisted code
		 * such as 5 falls back to UNKNOWN instead of throwing.
		 */
		static EventOrigin find(int origin) {
			EventOrigin[] allEnums = EventOrigin.values();
			for (EventOrigin currentEnum : allEnums) {
				if (currentEnum.value == origin) {
					return currentEnum;
				}
			}
			return UNKNOWN;
		}
	}
	
	public int getNodeID() {
		return nodeID;
	}

	/**
	 * Builds a Calendar from the stored TPDCalendar on each call.
	 */
	public Calendar getFirstTime() {
        return TPDCalendar.toCalendar(firstTime);
    }

	public long getSequence() {
		return sequence;
	}

	public TPDEventSeverity getSeverity() {
		return severity;
	}

	public String getType() {
		return type;
	}

	public String getEClass() {
		return eclass;
	}

	/**
	 * Prefers message and falls back to the deprecated description, so events built only with
	 * setDescription still have text; the result is null only when both are null.
	 */
	public String getMessage() {
		if (message != null) {
			return message;
		}
		return description;
	}

	public String getComponentsShort() {
		return componentsShort;
	}

	/**
	 * Returns the supplied text when present; otherwise the text is rebuilt from components on
	 * every call and is not cached.
	 */
	public String getComponentsLong() {
		if (componentsLong == null) {
			return makeComponentsStr();
		} else {
			return componentsLong;
		}
	}

	/**
	 * Returns the stored ImmutableList, so any attempt by a caller to modify it throws
	 * UnsupportedOperationException.
	 */
	public List<TPDEventComponent> getComponents() {
		return components;
	}

	public boolean getDataChange() {
		return dataChange;
	}

	public TPDXlatType getTier() {
		return tier;
	}

	/**
	 * Package-private, unlike the other getters.
	 */
	EventOrigin getOrigin() {
		return origin;
	}

	public List<String> getMessageParameters() {
		return messageParameters;
	}

	public int getNonStateChangeCatalogIndex() {
		return nonStateChangeCatalogIndex;
	}

	public BigInteger getStateChangeOverallState() {
		return stateChangeOverallState;
	}

	public List<TPDComponentStateMetaData> getStateChangeMetaData() {
		return stateChangeMetaData;
	}

	public String getLocalizedMessage() {
		return localizedMessage;
	}
	
	/**
	 * Uses the spare part number of the first component only; the result is null when there are no
	 * components or when that component has no number.
	 */
	public String getSparePartNumber() {
		if (components == null || components.isEmpty()) return null;
		return components.get(0).getSparePartNumber();
	}

	/**
	 * Field-by-field comparison after the base class check; description and localizedMessage are
	 * not compared, so two events that differ only there count as equal. Components and tier are
	 * compared by their properties rather than by equals.
	 */
	@Override
	public boolean equalProperties(Object obj) {
		if (obj == null)
			return false;
		if (!(obj instanceof TPDEvent))
			return false;
		if (!super.equalProperties(obj))
			return false;
		TPDEvent other = (TPDEvent) obj;
		
		if (nodeID != other.nodeID)
			return false;
		if (!TPDCompareUtil.equals(firstTime, other.firstTime))
			return false;
		if (sequence != other.sequence)
			return false;
		// Identity comparison is enough for enum values such as severity and origin.
		if (severity != other.severity)
			return false;
		if (!StringUtils.equals(type, other.type))
			return false;
		if (!StringUtils.equals(eclass, other.eclass))
			return false;
		if (!StringUtils.equals(message, other.message))
			return false;
		if (!StringUtils.equals(componentsShort, other.componentsShort))
			return false;
		if (!StringUtils.equals(componentsLong, other.componentsLong))
			return false;
		if (!TPDCompareUtil.equalProperties(components, other.components))
			return false;
		if (dataChange != other.dataChange)
			return false;
		if (!TPDCompareUtil.equalProperties(tier, other.tier))
			return false;
		if (origin != other.origin)
			return false;
		if (!TPDCompareUtil.equalsString(messageParameters, other.messageParameters))
			return false;
		if (nonStateChangeCatalogIndex != other.nonStateChangeCatalogIndex)
			return false;
		if (!TPDCompareUtil.equals(stateChangeOverallState, other.stateChangeOverallState))
			return false;
		if (!TPDCompareUtil.equals(stateChangeMetaData, other.stateChangeMetaData))
			return false;

		return true;
	}

	/**
	 * Joins components with "; ", rendering each one as its containers followed by itself. Every
	 * rendered piece ends with a comma, and deleteCharAt removes only the last comma of each
	 * component, so its containers stay comma-joined. Example: container Rack with ID R1 and name
	 * Main, then component Disk with ID D2 and no name, gives "Rack R1(Main),Disk D2".
	 */
	private String makeComponentsStr() {
		StringBuilder buf = new StringBuilder();
		for (Iterator<TPDEventComponent> iterator = components.iterator(); iterator.hasNext(); ) {
			TPDEventComponent comp = iterator.next();
			// The separator is skipped for the first component, while the buffer is still empty.
			if (buf.length() != 0) {
				buf.append("; ");
			}
			List<TPDEventContainer> containers = comp.getContainers();
			if (containers != null) {
				for (TPDEventContainer cont : containers) {
					buf.append(makeContainer(cont));
				}
			}
			buf.append(makeContainer(comp));
			// Drops the trailing comma that makeContainer always appends.
			buf.deleteCharAt(buf.length() - 1);
		}
		return buf.toString();
	}

	/**
	 * Renders one entry as the type description, then a space and the text ID, then the name in
	 * parentheses when an ID exists or after a space when it does not, and finally a comma. The
	 * type must be non-null, because its description is read unconditionally. Example: no ID and
	 * name Main gives "Rack Main,".
	 */
	private String makeContainer(TPDEventContainer cont) {
		StringBuilder buf = new StringBuilder();
		buf.append(cont.getType().getDescription());
		String contID = cont.getTextID();
		if (contID != null) {
			buf.append(" ");
			buf.append(contID);
		}
		String contName = cont.getName();
		if (contName != null) {
			if (contID != null) {
				buf.append("(");
			}
			else {
				buf.append(" ");
			}
			buf.append(contName);
			if (contID != null) {
				buf.append(")");
			}
		}
		buf.append(",");
		return buf.toString();
	}
	
	/**
	 * The base class creation time is reported as the event's first time.
	 */
	@Override
	public Calendar getAtlasCreated() {
		return getFirstTime();
	}
	
    /**
     * Self-typed builder: T lets subclass builders inherit these setters while chaining on their
     * own type, at the cost of unchecked casts of this to T. Jackson calls the set-prefixed
     * methods by property name and then build().
     */
    @JsonPOJOBuilder(withPrefix = "set")
    public static class Builder<T extends TPDEvent.Builder> extends TPDNoStateNoIdBaseObject.Builder<TPDEvent.Builder> {
    	
    	/**
    	 * Defaults for unset values: -1 for nodeID, sequence and the catalog index, UNKNOWN for
    	 * severity and origin, false for dataChange, and null elsewhere.
    	 */
    	private int nodeID = -1;
    	private TPDCalendar firstTime = null;
    	private long sequence = -1;
    	private TPDEventSeverity severity = TPDEventSeverity.UNKNOWN;
    	private String type = null;
    	private String eclass = null;
    	@Deprecated
    	@JsonProperty("message")
    	private String description = null;
    	private String message = null;
    	private String componentsShort = null;
    	private String componentsLong = null;
    	private List<TPDEventComponent> components = null; 
    	private boolean dataChange = false;
    	private TPDXlatType tier = null;
    	private EventOrigin origin = EventOrigin.UNKNOWN;
    	private List<String> messageParameters = null;
    	
    	private int nonStateChangeCatalogIndex = -1;
    	
    	private BigInteger stateChangeOverallState = null;
    	private List<TPDComponentStateMetaData> stateChangeMetaData = null;
    	
    	private String localizedMessage = null;
    	
    	/**
    	 * Copies every field reference of an existing event; the lists are that event's immutable
    	 * ones, so the builder shares them and its setters replace the lists rather than alter
    	 * them.
    	 */
    	public Builder(TPDEvent copy) {
    		super(copy);
    		this.nodeID = copy.nodeID;
    		this.firstTime = copy.firstTime;
    		this.sequence = copy.sequence;
    		this.severity = copy.severity;
    		this.type = copy.type;
    		this.eclass = copy.eclass;
    		this.description = copy.description;
    		this.message = copy.message;
    		this.componentsShort = copy.componentsShort;
    		this.componentsLong = copy.componentsLong;
    		this.components = copy.components;
    		this.dataChange = copy.dataChange;
    		this.tier = copy.tier;
    		this.origin = copy.origin;
    		this.messageParameters = copy.messageParameters;
    		this.nonStateChangeCatalogIndex = copy.nonStateChangeCatalogIndex;
    		this.stateChangeOverallState = copy.stateChangeOverallState;
    		this.stateChangeMetaData = copy.stateChangeMetaData;
    		this.localizedMessage = copy.localizedMessage;
    	}
    	
    	public Builder() {
    		super();
    	}

        public T setNodeID(int nodeID) {
            this.nodeID = nodeID;
            return (T) this;
        }

        /**
         * Converts through TPDCalendar.create; getFirstTime converts back, so callers only ever
         * handle Calendar.
         */
        public T setFirstTime(Calendar firstTime) {
	        this.firstTime = TPDCalendar.create(firstTime);
            return (T) this;
        }

        public T setSequence(long sequence) {
            this.sequence = sequence;
            return (T) this;
        }

        public T setSeverity(TPDEventSeverity severity) {
            this.severity = severity;
            return (T) this;
        }

        public T setType(String type) {
            this.type = type;
            return (T) this;
        }

        public T setEClass(String eclass) {
            this.eclass = eclass;
            return (T) this;
        }

        /**
         * Fills the deprecated description, which getMessage uses only when message is null.
         */
        @Deprecated
        public T setDescription(String message) {
            this.description = message;
            return (T) this;
        }
        
        public T setMessage(String message) {
            this.message = message;
            return (T) this;
        }
        
        public T setComponentsShort(String componentsShort) {
            this.componentsShort = componentsShort;
            return (T) this;
        }

        public T setComponentsLong(String componentsLong) {
            this.componentsLong = componentsLong;
            return (T) this;
        }

        public T setComponents(List<TPDEventComponent> components) {
            this.components = components;
            return (T) this;
        }

        public T setDataChange(boolean dataChange) {
            this.dataChange = dataChange;
            return (T) this;
        }

        public T setTier(TPDXlatType tier) {
            this.tier = tier;
            return (T) this;
        }

        /**
         * Maps a numeric code through EventOrigin.find, so unknown codes become UNKNOWN;
         * setOriginEnum sets the constant directly instead.
         */
        public T setOrigin(int origin) {
            this.origin = EventOrigin.find(origin);
            return (T) this;
        }

        public T setOriginEnum(EventOrigin origin) {
            this.origin = origin;
            return (T) this;
        }
        
        public T setMessageParameters(List<String> messageParameters) {
            this.messageParameters = messageParameters;
            return (T) this;
        }

        public T setNonStateChangeCatalogIndex(int nonStateChangeCatalogIndex) {
            this.nonStateChangeCatalogIndex = nonStateChangeCatalogIndex;
            return (T) this;
        }

        public T setStateChangeOverallState(BigInteger stateChangeOverallState) {
            this.stateChangeOverallState = stateChangeOverallState;
            return (T) this;
        }

        public T setStateChangeMetaData(List<TPDComponentStateMetaData> stateChangeMetaData) {
            this.stateChangeMetaData = stateChangeMetaData;
            return (T) this;
        }

        public T setLocalizedMessage(String localizedMessage) {
            this.localizedMessage = localizedMessage;
            return (T) this;
        }

    	// The creation time comes from firstTime, so this value is ignored.
        public T setAtlasCreated(Calendar created) {
            return (T) this;
        }
    	
        /**
         * Passes the parent UID and this builder to TPDUidUtil.setUID, then returns the builder
         * for chaining.
         */
        public T setUIDs(String parentUID) {
        	TPDUidUtil.setUID(parentUID, this);
            return (T) this;
        }

        
        
        /**
         * These getters mirror the event's, including its fallbacks, so values can be read before
         * build().
         */
        public Calendar getFirstTime() {
            return TPDCalendar.toCalendar(firstTime);
        }

    	public List<TPDEventComponent> getComponents() {
    		return components;
    	}
        
    	public int getNodeID() {
    		return nodeID;
    	}

    	public long getSequence() {
    		return sequence;
    	}

    	public TPDEventSeverity getSeverity() {
    		return severity;
    	}

    	public String getType() {
    		return type;
    	}

    	public String getEClass() {
    		return eclass;
    	}

    	public String getMessage() {
    		if (message != null) {
    			return message;
    		}
    		return description;
    	}

    	public String getComponentsShort() {
    		return componentsShort;
    	}

    	public String getComponentsLong() {
    		if (componentsLong == null) {
    			return makeComponentsStr();
    		} else {
    			return componentsLong;
    		}
    	}
    	
    	/**
    	 * Same rendering as the event's makeComponentsStr, applied to the builder's current list.
    	 */
    	private String makeComponentsStr() {
    		StringBuilder buf = new StringBuilder();
    		for (TPDEventComponent comp : components) {
    			if (buf.length() != 0) {
    				buf.append("; ");
    			}
    			List<TPDEventContainer> containers = comp.getContainers();
    			if (containers != null) {
    				for (TPDEventContainer cont : containers) {
    					buf.append(makeContainer(cont));
    				}
    			}
    			buf.append(makeContainer(comp));
    			buf.deleteCharAt(buf.length() - 1);
    		}
    		return buf.toString();
    	}

    	private String makeContainer(TPDEventContainer cont) {
    		StringBuilder buf = new StringBuilder();
    		buf.append(cont.getType().getDescription());
    		String contID = cont.getTextID();
    		if (contID != null) {
    			buf.append(" ");
    			buf.append(contID);
    		}
    		String contName = cont.getName();
    		if (contName != null) {
    			if (contID != null) {
    				buf.append("(");
    			}
    			else {
    				buf.append(" ");
    			}
    			buf.append(contName);
    			if (contID != null) {
    				buf.append(")");
    			}
    		}
    		buf.append(",");
    		return buf.toString();
    	}

    	public boolean getDataChange() {
    		return dataChange;
    	}

    	public TPDXlatType getTier() {
    		return tier;
    	}

    	EventOrigin getOrigin() {
    		return origin;
    	}

    	public List<String> getMessageParameters() {
    		return messageParameters;
    	}

    	public int getNonStateChangeCatalogIndex() {
    		return nonStateChangeCatalogIndex;
    	}

    	public BigInteger getStateChangeOverallState() {
    		return stateChangeOverallState;
    	}

    	public List<TPDComponentStateMetaData> getStateChangeMetaData() {
    		return stateChangeMetaData;
    	}

    	public String getLocalizedMessage() {
    		return localizedMessage;
    	}
    	
    	public String getSparePartNumber() {
    		if (components == null || components.isEmpty()) return null;
    		return components.get(0).getSparePartNumber();
    	}

        
        /**
         * Each call creates a new event from the builder's current values, and the builder stays
         * usable afterwards.
         */
        public TPDEvent build() {
        	return new TPDEvent(this);
        }

    }

	/**
	 * Scalar values are taken as they are; the three lists go through the inherited unmodifiable
	 * to fit the ImmutableList fields.
	 */
	protected TPDEvent(Builder builder) {
		super(builder);
		this.nodeID = builder.nodeID;
		this.firstTime = builder.firstTime;
		this.sequence = builder.sequence;
		this.severity = builder.severity;
		this.type = builder.type;
		this.eclass = builder.eclass;
		this.description = builder.description;
		this.message = builder.message;
		this.componentsShort = builder.componentsShort;
		this.componentsLong = builder.componentsLong;
		this.components = unmodifiable(builder.components);
		this.dataChange = builder.dataChange;
		this.tier = builder.tier;
		this.origin = builder.origin;
		this.messageParameters = unmodifiable(builder.messageParameters);
		this.nonStateChangeCatalogIndex = builder.nonStateChangeCatalogIndex;
		this.stateChangeOverallState = builder.stateChangeOverallState;
		this.stateChangeMetaData = unmodifiable(builder.stateChangeMetaData);
		this.localizedMessage = builder.localizedMessage;
		
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	/**
	 * A null source gives an empty builder instead of failing.
	 */
	public static Builder newBuilder(TPDEvent copy) {
		if (copy == null) {
			return newBuilder();
		} else {
			return new Builder(copy);
		}
	}

	

}
