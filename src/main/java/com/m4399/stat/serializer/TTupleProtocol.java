package com.m4399.stat.serializer;

import com.m4399.stat.model.TException;

import java.util.BitSet;

/**
 * The compact encoding used by the tuple schemes, which write no field headers and mark their
 * optional fields in a leading bit set.
 */
public class TTupleProtocol extends TCompactProtocol {

    public TTupleProtocol(TIOStreamTransport trans) {
        super(trans);
    }

    @Override
    public Class<? extends IScheme> SchemeClass() {
        return TupleScheme.class;
    }

    /** Writes the first vectorWidth bits of bs in ceil(vectorWidth / 8) bytes, low bit first. */
    public void writeBitSet(BitSet bs, int vectorWidth) throws TException {
        byte[] bytes = new byte[(vectorWidth + 7) / 8];
        for (int i = 0; i < vectorWidth; i++) {
            if (bs.get(i)) {
                bytes[i / 8] |= (byte) (1 << (i % 8));
            }
        }
        trans.write(bytes, 0, bytes.length);
    }

    public BitSet readBitSet(int vectorWidth) throws TException {
        byte[] bytes = new byte[(vectorWidth + 7) / 8];
        trans.readAll(bytes, 0, bytes.length);
        BitSet bs = new BitSet();
        for (int i = 0; i < vectorWidth; i++) {
            if ((bytes[i / 8] & (1 << (i % 8))) != 0) {
                bs.set(i);
            }
        }
        return bs;
    }
}
