package com.m.objectss.Serializer;

import com.m.objectss.Jett;
import com.m.objectss.io.Input;
import com.m.objectss.io.Output;

/**
 * Every array here uses the same framing: a varint of length + 1, where 0 means null. For example,
 * null is written as 0, an empty array as 1, and {7, 8, 9} as 4 followed by three elements.
 */
public class DefaultArraySerializers {

	//
	// ---- string serializer ----
	//

	public static class StringArraySerializer extends DefaultSerializers.DefaultSerialiser<String[]> {

		@Override
		public void write(final Jett jett, final Output output,
						  final String[] object) {
			// Null is written as the single value 0 with no elements after it.
			if (object == null) {
				output.writeVarInt(0, true);
				return;
			}
			// The length is shifted by one so 0 stays free for null, e.g. length 3 is written as
			// 4.
			final int length = object.length;
			// increase length by one to accomdate weird null convention
			output.writeVarInt(length + 1, true);
			for (final String string : object) {
				output.writeString(string);
			}
		}

		@Override
		public String[] read(final Jett jett, final Input input,
							 final Class<String[]> type) {
			// get length
			int length = input.readVarInt(true);
			// check if null
			if (length == 0) {
				return null;
			}
			// decrement by one to accomdate weird null convention
			length--;
			// After the decrement, a stored 1 yields an empty array, which is kept distinct from
			// null.
			final String[] array = new String[length];
			for (int i = 0; i < length; i++) {
				array[i] = input.readString();
			}
			return array;
		}

		/**
		 * original must be non-null. Only the references are copied, so the new array shares its
		 * String elements with the original.
		 */
		public String[] copy(final Jett jett, final String[] original) {
			final int size = original.length;
			final String[] target = new String[size];
			// native copy method
			System.arraycopy(original, 0, target, 0, size);
			return target;
		}
	}

	//
	// ---- boolean serializer ----
	//

	public static class BooleanArraySerializer extends DefaultSerializers.DefaultSerialiser<boolean[]> {

		@Override
		public void write(final Jett jett, final Output output,
						  final boolean[] object) {
			if (object == null) {
				output.writeVarInt(0, true);
				return;
			}
			// Booleans are written one by one; read() reads exactly length booleans back.
			final int length = object.length;
			// increase length by one to accomdate weird null convention
			output.writeVarInt(length + 1, true);
			for (final boolean bool : object) {
				output.writeBoolean(bool);
			}
		}

		@Override
		public boolean[] read(final Jett jett, final Input input,
							  final Class<boolean[]> type) {
			// get length
			int length = input.readVarInt(true);
			// check if null
			if (length == 0) {
				return null;
			}
			// decrement by one to accomdate weird null convention
			length--;
			final boolean[] array = new boolean[length];
			for (int i = 0; i < length; i++) {
				array[i] = input.readBoolean();
			}
			return array;
		}

		public boolean[] copy(final Jett jett, final boolean[] original) {
			final int size = original.length;
			final boolean[] target = new boolean[size];
			// native copy method
			System.arraycopy(original, 0, target, 0, size);
			return target;
		}
	}

	//
	// ---- double serializer ----
	//

	public static class DoubleArraySerializer extends DefaultSerializers.DefaultSerialiser<double[]> {

		@Override
		public void write(final Jett jett, final Output output,
						  final double[] object) {
			if (object == null) {
				output.writeVarInt(0, true);
				return;
			}
			final int length = object.length;
			// increase length by one to accommodate weird null convention
			output.writeVarInt(length + 1, true);
			// The element count is not repeated here; read() depends on the prefix alone to know
			// how many doubles follow.
			output.writeDoubles(object);
		}

		@Override
		public double[] read(final Jett jett, final Input input,
							 final Class<double[]> type) {
			// get length
			int length = input.readVarInt(true);
			// check if null
			if (length == 0) {
				return null;
			}
			// decrement by one to accomdate weird null convention
			length--;
			// length has already been decremented, so this reads the real element count.
			return input.readDoubles(length);
		}

		public double[] copy(final Jett jett, final double[] original) {
			final int size = original.length;
			final double[] target = new double[size];
			// native copy method
			System.arraycopy(original, 0, target, 0, size);
			return target;
		}
	}

	//
	// ---- char serializer ----
	//

	public static class CharArraySerializer extends DefaultSerializers.DefaultSerialiser<char[]> {

		@Override
		public void write(final Jett jett, final Output output, final char[] object) {
			if (object == null) {
				output.writeVarInt(0, true);
				return;
			}
			final int length = object.length;
			// increase length by one to accommodate weird null convention
			output.writeVarInt(length + 1, true);
			// Bulk write; readChars(length) must consume exactly the same number of chars.
			output.writeChars(object);
		}

		@Override
		public char[] read(final Jett jett, final Input input,
						   final Class<char[]> type) {
			// get length
			int length = input.readVarInt(true);
			// check if null
			if (length == 0) {
				return null;
			}
			// decrement by one to accommodate weird null convention
			length--;
			return input.readChars(length);
		}

		public char[] copy(final Jett jett, final char[] original) {
			final int size = original.length;
			final char[] target = new char[size];
			// native copy method
			System.arraycopy(original, 0, target, 0, size);
			return target;
		}
	}

	//
	// ---- short serializer ----
	//

	public static class ShortArraySerializer extends DefaultSerializers.DefaultSerialiser<short[]> {

		@Override
		public void write(final Jett jett, final Output output,
						  final short[] object) {
			if (object == null) {
				output.writeVarInt(0, true);
				return;
			}
			final int length = object.length;
			// increase length by one to accommodate weird null convention
			output.writeVarInt(length + 1, true);
			// Bulk write; readShorts(length) in read() mirrors it.
			output.writeShorts(object);
		}

		@Override
		public short[] read(final Jett jett, final Input input,
							final Class<short[]> type) {
			// get length
			int length = input.readVarInt(true);
			// check if null
			if (length == 0) {
				return null;
			}
			// decrement by one to accommodate weird null convention
			length--;
			return input.readShorts(length);
		}

		public short[] copy(final Jett jett, final short[] original) {
			final int size = original.length;
			final short[] target = new short[size];
			// native copy method
			System.arraycopy(original, 0, target, 0, size);
			return target;
		}
	}

	//
	// ---- long serializer ----
	//

	public static class LongArraySerializer extends DefaultSerializers.DefaultSerialiser<long[]> {

		@Override
		public void write(final Jett jett, final Output output,
						  final long[] object) {
			if (object == null) {
				output.writeVarInt(0, true);
				return;
			}
			final int length = object.length;
			// increase length by one to accommodate weird null convention
			output.writeVarInt(length + 1, true);
			// The false flag must match the false passed to readLongs() in read(), or the stream
			// goes out of step.
			output.writeLongs(object, false);
		}

		@Override
		public long[] read(final Jett jett, final Input input,
						   final Class<long[]> type) {
			// get length
			int length = input.readVarInt(true);
			// check if null
			if (length == 0) {
				return null;
			}
			// decrement by one to accommodate weird null convention
			length--;
			// Same flag as in write(); changing one side alone breaks every stored long[].
			return input.readLongs(length, false);
		}

		public long[] copy(final Jett jett, final long[] original) {
			final int size = original.length;
			final long[] target = new long[size];
			// native copy method
			System.arraycopy(original, 0, target, 0, size);
			return target;
		}
	}

	//
	// ---- float serializer ----
	//

	public static class FloatArraySerializer extends DefaultSerializers.DefaultSerialiser<float[]> {

		@Override
		public void write(final Jett jett, final Output output,
						  final float[] object) {
			if (object == null) {
				output.writeVarInt(0, true);
				return;
			}
			final int length = object.length;
			// increase length by one to accommodate weird null convention
			output.writeVarInt(length + 1, true);
			// Bulk write; readFloats(length) in read() mirrors it.
			output.writeFloats(object);
		}

		@Override
		public float[] read(final Jett jett, final Input input,
							final Class<float[]> type) {
			// get length
			int length = input.readVarInt(true);
			// check if null
			if (length == 0) {
				return null;
			}
			// decrement by one to accommodate weird null convention
			length--;
			return input.readFloats(length);
		}

		public float[] copy(final Jett jett, final float[] original) {
			final int size = original.length;
			final float[] target = new float[size];
			// native copy method
			System.arraycopy(original, 0, target, 0, size);
			return target;
		}
	}

	//
	// ---- int serializer ----
	//

	public static class IntArraySerializer extends DefaultSerializers.DefaultSerialiser<int[]> {

		@Override
		public void write(final Jett jett, final Output output, final int[] object) {
			if (object == null) {
				output.writeVarInt(0, true);
				return;
			}
			final int length = object.length;
			// increase length by one to accommodate weird null convention
			output.writeVarInt(length + 1, true);
			// The false flag must match the false passed to readInts() in read().
			output.writeInts(object, false);
		}

		@Override
		public int[] read(final Jett jett, final Input input, final Class<int[]> type) {
			// get length
			int length = input.readVarInt(true);
			// check if null
			if (length == 0) {
				return null;
			}
			// decrement by one to accommodate weird null convention
			length--;
			// Same flag as in write(); changing one side alone breaks every stored int[].
			return input.readInts(length, false);
		}

		public int[] copy(final Jett jett, final int[] original) {
			final int size = original.length;
			final int[] target = new int[size];
			// native copy method
			System.arraycopy(original, 0, target, 0, size);
			return target;
		}
	}

	//
	// ---- byte serializer ----
	//

	public static class ByteArraySerializer extends DefaultSerializers.DefaultSerialiser<byte[]> {

		@Override
		public void write(final Jett jett, final Output output, final byte[] object) {
			if (object == null) {
				output.writeVarInt(0, true);
				return;
			}
			final int length = object.length;
			// increase length by one to accommodate weird null convention
			output.writeVarInt(length + 1, true);
			// Raw bytes follow the length prefix with no further framing.
			output.writeBytes(object);
		}

		@Override
		public byte[] read(final Jett jett, final Input input, final Class<byte[]> type) {
			// get length
			int length = input.readVarInt(true);
			// check if null
			if (length == 0) {
				return null;
			}
			// decrement by one to accommodate weird null convention
			length--;
			// Reads exactly length bytes; the prefix is the only record of the array size.
			return input.readBytes(length);
		}

		public byte[] copy(final Jett jett, final byte[] original) {
			final int size = original.length;
			final byte[] target = new byte[size];
			// native copy method
			System.arraycopy(original, 0, target, 0, size);
			return target;
		}
	}

}
