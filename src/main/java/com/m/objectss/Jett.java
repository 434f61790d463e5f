package com.m.objectss;

import com.m.objectss.Serializer.CollectionSerializer;
import com.m.objectss.Serializer.DefaultArraySerializers;
import com.m.objectss.Serializer.DefaultSerializers;
import com.m.objectss.Serializer.ISerializer;
import com.m.objectss.io.Input;
import com.m.objectss.io.Output;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Codec of the object store. A value is written as its class name (null for a null value) and
 * then its data. Strings, boxed int/long/boolean/double, the primitive and String arrays and
 * collections are known; any other class is stored field by field once registered with
 * {@link #registerKeyObjectSerializer(Class)}.
 */
public class Jett {
    private static final Map<Class<?>, ISerializer<?>> DEFAULTS = new HashMap<>();
    private static final Map<Class<?>, ISerializer<?>> REGISTERED = new ConcurrentHashMap<>();

    static {
        DEFAULTS.put(String.class, new DefaultSerializers.StringSerializer());
        DEFAULTS.put(Integer.class, new DefaultSerializers.IntSerializer());
        DEFAULTS.put(Long.class, new DefaultSerializers.LongSerializer());
        DEFAULTS.put(Boolean.class, new DefaultSerializers.BooleanSerializer());
        DEFAULTS.put(Double.class, new DefaultSerializers.DoubleSerializer());
        DEFAULTS.put(String[].class, new DefaultArraySerializers.StringArraySerializer());
        DEFAULTS.put(boolean[].class, new DefaultArraySerializers.BooleanArraySerializer());
        DEFAULTS.put(double[].class, new DefaultArraySerializers.DoubleArraySerializer());
        DEFAULTS.put(char[].class, new DefaultArraySerializers.CharArraySerializer());
        DEFAULTS.put(short[].class, new DefaultArraySerializers.ShortArraySerializer());
        DEFAULTS.put(long[].class, new DefaultArraySerializers.LongArraySerializer());
        DEFAULTS.put(float[].class, new DefaultArraySerializers.FloatArraySerializer());
        DEFAULTS.put(int[].class, new DefaultArraySerializers.IntArraySerializer());
        DEFAULTS.put(byte[].class, new DefaultArraySerializers.ByteArraySerializer());
    }

    /** Lets instances of the class be stored, by their non-static, non-transient fields. */
    public static void registerKeyObjectSerializer(Class<?> type) {
        REGISTERED.put(type, new FieldSerializer(type));
    }

    public void write(Output output, Object object) {
        writeClassInfo(output, object);
        writeObject(output, object);
    }

    @SuppressWarnings("unchecked")
    public <E> E read(Input input) {
        return (E) readObject(input, readClassInfo(input));
    }

    public void writeClassInfo(Output output, Object object) {
        output.writeString(object == null ? null : object.getClass().getName());
    }

    public Class readClassInfo(Input input) {
        String name = input.readString();
        if (name == null) {
            return null;
        }
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new JettException("Unable to find class: " + name, e);
        }
    }

    /** Writes the data of a value whose class is written apart; nothing for null. */
    @SuppressWarnings("unchecked")
    public void writeObject(Output output, Object object) {
        if (object != null) {
            ((ISerializer<Object>) serializerOf(object.getClass())).write(this, output, object);
        }
    }

    @SuppressWarnings("unchecked")
    public Object readObject(Input input, Class type) {
        return type == null ? null : serializerOf(type).read(this, input, type);
    }

    public <T> T newInstance(Class<T> type) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            throw new JettException("Class cannot be created (missing no-arg constructor): " + type.getName(), e);
        }
    }

    private ISerializer serializerOf(Class type) {
        ISerializer serializer = DEFAULTS.get(type);
        if (serializer == null) {
            serializer = REGISTERED.get(type);
        }
        if (serializer == null && Collection.class.isAssignableFrom(type)) {
            serializer = new CollectionSerializer(this, type);
        }
        if (serializer == null) {
            throw new JettException("Class is not registered: " + type.getName());
        }
        return serializer;
    }

    /** Writes each field (sorted by name) as class and value. */
    private static class FieldSerializer implements ISerializer<Object> {
        private final List<Field> mFields = new ArrayList<>();

        FieldSerializer(Class<?> type) {
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) {
                        field.setAccessible(true);
                        mFields.add(field);
                    }
                }
            }
            mFields.sort(new Comparator<Field>() {
                @Override
                public int compare(Field a, Field b) {
                    return a.getName().compareTo(b.getName());
                }
            });
        }

        @Override
        public void write(Jett jett, Output output, Object object) {
            try {
                for (Field field : mFields) {
                    jett.write(output, field.get(object));
                }
            } catch (IllegalAccessException e) {
                throw new JettException("Unable to write field", e);
            }
        }

        @Override
        public Object read(Jett jett, Input input, Class<Object> type) {
            Object object = jett.newInstance(type);
            try {
                for (Field field : mFields) {
                    field.set(object, jett.read(input));
                }
            } catch (IllegalAccessException e) {
                throw new JettException("Unable to read field", e);
            }
            return object;
        }
    }
}
