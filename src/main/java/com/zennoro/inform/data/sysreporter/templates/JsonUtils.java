package com.zennoro.inform.data.sysreporter.templates;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.UTFDataFormatException;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Shared mappers for all the template Externalizable methods. The deserializer skips unknown
 * properties; the serializer uses Jackson 1 defaults.
 */
public class JsonUtils {
    public static final ObjectMapper deserializerMapper = new ObjectMapper().configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    public static final ObjectMapper serializerMapper = new ObjectMapper();

    /**
     * Writes a template's JSON form. writeUTF refuses a form over 65535 bytes before writing any of
     * it; such a form goes as an empty string, which no JSON form is, and then as a string object.
     */
    public static void writeJson(ObjectOutput out, String jsonEquivalent) throws IOException {
        try {
            out.writeUTF(jsonEquivalent);
        } catch (UTFDataFormatException e) {
            out.writeUTF("");
            out.writeObject(jsonEquivalent);
        }
    }

    /**
     * Reads a JSON form written by writeJson, or by a plain writeUTF.
     */
    public static String readJson(ObjectInput in) throws IOException, ClassNotFoundException {
        String jsonEquivalent = in.readUTF();
        if (jsonEquivalent.isEmpty()) {
            jsonEquivalent = (String) in.readObject();
        }
        return jsonEquivalent;
    }
}
