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
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Serializer of the object store. A value is written as its class name and then its content:
 * strings, boxed primitives, enums, primitive and String arrays and collections by their own
 * serializers, and objects of a class registered with registerKeyObjectSerializer field by field
 * (non-static, non-transient fields, in name order). Other classes are refused.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class Jett {

    private static final Set<Class<?>> keyObjectClasses = new CopyOnWriteArraySet<>();

    private static final Map<Class<?>, ISerializer> defaultSerializers = new HashMap<>();

    static {
        defaultSerializers.put(String.class, new DefaultSerializers.StringSerializer());
        ISerializer primitive = new DefaultSerializers.PrimitiveSerializer();
        for (Class<?> type : new Class<?>[]{Integer.class, Long.class, Boolean.class, Double.class,
                Float.class, Short.class, Byte.class, Character.class}) {
            defaultSerializers.put(type, primitive);
        }
        defaultSerializers.put(String[].class, new DefaultArraySerializers.StringArraySerializer());
        defaultSerializers.put(boolean[].class, new DefaultArraySerializers.BooleanArraySerializer());
        defaultSerializers.put(double[].class, new DefaultArraySerializers.DoubleArraySerializer());
        defaultSerializers.put(char[].class, new DefaultArraySerializers.CharArraySerializer());
        defaultSerializers.put(short[].class, new DefaultArraySerializers.ShortArraySerializer());
        defaultSerializers.put(long[].class, new DefaultArraySerializers.LongArraySerializer());
        defaultSerializers.put(float[].class, new DefaultArraySerializers.FloatArraySerializer());
        defaultSerializers.put(int[].class, new DefaultArraySerializers.IntArraySerializer());
        defaultSerializers.put(byte[].class, new DefaultArraySerializers.ByteArraySerializer());
    }

    /**
     * Allows objects of this class to be stored field by field.
     */
    public static void registerKeyObjectSerializer(Class<?> type) {
        keyObjectClasses.add(type);
    }

    public void write(Output output, Object value) {
        writeClassInfo(output, value);
        writeObject(output, value);
    }

    public <T> T read(Input input) {
        return (T) readObject(input, readClassInfo(input));
    }

    /**
     * Writes the class name, or a null string for a null value.
     */
    public void writeClassInfo(Output output, Object value) {
        if (value == null) {
            output.writeString(null);
        } else {
            Class<?> type = value instanceof Enum ? ((Enum) value).getDeclaringClass() : value.getClass();
            output.writeString(type.getName());
        }
    }

    public Class readClassInfo(Input input) {
        String name = input.readString();
        if (name == null) {
            return null;
        }
        try {
            return Class.forName(name, false, Jett.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new JettException("unknown class: " + name, e);
        }
    }

    /**
     * Writes the content of a non-null value; a null value has no content.
     */
    public void writeObject(Output output, Object value) {
        if (value != null) {
            serializerOf(value.getClass()).write(this, output, value);
        }
    }

    public <T> T readObject(Input input, Class<T> type) {
        if (type == null) {
            return null;
        }
        return (T) serializerOf(type).read(this, input, type);
    }

    public <T> T newInstance(Class<T> type) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            throw new JettException("can't create " + type.getName(), e);
        }
    }

    private ISerializer serializerOf(Class<?> type) {
        ISerializer serializer = defaultSerializers.get(type);
        if (serializer != null) {
            return serializer;
        }
        if (Enum.class.isAssignableFrom(type)) {
            return new DefaultSerializers.EnumSerializer();
        }
        if (Collection.class.isAssignableFrom(type)) {
            return new CollectionSerializer(this, type);
        }
        if (keyObjectClasses.contains(type)) {
            return new FieldSerializer(type);
        }
        throw new JettException("class not registered: " + type.getName());
    }

    private static class FieldSerializer implements ISerializer<Object> {
        private final List<Field> fields = new ArrayList<>();

        FieldSerializer(Class<?> type) {
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)) {
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
            }
            fields.sort(Comparator.comparing(Field::getName));
        }

        @Override
        public void write(Jett jett, Output output, Object object) {
            try {
                for (Field field : fields) {
                    jett.write(output, field.get(object));
                }
            } catch (IllegalAccessException e) {
                throw new JettException("can't write " + object.getClass().getName(), e);
            }
        }

        @Override
        public Object read(Jett jett, Input input, Class<Object> type) {
            Object object = jett.newInstance(type);
            try {
                for (Field field : fields) {
                    field.set(object, jett.read(input));
                }
            } catch (IllegalAccessException e) {
                throw new JettException("can't read " + type.getName(), e);
            }
            return object;
        }
    }
}
