/*
 * Reads a JSON object as a tree and builds a TPDLpid from its numeric "node", "slot" and "port"
 * fields, in that order, through TPDLpid.build.
 */
package com.zennoro.inform.api.internal.util;

import com.zennoro.inform.data.base.TPDLpid;

import java.io.IOException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.deser.std.StdDeserializer;

/**
 * 
 * TPDLpidDeserializer The class defines a logic of JSON Parser to convert JSON string to
 * TPDLpid.class format
 * 
 */
public class TPDLpidDeserializer extends StdDeserializer<TPDLpid> {

	public TPDLpidDeserializer() {
		this(null);
	}

	public TPDLpidDeserializer(Class<?> vc) {
		super(vc);
	}

	@Override
	public TPDLpid deserialize(JsonParser jp, DeserializationContext ctxt)
			throws IOException, JsonProcessingException {
		final JsonNode jsNode = jp.getCodec().readTree(jp);
		// Each field must be present, since get returns null for a missing key; asLong turns a
		// text value such as "3" into 3.
		final long node = jsNode.get("node").asLong();
		final long slot = jsNode.get("slot").asLong();
		final long port = jsNode.get("port").asLong();

		return TPDLpid.build(node, slot, port);
	}

}
