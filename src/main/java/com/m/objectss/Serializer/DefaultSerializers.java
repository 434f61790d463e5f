package com.m.objectss.Serializer;

import com.m.objectss.Jett;
import com.m.objectss.io.Input;
import com.m.objectss.io.Output;

/**
 * Serializers of strings and boxed primitives.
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

    public static class IntSerializer extends DefaultSerialiser<Integer> {
        @Override
        public void write(Jett jett, Output output, Integer object) {
            output.writeVarInt(object, false);
        }

        @Override
        public Integer read(Jett jett, Input input, Class<Integer> type) {
            return input.readVarInt(false);
        }
    }

    public static class LongSerializer extends DefaultSerialiser<Long> {
        @Override
        public void write(Jett jett, Output output, Long object) {
            output.writeVarLong(object, false);
        }

        @Override
        public Long read(Jett jett, Input input, Class<Long> type) {
            return input.readVarLong(false);
        }
    }

    public static class BooleanSerializer extends DefaultSerialiser<Boolean> {
        @Override
        public void write(Jett jett, Output output, Boolean object) {
            output.writeBoolean(object);
        }

        @Override
        public Boolean read(Jett jett, Input input, Class<Boolean> type) {
            return input.readBoolean();
        }
    }

    public static class DoubleSerializer extends DefaultSerialiser<Double> {
        @Override
        public void write(Jett jett, Output output, Double object) {
            output.writeDouble(object);
        }

        @Override
        public Double read(Jett jett, Input input, Class<Double> type) {
            return input.readDouble();
        }
    }
}
