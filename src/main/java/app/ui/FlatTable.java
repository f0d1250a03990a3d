/*
 * Reads typed fields out of a ByteBuffer for a record that starts at bbPos, using fieldOffset,
 * indirect and vector from FlatBufferBase. init must be called first to bind the buffer and
 * position. It returns this, so one instance can be re-pointed at other records and chained into a
 * read. Each accessor asks fieldOffset for a fixed slot number. A zero offset means the field is
 * absent, and the accessor returns 0 or false. Otherwise it reads at bbPos plus that offset. Slot
 * 10 has no accessor here.
 */
package app.ui;

import java.nio.ByteBuffer;

public final class FlatTable extends FlatBufferBase {
    public final FlatTable init(final int bbPos, final ByteBuffer bb) {
        this.bbPos = bbPos;
        this.bb = bb;
        return this;
    }

    public final int readInt() {
        int fieldOffset;
        if ((fieldOffset = this.fieldOffset(4)) != 0) {
            return this.bb.getInt(this.bbPos + fieldOffset);
        }
        return 0;
    }

    public final boolean readBool() {
        int fieldOffset;
        if ((fieldOffset = this.fieldOffset(6)) != 0) {
            return 0 != this.bb.get(this.bbPos + fieldOffset);
        }
        return false;
    }

    public final short readShort() {
        int fieldOffset;
        if ((fieldOffset = this.fieldOffset(8)) != 0) {
            return this.bb.getShort(this.bbPos + fieldOffset);
        }
        return 0;
    }

    public final short readShortAt12() {
        int fieldOffset;
        if ((fieldOffset = this.fieldOffset(12)) != 0) {
            return this.bb.getShort(this.bbPos + fieldOffset);
        }
        return 0;
    }

    public final short readShortAt14() {
        int fieldOffset;
        if ((fieldOffset = this.fieldOffset(14)) != 0) {
            return this.bb.getShort(this.bbPos + fieldOffset);
        }
        return 0;
    }

    /**
     * Element n of the int vector in slot 16 is found by adding n times 4 bytes (n << 2) to the
     * vector start from indirect, so n = 3 reads 12 bytes in. No bounds check is made against the
     * length that readVector returns.
     */
    public final int readVectorItem(final int n) {
        int fieldOffset;
        if ((fieldOffset = this.fieldOffset(16)) != 0) {
            return this.bb.getInt(this.indirect(fieldOffset) + (n << 2));
        }
        return 0;
    }

    /**
     * Returns whatever vector reports for slot 16, or 0 when the slot is absent, so an absent
     * vector cannot be told apart from that value of 0.
     */
    public final int readVector() {
        int fieldOffset;
        if ((fieldOffset = this.fieldOffset(16)) != 0) {
            return this.vector(fieldOffset);
        }
        return 0;
    }
}
