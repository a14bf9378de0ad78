/*
 * Declares nothing of its own beyond what TPDComparable requires.
 */
package com.zennoro.inform.data.base;

public interface TPDUpdateable extends TPDComparable {

}
