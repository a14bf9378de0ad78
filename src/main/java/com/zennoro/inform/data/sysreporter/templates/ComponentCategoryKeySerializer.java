/*
 * Writes a ComponentCategoryID as a JSON map field name whose text is the key's full JSON object,
 * so a map keyed by these IDs can be written as JSON and read back with
 * ComponentCategoryKeyDeserializer.
 */
package com.zennoro.inform.data.sysreporter.templates;

import java.io.IOException;
import java.io.StringWriter;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.SerializerProvider;

public class ComponentCategoryKeySerializer extends JsonSerializer<ComponentCategoryID> {

    @Override
    public void serialize(ComponentCategoryID componentCategoryID,
                          JsonGenerator jsonGenerator,
                          SerializerProvider serializerProvider) throws IOException,
            JsonProcessingException {

        // The JSON is rendered to a string first because a field name must be written as a single
        // piece of text.
        StringWriter stringWriter = new StringWriter();
        JsonUtils.serializerMapper.writeValue(stringWriter, componentCategoryID);
        jsonGenerator.writeFieldName(stringWriter.toString());
    }

}
