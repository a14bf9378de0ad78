/*
 * Immutable holder for an array's persona data: port personas, host personas, a filtered host
 * persona list and host OS persona mappings. It is built through a Builder that Jackson also uses,
 * with the concrete class picked from "@class". validateTracker requires all three host lists to
 * be non-empty but never checks port personas. getPortPersonas builds a new list from each
 * persona's copy, optionally skipping high IDs, while the host getters return the stored lists or
 * null.
 */
package com.zennoro.inform.comm.tcl.tracker;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.google.common.collect.ImmutableList;
import com.zennoro.inform.data.Immutable;
import com.zennoro.inform.data.exception.TPDConnectionException;
import com.zennoro.inform.data.host.TPDHostOsPersona;
import com.zennoro.inform.data.host.TPDHostPersona;
import com.zennoro.inform.data.port.TPDPortPersona;
import com.zennoro.inform.data.util.TPDCollectionUtil;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

@JsonTypeInfo(
		use = JsonTypeInfo.Id.CLASS,
		include = JsonTypeInfo.As.PROPERTY,
		property = "@class")
@JsonDeserialize(builder = TPDTclPersonaDataTracker.Builder.class)
public class TPDTclPersonaDataTracker extends TPDTclDataTracker implements Immutable {

	private static final long serialVersionUID = -176460410273803391L;
	private final ImmutableList<TPDPortPersona> portPersonas;
	private final ImmutableList<TPDHostPersona> hostPersonas;
	private final ImmutableList<TPDHostPersona> hostFiltPersonas;
	private final ImmutableList<TPDHostOsPersona> hostOsPersonaMapping;

	/**
	 * Returns null when port personas were never set. Otherwise it returns a fresh immutable list
	 * filled through each persona's copy method.
	 */
	public ImmutableList<TPDPortPersona> getPortPersonas(boolean ignoreDuplicateEntries) {

		if (portPersonas == null) {
			return null;
		}
		List<TPDPortPersona> newList = new ArrayList<>();
		for (TPDPortPersona persona : portPersonas) {
			// personas with an ID of 50 or above are treated as duplicate entries
			if (ignoreDuplicateEntries && persona.getID() >= 50L) {
				continue;
			}

			// With the flag set, IDs 3, 49 and 50 give a list holding only 3 and 49; with it
			// cleared all three are kept.
			newList.add(persona.copy());
		}
		return ImmutableList.copyOf(newList);
	}

	/**
	 * Returns the stored list, or null when it was never set.
	 */
	public ImmutableList<TPDHostPersona> getHostPersonas() {

		if (hostPersonas == null) {
			return null;
		}
		return hostPersonas;
	}

	public ImmutableList<TPDHostPersona> getHostFiltPersonas() {

		if (hostFiltPersonas == null) {
			return null;
		}
		return hostFiltPersonas;
	}

	public ImmutableList<TPDHostOsPersona> getHostOsPersonaMapping() {

		if (hostOsPersonaMapping == null) {
			return null;
		}
		return hostOsPersonaMapping;
	}

	@Override
	public void validateTracker() throws TPDConnectionException {

		if (TPDCollectionUtil.nullOrEmpty(getHostFiltPersonas())) {
			throw new TPDConnectionException(getIpAddress(), "Host filter list may not be null or empty");
		} else if (TPDCollectionUtil.nullOrEmpty(getHostOsPersonaMapping())) {
			throw new TPDConnectionException(getIpAddress(), "Host OS persona mapping list may not be null or empty");
		} else if (TPDCollectionUtil.nullOrEmpty(getHostPersonas())) {
			throw new TPDConnectionException(getIpAddress(), "Host personas list may not be null or empty");
		}
	}

	@JsonPOJOBuilder(withPrefix = "set")
	public static class Builder<T extends Builder> extends TPDTclDataTracker.Builder<TPDTclPersonaDataTracker.Builder> {

		private ImmutableList<TPDPortPersona> portPersonas;
		private ImmutableList<TPDHostPersona> hostPersonas;
		private ImmutableList<TPDHostPersona> hostFiltPersonas;
		private ImmutableList<TPDHostOsPersona> hostOsPersonaMapping;

		public Builder() {
			super();
		}

		/**
		 * The array UID is set as both the builder's array UID and its UID.
		 */
		public Builder(@Nonnull String ipAddress, @Nonnull String arrayUID) {
			super(ipAddress);
			setArrayUID(arrayUID);
			setUID(arrayUID);
		}

		public Builder(@Nonnull TPDTclPersonaDataTracker copy) {
			// The lists are immutable, so the copy shares them with the source tracker.
			super(copy);
			this.portPersonas = copy.portPersonas;
			this.hostPersonas = copy.hostPersonas;
			this.hostFiltPersonas = copy.hostFiltPersonas;
			this.hostOsPersonaMapping = copy.hostOsPersonaMapping;
		}

		public T setPortPersonas(ImmutableList<TPDPortPersona> personas) {
			this.portPersonas = personas;
			return (T) this;
		}

		public T setHostPersonas(ImmutableList<TPDHostPersona> personas) {
			this.hostPersonas = personas;
			return (T) this;
		}

		public T setHostFiltPersonas(ImmutableList<TPDHostPersona> personas) {
			this.hostFiltPersonas = personas;
			return (T) this;
		}

		public T setHostOsPersonaMapping(ImmutableList<TPDHostOsPersona> mapping) {
			this.hostOsPersonaMapping = mapping;
			return (T) this;
		}

		public TPDTclPersonaDataTracker build() {
			return new TPDTclPersonaDataTracker(this);
		}

	}

	/**
	 * Lists left unset on the builder stay null here, which the getters pass on and
	 * validateTracker rejects for the host lists.
	 */
	protected TPDTclPersonaDataTracker(Builder builder) {
		super(builder);
		this.portPersonas = builder.portPersonas;
		this.hostPersonas = builder.hostPersonas;
		this.hostFiltPersonas = builder.hostFiltPersonas;
		this.hostOsPersonaMapping = builder.hostOsPersonaMapping;
	}

	public static TPDTclPersonaDataTracker.Builder newBuilder(@Nonnull String ipAddress,
															  @Nonnull String arrayUID) {
		return new TPDTclPersonaDataTracker.Builder(ipAddress, arrayUID);
	}

	public static TPDTclPersonaDataTracker.Builder newBuilder(TPDTclPersonaDataTracker copy) {
		return new TPDTclPersonaDataTracker.Builder(copy);
	}

}
