package app.ui;

import java.nio.ByteBuffer;

/**
 * Base of a FlatBuffers table view: the table starts at bbPos in bb, and its vtable gives the
 * offsets of the fields.
 */
public abstract class FlatBufferBase {
    protected int bbPos;
    protected ByteBuffer bb;

    /** The field's offset from bbPos, or 0 when the table does not have the field. */
    protected final int fieldOffset(int vtableOffset) {
        int vtable = bbPos - bb.getInt(bbPos);
        return vtableOffset < bb.getShort(vtable) ? bb.getShort(vtable + vtableOffset) : 0;
    }

    /** Follows the offset stored at the position. */
    protected final int indirect(int offset) {
        offset += bbPos;
        return offset + bb.getInt(offset);
    }

    /** Where the elements of the vector field start. */
    protected final int vector(int offset) {
        return indirect(offset) + 4;
    }
}
