package com.zennoro.inform.data;

// Marker interface for immutable objects; it declares no methods.
public interface Immutable {

}
