package com.m.objectss.Serializer;

import com.m.objectss.Jett;
import com.m.objectss.io.Input;
import com.m.objectss.io.Output;

/**
 * Serializers of the single values: strings, boxed primitives and enums.
 */
public class DefaultSerializers {

    public abstract static class DefaultSerialiser<T> implements ISerializer<T> {
    }

    public static class StringSerializer extends DefaultSerialiser<String> {
        @Override
        public void write(Jett jett, Output output, String object) {
            output.writeString(object);
        }

        @Override
        public String read(Jett jett, Input input, Class<String> type) {
            return input.readString();
        }
    }

    /**
     * Boxed primitives, written as their decimal text, e.g. Integer 7 as "7".
     */
    public static class PrimitiveSerializer extends DefaultSerialiser<Object> {
        @Override
        public void write(Jett jett, Output output, Object object) {
            output.writeString(String.valueOf(object));
        }

        @Override
        public Object read(Jett jett, Input input, Class<Object> objectType) {
            Class<?> type = objectType;
            String text = input.readString();
            if (type == Integer.class) return Integer.valueOf(text);
            if (type == Long.class) return Long.valueOf(text);
            if (type == Boolean.class) return Boolean.valueOf(text);
            if (type == Double.class) return Double.valueOf(text);
            if (type == Float.class) return Float.valueOf(text);
            if (type == Short.class) return Short.valueOf(text);
            if (type == Byte.class) return Byte.valueOf(text);
            if (type == Character.class) return text.charAt(0);
            throw new IllegalArgumentException("not a primitive: " + type);
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static class EnumSerializer extends DefaultSerialiser<Enum> {
        @Override
        public void write(Jett jett, Output output, Enum object) {
            output.writeString(object.name());
        }

        @Override
        public Enum read(Jett jett, Input input, Class<Enum> type) {
            return Enum.valueOf(type, input.readString());
        }
    }
}
