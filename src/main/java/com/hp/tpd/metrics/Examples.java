/*
 * Holds a main method whose body is empty, so running it does nothing.
 */
package com.hp.tpd.metrics;

public class Examples {

    public static void main(String[] args) {
    }
}
