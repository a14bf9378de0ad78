package com.zennoro.inform.comm;

import com.zennoro.inform.data.event.internal.TPDEventComponentType;
import com.zennoro.inform.data.event.internal.TPDInternalEvent;

import java.util.Map;

/**
 * Receives new events from an array, grouped by component type and keyed by the array's service
 * ID.
 */
public interface TPDEventsListener
{
	/**
	 * this is data event listener
	 * @param serviceID
	 * @param events
	 */
	void newEvents(String serviceID,
			Map<TPDEventComponentType, TPDInternalEvent> events);

}
