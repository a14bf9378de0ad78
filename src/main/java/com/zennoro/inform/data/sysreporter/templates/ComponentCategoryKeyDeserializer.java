/*
 * Turns a JSON map field name back into a ComponentCategoryID by parsing the name itself as the
 * key's JSON form, the reverse of ComponentCategoryKeySerializer; a name that is not such JSON
 * makes readValue throw.
 */
package com.zennoro.inform.data.sysreporter.templates;

import java.io.IOException;

import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.KeyDeserializer;
import org.codehaus.jackson.type.TypeReference;

public class ComponentCategoryKeyDeserializer extends KeyDeserializer {
    public Object deserializeKey(String s,
                                 DeserializationContext deserializationContext)
            throws IOException, JsonProcessingException {

        TypeReference reference = new TypeReference<ComponentCategoryID>() {
        };
        ComponentCategoryID componentCategoryID = JsonUtils.deserializerMapper.readValue(s, reference);
        return componentCategoryID;
    }
}
