/*
 * Immutable host record built only through its nested Builder, which Jackson also uses for
 * deserialization via set-prefixed methods. The class name is written into an @class property so
 * the concrete type can be restored. The builder collects persona, CHAP settings, descriptors and
 * a mutable concurrent set of host states. build() passes the builder to the package-private
 * constructor, which copies each value and passes the states through the inherited unmodifiable
 * helper. newBuilder(copy) starts from an existing host so a caller can change some fields and
 * build a new instance.
 */
package com.zennoro.inform.data.host;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.zennoro.inform.data.Immutable;
import com.zennoro.inform.data.base.Shadowable;
import com.zennoro.inform.data.base.TPDBaseSetObject;
import com.zennoro.inform.data.util.TPDCompareUtil;

import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Object for holding Host information
 * 
 *
 */
@JsonTypeInfo(
		use = JsonTypeInfo.Id.CLASS,  
		include = JsonTypeInfo.As.PROPERTY,  
		property = "@class")  
@JsonDeserialize(builder = TPDHost.Builder.class)
public class TPDHost extends TPDBaseSetObject implements Immutable, Shadowable {

	private static final long serialVersionUID = 1L;
	
	private final long persona;
	private final boolean uaRepLun;
	
	private final boolean  initChapEnabled;
	private final String   initChapName;
	private final boolean  targetChapEnabled;
	private final String   targetChapName;
	
	private final TPDHostDescriptors descriptors;
		
	/**
	 * Exposed through getHostStates and contains but left out of equalProperties, so two hosts
	 * that differ only in states compare equal.
	 */
	private final ImmutableSet<TPDHostState> hostStates;
	
	public long getPersona() {
		return persona;
	}
	
	public boolean getUaRepLun() {
		return uaRepLun;
	}
	
	public boolean getInitChapEnabled() {
		return this.initChapEnabled;
	}
	
	public String getInitChapName() {
		return this.initChapName;
	}

	public boolean getTargetChapEnabled() {
		return this.targetChapEnabled;
	}
	
	public String getTargetChapName() {
		return this.targetChapName;
	}
	
	public TPDHostDescriptors getDescriptors() {
		return this.descriptors;
	}	
	
	public Set<TPDHostState> getHostStates() {
		return this.hostStates;
	}	
	
	public boolean contains(TPDHostState hostState) {
		return hostStates.contains(hostState);
	}	
	
	/**
	 * Compares the inherited fields, then persona, the CHAP flags and names, then descriptors.
	 * CHAP names use StringUtils.equals, so null matches only null.
	 */
	@Override
	public boolean equalProperties(Object object) {
		if (object == null) {
			return false;
		}
		if (!(object instanceof TPDHost)) {
			return false;
		}
		if (!super.equalProperties(object)) {
			return false;
		}
		TPDHost other = (TPDHost)object;

		if (persona != other.persona) {
			return false;
		}
		if (uaRepLun != other.uaRepLun) {
			return false;
		}
		
		if (initChapEnabled != other.initChapEnabled) {
			return false;
		}
		if (!StringUtils.equals(initChapName, other.initChapName)) {
			return false;
		}
		if (targetChapEnabled != other.targetChapEnabled) {
			return false;
		}
		if (!StringUtils.equals(targetChapName, other.targetChapName)) {
			return false;
		}
		
		if (!TPDCompareUtil.equalProperties(descriptors, other.descriptors)) {
			return false;
		}
		
		// Do NOT compare host states
		return true;
	}	
	
	/**
	 * Builder fields mirror the host's final fields, with persona defaulting to -1. The no-arg
	 * form enables domainAllowed and starts with an empty state set, so addHostState works before
	 * setHostStates is ever called.
	 */
	@JsonPOJOBuilder(withPrefix="set"/* no prefix for build method, that's ok */)
	public static class Builder extends TPDBaseSetObject.Builder<TPDHost.Builder>
	{
		private long persona = -1L;
		private boolean uaRepLun = false;
		
		private boolean  initChapEnabled = false;
		private String   initChapName = null;
		private boolean  targetChapEnabled = false;
		private String   targetChapName = null;
		
		private TPDHostDescriptors descriptors = null;
		
		private Set<TPDHostState> hostStates = null;
		
		/**
		 * Copy constructor used by newBuilder(copy). Host states go into a new concurrent set, so
		 * states added here leave the source host's set unchanged, while descriptors are shared by
		 * reference.
		 */
		Builder(TPDHost copy) {
			super(copy);
			this.persona = copy.persona;
			this.uaRepLun = copy.uaRepLun;
			
			this.initChapEnabled = copy.initChapEnabled;
			this.initChapName = copy.initChapName;
			this.targetChapEnabled = copy.targetChapEnabled;
			this.targetChapName = copy.targetChapName;
		
			this.descriptors = copy.descriptors;
			
			this.hostStates = Sets.newConcurrentHashSet(copy.hostStates);
		}
		
		public Builder() {
			domainAllowed = true;
			this.hostStates = Sets.newConcurrentHashSet();
		}
		
		public TPDHost.Builder setPersona(long persona) {
			this.persona = persona;
			return this;
		}

		public TPDHost.Builder setUaRepLun(boolean uaRepLun) {
			this.uaRepLun = uaRepLun;
			return this;
		}
		
		public TPDHost.Builder setInitChapEnabled(boolean initChapEnabled) {
			this.initChapEnabled = initChapEnabled;
			return this;
		}
		
		public TPDHost.Builder setInitChapName(String initChapName) {
			this.initChapName = initChapName;
			return this;
		}

		public TPDHost.Builder setTargetChapEnabled(boolean targetChapEnabled) {
			this.targetChapEnabled = targetChapEnabled;
			return this;
		}
		
		public TPDHost.Builder setTargetChapName(String targetChapName) {
			this.targetChapName = targetChapName;
			return this;
		}

		public TPDHost.Builder setDescriptors(TPDHostDescriptors descriptors) {
			this.descriptors = descriptors;
			return this;
		}
		
		/**
		 * A null argument resets to an empty set rather than storing null, which keeps
		 * addHostState from meeting a null set. A non-null argument is copied, so later changes to
		 * the caller's set don't reach the builder.
		 */
		public TPDHost.Builder setHostStates(Set<TPDHostState> hostStates) {
			if (hostStates == null) {
				this.hostStates = Sets.newConcurrentHashSet();
			} else {
				this.hostStates = Sets.newConcurrentHashSet(hostStates);
			}
			return this;
		}
		
		/**
		 * Adding a state that is already present changes nothing, since the target is a set.
		 * Sets.newConcurrentHashSet rejects null elements, so a null state throws.
		 */
		public TPDHost.Builder addHostState(TPDHostState hostState) {
			this.hostStates.add(hostState);
			return this;
		}
		
		public TPDHost build()
		{
			return new TPDHost(this);
		}
	}
	
	/**
	 * Package-private so outside callers must go through the builder; super(builder) fills the
	 * inherited fields before this class's fields are copied.
	 */
	TPDHost(final TPDHost.Builder builder)
	{
		super(builder);
		
		persona = builder.persona;
		uaRepLun = builder.uaRepLun;
		
		initChapEnabled = builder.initChapEnabled;
		initChapName = builder.initChapName;
		targetChapEnabled = builder.targetChapEnabled;
		targetChapName = builder.targetChapName;
		
		this.descriptors = builder.descriptors;
		
		hostStates = unmodifiable(builder.hostStates);
	}
	
	public static TPDHost.Builder newBuilder()
	{
		return new TPDHost.Builder();
	}

	/**
	 * A null source falls back to an empty builder instead of throwing.
	 */
	public static TPDHost.Builder newBuilder(final TPDHost copy)
	{
		if (copy == null) {
			return newBuilder();
		}
		return new TPDHost.Builder(copy);
	}
}
