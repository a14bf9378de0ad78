/*
 * Unchecked exception; the no-argument constructor stores each new instance in nyd.
 */
package com.zennoro.inform.datastore.immutable;

public class NotYetDone extends RuntimeException{

    public static NotYetDone nyd = null;

    public NotYetDone(String s ){ super(s); }
    public NotYetDone( ){  nyd = this; }

}
