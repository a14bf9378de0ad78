/*
 * Declares a two-constant enum, NONE or SAVED, describing the state of stored credentials.
 */
package com.zennoro.inform.data.comm;

public enum TPDCredentialsState
{
	NONE, SAVED
}
