/*
 * Skips one encoded value of any supported type, recursing into structs and maps so nested unknown
 * content is consumed whole.
 */
package com.m4399.stat.serializer;

import com.m4399.stat.model.TException;

public class TProtocolUtil {

    /**
     * Reads past one value of the given type, so that a field the reader does not know is
     * dropped.
     */
    public static void skip(TProtocol prot, byte type) throws TException {
        switch (type) {
            case 8:
                prot.getNextIntValue();
                break;
            case 10:
                prot.getNextLongValue();
                break;
            case 11:
                prot.getStringValue();
                break;
            // Structs are skipped field by field until the type 0 end, with push and pop keeping
            // the last-field id of the enclosing struct intact.
            case 12:
                prot.currentStepPushIntoStack();
                while (true) {
                    TField field = prot.TFieldDeserializer();
                    if (field.type == 0) {
                        break;
                    }
                    skip(prot, field.type);
                    prot.readFieldEnd();
                }
                prot.currentStepPopOutStack();
                break;
            case 13:
                TMap map = prot.getTMap();
                // Each entry is a key then a value, skipped by the header's types; an empty map
                // has no entries to read.
                for (int i = 0; i < map.mapSize; i++) {
                    skip(prot, map.keyType);
                    skip(prot, map.valueType);
                }
                prot.readMapEnd();
                break;
            default:
                throw new TProtocolException("Unknown field type: " + type);
        }
    }
}
