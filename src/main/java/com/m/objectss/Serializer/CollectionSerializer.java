package com.m.objectss.Serializer;

import com.m.objectss.Jett;
import com.m.objectss.io.Input;
import com.m.objectss.io.Output;

import java.util.Collection;

/**
 * Serializes objects that implement the <tt>Collection</tt> interface.
 */
public class CollectionSerializer implements ISerializer<Collection> {

    /**
     * Both arguments are ignored; the serializer keeps no state.
     */
    public CollectionSerializer(final Jett jett, final Class type) {

    }


    /**
     * @param jett       jett instance
     * @param output     object output
     * @param collection collection to serialize
     */
    @Override
    public void write(final Jett jett, final Output output, final Collection collection) {
        // The count goes first so read() knows how many class-and-object pairs follow.
        output.writeVarInt(collection.size(), true);
        // iterate over all items and store them
        for (final Object object : collection) {
            // write class and object
            jett.writeClassInfo(output, object);
            jett.writeObject(output, object);
        }
    }


    /**
     * @param jett  jett instance
     * @param input object input
     * @param type  collection class to instantiate
     */
    @SuppressWarnings("unchecked")
    @Override
    public Collection read(final Jett jett, final Input input, final Class<Collection> type) {
        // create a new instance of the collection class
        final Collection result = jett.newInstance(type);
        // get size of collection
        final int length = input.readVarInt(true);
        // iterate over number of times and add element
        for (int i = 0; i < length; i++) {
            // read object's class
            final Class itemType = jett.readClassInfo(input);
            // read object
            final Object item = jett.readObject(input, itemType);
            // add object to the collection
            result.add(item);
        }
        // Elements are added in stored order to a fresh instance of the requested collection type.
        return result;
    }

}
