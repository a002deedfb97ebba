/*
 * Shapes shared by the binary readers: a Header gives the byte order, the base offset and the size
 * of one entry, and an Entry keeps the value read for it.
 */
package app.monitor;

public class BinaryParser {
    public static class Header {
        public boolean bigEndian;
        public long offset;
        public int entrySize;
    }

    public static class Entry {
        public long value;
    }
}
