package com.zennoro.inform.data.sysreporter.templates;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Shared mappers for all the template Externalizable methods. The deserializer skips unknown
 * properties; the serializer uses Jackson 1 defaults.
 */
public class JsonUtils {
    public static final ObjectMapper deserializerMapper = new ObjectMapper().configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    public static final ObjectMapper serializerMapper = new ObjectMapper();
}
