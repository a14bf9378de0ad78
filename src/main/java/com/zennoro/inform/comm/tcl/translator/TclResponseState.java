package com.zennoro.inform.comm.tcl.translator;

/**
 * TclResponseState is an enumeration for the different states the Tcl server can return.
 * 
 */
public enum TclResponseState {

    /** Command Error state. */
    COMMAND_ERROR( 1 ),
    /** OK state. */
    OK( 0 ),
    /** Error state. */
    ERROR( -1 ),
    /** State indicating data will follow. */
    DATA( -2 ),
    /** Poll state. */
    POLL( -3 ),
    /** Close command state. */
    CLOSE_CMD( -4 ),
    /** Unknown state. */
    UNKNOWN( -99 ),

    /** Non-Tcl Disconnect response. */
    DISCONNECT( -100 ),

    /** Following states are internal errors for the handler layer */
    INTERNAL_ERROR( -101 ),

    EMPTY_RESPONSE( -102 ),
    FILE_NOT_FOUND( -103 ),
    FILE_ERROR_READING( -104 ),
    FILE_COMMAND_NULL_RESPONSE( -105 ),
    FILE_DATA_NULL_RESPONSE( -106 ),
    FILE_ERROR_WRITING( -107 ),
    UNEXPECTED_NON_NUMERIC_RESPONSE( -108 );

    /**
     * The -1 start value is always replaced by the constructor.
     */
    private int iState = -1;

    TclResponseState( int iState ) {
        this.iState = iState;
    }

    public int getiState() {
        return this.iState;
    }

    /**
     * Accepts an integer representation of the state and returns the corresponding TclResponseState.
     * 
     * @param iState
     *            the enumeration as an integer
     * 
     * @return TclResponseState representing the integer iState, or UNKNOWN if there is none.
     */
    public static TclResponseState getState( int iState ) {
        // The search is linear and runs on every parse; the first match wins, so codes must stay
        // distinct.
        TclResponseState[] states = TclResponseState.values();

        for (TclResponseState state : states) {
            if (state.iState == iState) {
                return state;
            }
        }

        // A number the server sends that is not listed maps to UNKNOWN, not to an exception.
        return UNKNOWN;
    }
}
