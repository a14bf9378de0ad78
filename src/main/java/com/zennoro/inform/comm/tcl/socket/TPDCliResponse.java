package com.zennoro.inform.comm.tcl.socket;

import com.zennoro.inform.comm.tcl.translator.TclObjectList;
import com.zennoro.inform.comm.tcl.translator.TclResponseState;

import java.util.ArrayList;
import java.util.List;

/**
 * Constructs a response object. This can either contain a datalist or a exception string.
 */
public class TPDCliResponse {
    
	private TclResponseState state = TclResponseState.UNKNOWN;
	private List<TclObjectList> objectLists = null;
	/** 
	 * flag to indicate if this class is filled with objectLists or a string
	 * TODO: remove the use of this class and the old methods for datalists
	 */
	private boolean newTranslation = false;
	
	
	/**
	 * TclResponse constructor to be used to just set the TclResponseState
	 * 
	 * @param state TclResponseState
	 */
	public TPDCliResponse(TclResponseState state) {
		this.state = state;
		newTranslation = true;
	}
	
	/**
	 * TclResponse constructor that parses the raw response data into object lists.
	 *
	 * @param skipFistAndLastBrace drop the outer braces of the data if true
	 */
	public TPDCliResponse(TclResponseState state, CharSequence originalData, boolean skipFistAndLastBrace) {
		this.state = state;

		// The non-short-circuit '&' still evaluates both sides, but charAt(0) only runs after the
		// length check has been computed, so a one-character input would throw at charAt(1) only
		// if length is 2; an input of exactly "{}" yields an empty, non-null list so isEmpty() is
		// true and toString() falls through to the state checks.
		if (originalData.length() == 2 & originalData.charAt(0) == '{' && originalData.charAt(1) == '}' ) {
			// no objects to pull out, create empty list
			this.objectLists = new ArrayList<>();
		} else {
			int startIndex = TclObjectList.getStartIndex(originalData);
			int stopIndex = TclObjectList.getStopIndex(originalData);
			// Taken when either end is a brace, not only both; with skipFistAndLastBrace set, both
			// indices still move inward even if only one side actually held a brace.
			if ((originalData.charAt(startIndex) == '{' || originalData.charAt(stopIndex) == '}')) {
				if (skipFistAndLastBrace) {
					startIndex++;
					stopIndex--;
				}
				this.objectLists = TclObjectList.makeObjectLists(originalData, startIndex, stopIndex);
			} else {
				// When the data has no outer braces and the stop index is the last character, it
				// is bumped past the end, which suggests makeObjectLists treats the stop index as
				// exclusive in this branch.
				if (stopIndex == originalData.length() - 1) {
					stopIndex++;
				}
				this.objectLists = TclObjectList.makeObjectLists(originalData, startIndex, stopIndex);
			}
		}
		newTranslation = true;
	}
	
	/**
	 * TclResponse constructor. Uses a TclObjectList
     */
    public TPDCliResponse(TclResponseState state, List<TclObjectList> objectLists) {
        this.state = state;
        this.objectLists = objectLists;
        newTranslation = true;
    }

	public boolean isNewTranslation()  { return newTranslation; }

    /**
     * TclResponse constructor using a data list
     * 
     * @param state TclResponseState
     * @param dataList ArrayList
     */
	@Deprecated
	public TPDCliResponse(TclResponseState state, ArrayList<Object> dataList) {
		// This constructor appends a message to the caller's list, so the list passed in is
		// changed and must be mutable; newTranslation stays false, so length() measures dataList
		// instead of objectLists.
		if (state == TclResponseState.DISCONNECT) {
			dataList.add("No longer connected");
		} else if (state == TclResponseState.INTERNAL_ERROR) {
			dataList.add("Unknown internal error");
		} else if (state == TclResponseState.EMPTY_RESPONSE) {
			dataList.add("Empty response from array");
		}
		this.state = state;
		this.dataList = dataList;
	}
	
	/**
	 * setState
	 * 
	 * @param state TclResponseState
	 */
	public void setState(TclResponseState state) {
		this.state = state;
	}

	/**
	 * setDataList
	 * 
	 * @param dataList ArrayList
	 */
	@Deprecated
	public void setDataList(ArrayList dataList) {
		this.dataList = dataList;
	}

	private ArrayList dataList = null;


	/**
	 * getState
	 * 
	 * @return TclResponseState
	 */
	public TclResponseState getState() {
		return state;
	}

	/**
	 * isStateOK
	 * 
	 * @return boolean true if state is OK
	 */
	public boolean isStateOK() {
		return (state == TclResponseState.OK);
	}

	/**
	 * isStateUnknown
	 * 
	 * @return boolean true if state is UNKNOWN
	 */
	public boolean isStateUnknown() {
		return (state == TclResponseState.UNKNOWN);
	}

	/**
	 * getDataList
	 * 
	 * @return the datalist object
	 */
	@Deprecated
	public ArrayList getDataList() {
		return dataList;
	}

	public List<TclObjectList> getObjectsList() { return objectLists; }
	public int getObjectsListSize() { return (objectLists == null ? 0 : objectLists.size()); }
	public boolean isEmpty() { return (objectLists == null || objectLists.size() == 0); }

    /**
     * Get an object list from internal lists, -1 is no list desired.
     */
    public TclObjectList getObjectList(int index) {
	    // Returns null for a negative or too large index and when no object lists were set, rather
	    // than throwing.
	    try { return objectLists.get(index); }
	    catch (IndexOutOfBoundsException | NullPointerException ex) { return null; }
    }

	/**
	 * Get a string describing the state or the contained object lists
	 * 
	 * TODO: remove the use of this method and the old method for pulling strings from a dataList
	 * 
	 * @return the String if everything is OK, null otherwise
	 */
	@Override
	public String toString() {
		// State checks come before the object lists, so an error state hides any parsed data;
		// COMMAND_ERROR is checked after, so data returned with a command error is still shown.
		// Null is returned for OK or other states with no data.
		if (state == TclResponseState.UNKNOWN) {
			return "Unknown error";
		} else if (state == TclResponseState.DISCONNECT) {
			return "No longer connected";
		} else if (state == TclResponseState.INTERNAL_ERROR) {
			return "Unknown internal error";
		} else if (state == TclResponseState.EMPTY_RESPONSE) {
			return "Empty response from array";
		} else if (state == TclResponseState.FILE_NOT_FOUND) {
			return "File to be copied not found";
		} else if (state == TclResponseState.FILE_ERROR_READING) {
			return "IOException reading file to be copied";
		} else if (state == TclResponseState.FILE_COMMAND_NULL_RESPONSE) {
			return "Null response to file transfer command";
		} else if (state == TclResponseState.FILE_DATA_NULL_RESPONSE) {
			return "Null response to data transfer";
		} else if (state == TclResponseState.FILE_ERROR_WRITING) {
			return "IOException copying file";
		} else if (objectLists != null && !objectLists.isEmpty()) {
            StringBuilder buffer = new StringBuilder();
		    for (TclObjectList objectList : objectLists) {
                buffer.append(objectList.toString()).append(" ");
            }
            // Lists are joined with single spaces, and trim drops the trailing one.
            return buffer.toString().trim();
        } else if (state == TclResponseState.COMMAND_ERROR) {
			return "Unknown command error from array";
		} else {
			return null;
		}
	}

	public String toStringNoBrackets() { return toStringNoBrackets(true); }

	/**
	 * get a String without brackets
	 *
	 * @param removeExtra remove nested brackets if true
	 */
	public String toStringNoBrackets(boolean removeExtra) {
		String original = toString();
		if (removeExtra && original != null) {
			// Double braces are handled first so a nested result like "{{a}} {{b}}" becomes
			// "a<BR>b"; otherwise "{a} {b}" becomes "a<BR>b". Only one level of brace style is
			// removed per call.
			if (original.contains("{{")) {
				original = original.replace("}} {{", "<BR>");
				original = original.replace("{{", "");
				original = original.replace("}}", "");
			} else if (original.contains("{")) {
				original = original.replace("} {", "<BR>");
				original = original.replace("{", "");
				original = original.replace("}", "");
			}
		}
		return original;
	}

	public int length() {
	    int length = 0;
	    // Only one source is measured: the parsed lists for newer responses, or the text form of
	    // the deprecated data list.
	    if (newTranslation) {
            if (objectLists != null) {
                for (TclObjectList objectList : objectLists) length += objectList.length();
            }
        } else {
            if (dataList != null) length = dataList.toString().length();
        }
        return length;
    }
}
