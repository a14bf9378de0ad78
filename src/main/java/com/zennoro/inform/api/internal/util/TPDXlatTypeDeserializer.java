/*
 * Jackson 1.x deserializer that reads a JSON object tree into a TPDXlatType through its build
 * factory. It reads "id" as a long widened to BigInteger, plus "description" and
 * "shortDescription" as text.
 */
package com.zennoro.inform.api.internal.util;

import com.zennoro.inform.data.base.TPDXlatType;

import java.io.IOException;
import java.math.BigInteger;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.deser.std.StdDeserializer;

public class TPDXlatTypeDeserializer extends StdDeserializer<TPDXlatType> {

    public TPDXlatTypeDeserializer() {
        // A null value class is passed to StdDeserializer.
        this(null);
    }

    public TPDXlatTypeDeserializer(Class<?> vc) {
        super(vc);
    }

    @Override
    public TPDXlatType deserialize(JsonParser jp, DeserializationContext ctxt)
            throws IOException, JsonProcessingException {
        JsonNode node = jp.getCodec().readTree(jp);
        // All three fields must be present, because JsonNode.get returns null for a missing field
        // and the call on it would throw.
        BigInteger id = BigInteger.valueOf((node.get("id").asLong()));
        String description = node.get("description").asText();
        String shortdescription = node.get("shortDescription").asText();

        return TPDXlatType.build(id, description, shortdescription);
    }

}
