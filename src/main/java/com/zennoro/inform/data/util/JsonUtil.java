/*
 * Shared Jackson mappers: the deserializer skips JSON properties that have no matching field
 * instead of failing, and the serializer keeps the defaults.
 */
package com.zennoro.inform.data.util;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

public class JsonUtil {
	public static final ObjectMapper deserializerMapper = new ObjectMapper().configure(
			DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	public static final ObjectMapper serializerMapper = new ObjectMapper();
}
