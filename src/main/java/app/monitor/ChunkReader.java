/*
 * Reads one 8-byte value from the source, in the header's byte order, at the header's offset plus
 * 44, and stores the result as the entry value.
 */
package app.monitor;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ChunkReader extends BinaryParser.Entry {
    public ChunkReader(ByteSource source, BinaryParser.Header header) throws IOException {
        final ByteBuffer buf8 = ByteBuffer.allocate(8);
        buf8.order(header.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        value = source.read(buf8, header.offset + 0 * header.entrySize + 44L);
    }
}
