package app.ui;

import java.nio.ByteBuffer;

/**
 * The metadata list read by ReportParser: the bytes of the 'Emji' entry of a font's meta table.
 */
final class Mp4Movie {
    final ByteBuffer data;

    private Mp4Movie(ByteBuffer data) {
        this.data = data;
    }

    static Mp4Movie fromByteBuffer(ByteBuffer buffer) {
        buffer.rewind();
        return new Mp4Movie(buffer.asReadOnlyBuffer());
    }
}
