/*
 * Checks GifDecoder against GIFs that gif() builds in memory. The tests cover frames and delays
 * read back, getFrame's index past the end, a second read replacing the first, disposal 3 showing
 * the earlier frame, and bad input giving a status code or an IOException.
 */
package app.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GifDecoderTest {
    /** A 1x1 GIF with one frame per index, 0 showing red and 1 blue, each held for 100 ms. */
    public static byte[] gif(int... indices) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // This 19-byte array is written once and each index adds a 23-byte record after it, so
        // frame k's record starts at 19 + 23k; the other tests index into the data by that rule.
        out.writeBytes(new byte[]{'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0,
                (byte) 0xFF, 0, 0, 0, 0, (byte) 0xFF});
        for (int index : indices) {
            // Only one byte differs between the two records, chosen by whether the index is 0, so
            // any index other than 0 gives the blue frame.
            out.writeBytes(new byte[]{0x21, (byte) 0xF9, 4, 0, 10, 0, 0, 0,
                    0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, (byte) (index == 0 ? 0x44 : 0x4C), 1, 0});
        }
        out.write(0x3B);
        return out.toByteArray();
    }

    @Test
    public void decodesFramesWithTheirDelays() throws IOException {
        GifDecoder decoder = new GifDecoder();
        // read answers 0 when the whole stream decodes.
        assertEquals(0, decoder.read(new ByteArrayInputStream(gif(0, 1, 0))));

        assertEquals(3, decoder.getFrameCount());
        assertEquals(100, decoder.frames.get(1).delay);
        assertEquals(Color.RED, decoder.getFrame(0).getPixel(0, 0));
        assertEquals(Color.BLUE, decoder.getFrame(1).getPixel(0, 0));
        // With three frames, index 4 is expected to give frame 1 (4 mod 3), and assertSame demands
        // the very same Bitmap object.
        assertSame(decoder.getFrame(1), decoder.getFrame(4));

        // A second read on the same decoder must drop the three earlier frames, leaving a count of
        // 1.
        assertEquals(0, decoder.read(new ByteArrayInputStream(gif(1))));
        assertEquals(1, decoder.getFrameCount());
        assertEquals(Color.BLUE, decoder.getFrame(0).getPixel(0, 0));
    }

    @Test
    public void restoreToPreviousDrawsTheNextFrameOverTheEarlierOne() throws IOException {
        // Frame 1 (blue) asks for disposal 3; frame 2 is all transparent, so frame 0 (red) shows.
        byte[] data = gif(0, 1, 1);
        // 19 + 23 is where frame 1's record starts and 19 + 46 is where frame 2's starts; these
        // writes change the bytes at offsets 3 and 6 within them.
        data[19 + 23 + 3] = 0x0C;
        data[19 + 46 + 3] = 0x01;
        data[19 + 46 + 6] = 1;
        GifDecoder decoder = new GifDecoder();
        decoder.read(new ByteArrayInputStream(data));
        assertEquals(Color.RED, decoder.getFrame(2).getPixel(0, 0));
    }

    @Test
    public void rejectsBadStreams() throws IOException {
        GifDecoder decoder = new GifDecoder();
        // A null stream gives status 2 and data whose first bytes are not a GIF signature gives 1;
        // neither throws.
        assertEquals(2, decoder.read(null));
        assertEquals(1, new GifDecoder().read(new ByteArrayInputStream("PNG".concat(new String(new char[20])).getBytes())));

        byte[] good = gif(0, 1);
        // The two-frame GIF is 66 bytes (19 + 2 × 23 + 1), so cutting 10 leaves 56 and the data
        // ends inside frame 1's record.
        byte[] truncated = Arrays.copyOf(good, good.length - 10);
        byte[] unknownExtension = good.clone();
        // Index 20 is 19 + 1, the second byte of frame 0's record.
        unknownExtension[20] = 0x7F;
        // Unlike the null and non-GIF cases, both of these must throw an IOException rather than
        // answer a status code.
        for (byte[] data : new byte[][]{truncated, unknownExtension}) {
            try {
                new GifDecoder().read(new ByteArrayInputStream(data));
                fail("malformed GIF was accepted");
            } catch (IOException expected) {
            }
        }
    }
}
