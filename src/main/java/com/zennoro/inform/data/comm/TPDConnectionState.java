package com.zennoro.inform.data.comm;

import com.zennoro.inform.data.base.TPDEnumInterface;

/**
 * Enum holding connection state updates.
 */
public enum TPDConnectionState implements TPDEnumInterface
{
	/** no communication attempted. */
	NEW(0),
	/** first communication attempted, waiting on response Panel to TPD - e.g State1. */
	CONNECTING(1),
	/** connection established - e.g State2. */
	CONNECTED(2),
	/** connection failed or lost - e.g State4*/ 	   
	NOT_CONNECTED(3);

	/**
	 * The numeric code is the lookup key for getState, so values must stay unique.
	 */
	private int value = 0;
	
	private TPDConnectionState(int value) {
		this.value = value;
	}
	
	/**
	 * @return the state value
	 */
	public int getStateValue() {
		return value;
	}
	
	/**
	 * Get the proper resource bundle key associated with this enum.
	 *
	 * @return the simple class name and the constant name separated by a dot
	 */
	public String getKey()
	{
		// For example, "TPDConnectionState.CONNECTED".
		return getClass().getSimpleName()+'.'+super.toString();
	}
	
	/**
	 * An unknown code returns null rather than throwing.
	 */
	public static TPDConnectionState getState(int value) {
		for (TPDConnectionState state : TPDConnectionState.values()) {
			if (state.value == value) {
				return state;
			}
		}
		return null;
	}
	
	public String toEnumString() {
		return super.toString();
	}
}
