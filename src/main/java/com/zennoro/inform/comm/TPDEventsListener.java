package com.zennoro.inform.comm;

import com.zennoro.inform.data.event.internal.TPDEventComponentType;
import com.zennoro.inform.data.event.internal.TPDInternalEvent;

import java.util.Map;

/**
 * Receives new events from an array, grouped by component type and keyed by the array's uid.
 */
public interface TPDEventsListener
{
	/**
	 * this is data event listener
	 * @param arrayUID
	 * @param events
	 */
	void newEvents(String arrayUID,
			Map<TPDEventComponentType, TPDInternalEvent> events);

}
