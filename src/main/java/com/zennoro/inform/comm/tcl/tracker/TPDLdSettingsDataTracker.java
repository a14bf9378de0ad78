/*
 * Immutable tracker carrying a single Tcl object list of settings, created through its Builder or
 * by Jackson through that Builder's set-prefixed methods, with the concrete class recorded in an
 * "@class" property.
 */
package com.zennoro.inform.comm.tcl.tracker;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zennoro.inform.comm.tcl.translator.TclObjectList;
import com.zennoro.inform.data.Immutable;
import com.zennoro.inform.data.exception.TPDConnectionException;

import javax.annotation.Nonnull;

@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonDeserialize(builder = TPDLdSettingsDataTracker.Builder.class)
public class TPDLdSettingsDataTracker extends TPDTclDataTracker implements Immutable {

    public TclObjectList getLdSettings() {
	return ldSettings;
    }

    private final TclObjectList ldSettings;

    @Override
    public void validateTracker() throws TPDConnectionException {
	// There is no required data, so validation always passes.
	return;
    }

    @JsonPOJOBuilder(withPrefix = "set")
    public static class Builder < T extends TPDLdSettingsDataTracker.Builder> extends TPDTclDataTracker.Builder < TPDLdSettingsDataTracker.Builder > {
	
	private TclObjectList ldSettings;

	public Builder() {
	    super();
	}

	/**
	 * The array UID is used as both the array UID and the tracker UID.
	 */
	public Builder(@Nonnull String ipAddress, @Nonnull String arrayUID) {
	    super(ipAddress);
       
	    setArrayUID(arrayUID);
	    setUID(arrayUID);	   
		
	}

	public Builder(@Nonnull TPDLdSettingsDataTracker copy) {
		super(copy);
		// The copy shares the source's settings object reference.
		ldSettings = copy.ldSettings;
	}

	public T setLdSettings(TclObjectList ldSettings) {
		this.ldSettings = ldSettings;
		// Unchecked cast to T so chained calls keep the builder's declared type.
		return (T) this;
	}

	public TPDLdSettingsDataTracker build() {
	    return new TPDLdSettingsDataTracker(this);
	}
    }

    protected TPDLdSettingsDataTracker(TPDLdSettingsDataTracker.Builder builder) {
	super(builder);
	this.ldSettings  = builder.ldSettings;
    }

    public static TPDLdSettingsDataTracker.Builder newBuilder(@Nonnull String ipAddress, @Nonnull String arrayUID) {
	return new TPDLdSettingsDataTracker.Builder(ipAddress, arrayUID);
    }

    public static TPDLdSettingsDataTracker.Builder newBuilder(TPDLdSettingsDataTracker copy) {
	return new TPDLdSettingsDataTracker.Builder(copy);
    }
}
