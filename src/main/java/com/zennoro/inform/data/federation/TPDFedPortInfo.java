package com.zennoro.inform.data.federation;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

/**
 * One port of a federation system as stored with it: the port name (node:slot:port), its WWN,
 * whether it is a "host" or "peer" port, and its rank (1 for the port, 2 for the paired port).
 */
public class TPDFedPortInfo implements Comparable, Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String portWWN;
	private String type;
	private int rank;

	/**
	 * Leaves every field null and rank 0, outside the 1 and 2 the class describes, until the
	 * setters are called.
	 */
	public TPDFedPortInfo() {
	}

	public TPDFedPortInfo(String name, String portWWN, String type, int rank) {
		this.name = name;
		this.portWWN = portWWN;
		this.type = type;
		this.rank = rank;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPortWWN() {
		return portWWN;
	}

	public void setPortWWN(String portWWN) {
		this.portWWN = portWWN;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	@Override
	public boolean equals(Object obj) {
		if(obj == null)
			return false;

		if(!(obj instanceof TPDFedPortInfo))
			return false;

		TPDFedPortInfo other = (TPDFedPortInfo) obj;

		// All four fields take part, compared null-safely; hashCode below uses the same four, so
		// equal ports hash alike.
		return StringUtils.equals(name, other.name) && StringUtils.equals(portWWN, other.portWWN)
				&& StringUtils.equals(type, other.type) && rank == other.rank;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((portWWN == null) ? 0 : portWWN.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		result = prime * result + rank;
		return result;
	}

	/**
	 * Orders by rank, then name; ties fall back to the hash code like the other federation types.
	 */
	@Override
	public int compareTo(Object obj) {
		if(obj == null || !(obj instanceof TPDFedPortInfo))
			return -1;

		TPDFedPortInfo other = (TPDFedPortInfo) obj;

		// Equal ports return 0 here, so the rank, name and hash steps only order ports that
		// differ.
		if(this.equals(other))
			return 0;

		int result = Integer.compare(rank, other.rank);

		if(result != 0) {
			return result;
		}

		// StringUtils.compare puts a null name before any non-null name.
		result = StringUtils.compare(name, other.name);

		if(result != 0) {
			return result;
		}

		return Integer.compare(hashCode(), other.hashCode());
	}
}
