/*
 * Decodes a whole GIF held in memory into a list of bitmaps, each with its own delay. read loads
 * the stream into a byte array, parses the header, then walks the blocks by their introducer byte;
 * the inner block classes measure and copy each block while the shared offset field advances past
 * it. A graphic control extension sets the disposal and delay fields that the next image
 * descriptor uses. Each descriptor triggers composeFrame, which wraps the current header, control
 * and image blocks into a one-frame GIF, decodes it and paints it over the previous frame.
 * getFrame and getFrameCount read the result.
 */
package app.monitor;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class GifDecoder {
    private static final String TAG = GifDecoder.class.getSimpleName();
    /**
     * Decoded frames in stream order, each paired with its delay; read replaces this with a new
     * list each time it starts.
     */
    protected ArrayList<Frame> frames;
    protected int frameCount;
    protected Bitmap frame;
    /**
     * Bitmap that composeFrame paints underneath the next frame; after each frame is added, read
     * sets this to that frame, or to the frame before it when that frame asks for disposal 3.
     */
    protected Bitmap previousFrame;
    /**
     * Status that read returns: 0 after a decode and 2 for a null stream; a bad signature returns
     * 1 without storing it here.
     */
    protected int status;
    /**
     * Logical screen size taken from the header, used to size composited frames and to tell when a
     * frame is smaller than the screen.
     */
    protected int width;
    protected int height;
    /**
     * Disposal method from the latest graphic control extension, with 0 stored as 1; it is cleared
     * to 0 after each frame.
     */
    protected int disposal = 0;
    protected int lastDisposal = 0;
    /**
     * Frame delay in milliseconds from the latest graphic control extension; it is cleared after
     * each frame, so a frame with no extension gets 0.
     */
    protected int delay = 0;

    //The offset of the current data position
    private int offset = 0;

    //Image descriptor block.
    private ImageBlock descriptor;
    /**
     * Header block of the stream; its bytes open every one-frame GIF that composeFrame builds.
     */
    private HeaderBlock header;
    /**
     * Most recent graphic control extension; it is not cleared between frames, so a frame without
     * its own extension is built with the earlier one. read clears it when it starts.
     */
    private GraphicControlBlock control;

    //得到总帧数
    public final int getFrameCount() {
        return frameCount;
    }


    /**
     * Wraps n modulo the frame count, so with 5 frames getFrame(7) returns frame 2; it returns
     * null before any frame is decoded. n must not be negative, because % keeps the sign and the
     * list lookup would throw.
     */
    public final Bitmap getFrame(int n) {

        if (frameCount <= 0)
            return null;

        n = n % frameCount;


        return frames.get(n).bitmap;


    }

    /**
     * Parses blocks from the offset field onward until a 0x3B trailer byte. Malformed or truncated
     * data ends in an IOException, because index errors are rewrapped; a stream with no trailer
     * runs past the array and ends the same way.
     */
    public final int read(InputStream inputStream) throws IOException {
        status = 0;

        frameCount = 0;
        frames = new ArrayList<>();
        offset = 0;
        previousFrame = null;
        control = null;
        lastDisposal = 0;


        if (inputStream != null) {
            byte[] gifData = readStream(inputStream);
            try {
                // The header is parsed before the signature check, so input shorter than the
                // header throws and becomes an IOException instead of returning 1.
                header = new HeaderBlock(gifData, offset);
                offset += header.length;
                // Width and height are little-endian 16-bit values at bytes 6-7 and 8-9; for
                // example, bytes 0x40, 0x01 give 64 + 256 = 320.
                width = (header.data[6] & 0xFF) + ((header.data[7] & 0xFF) << 8);
                height = (header.data[8] & 0xFF) + ((header.data[9] & 0xFF) << 8);

                String typeOfGif = new String(header.data, 0, 3);
                // Only the first three bytes are compared, so both GIF87a and GIF89a pass;
                // anything else returns 1.
                if (!typeOfGif.equals("GIF")) {
                    return 1;
                }
                //Start decoding on the bit stream current position.
                while (gifData[offset] != 0x3B) {    //read blocks until the trailer.
                    // 0x2C is the image separator: the descriptor, local table and image data are
                    // measured, skipped and composed into one frame.
                    if (gifData[offset] == 0x2C) {    //frames.
                        descriptor = new ImageBlock(gifData, offset);
                        offset += descriptor.length;
                        frameCount++;
                        // When the frame before asked for disposal 3, the base goes back to the
                        // frame before that one, or to none.
                        if (lastDisposal > 0) {
                            if (lastDisposal == 3) {
                                int n = frameCount - 2;
                                if (n > 0) {
                                    previousFrame = getFrame(n - 1);
                                } else {
                                    previousFrame = null;
                                }
                            }
                        }
                        // composeFrame reads descriptor, control and previousFrame, so it must run
                        // after the descriptor is parsed and before previousFrame moves on.
                        frame = composeFrame();                    //composite frame.
                        // The bitmap and delay are captured first; disposal and delay are then
                        // cleared so they do not carry over to a frame that has no control
                        // extension of its own.
                        frames.add(new Frame(frame, delay));
                        lastDisposal = disposal;
                        previousFrame = frame;
                        disposal = 0;
                        delay = 0;
                    } else if (gifData[offset] == 0x21) {
                        //gif89a Graphic Control Extension.
                        if (gifData[offset + 1] == (byte) 0xF9) {
                            // The control block is a fixed 8 bytes; its packed byte holds the
                            // disposal method, and bytes 4-5 hold the delay in hundredths of a
                            // second.
                            control = new GraphicControlBlock(gifData, offset);
                            offset += control.length;
                            disposal = control.getDisposalMethod();
                            // A disposal of 0, meaning unspecified, is stored as 1.
                            if (disposal == 0) {
                                disposal = 1;
                            }
                            int delayLow = control.data[4] & 0xFF;
                            int delayHigh = control.data[5] & 0xFF;
                            // Example: delay bytes 0x0A, 0x00 give (10 + 0) * 10 = 100 ms.
                            delay = (delayLow + (delayHigh << 8)) * 10;    //delay=frame of delay*10ms .
                        }
                        //GIF89a Application Extension.
                        else if (gifData[offset + 1] == (byte) 0xFF) {
                            // Application, comment and plain-text extensions are measured and
                            // skipped; their contents do not affect the frames.
                            ApplicationBlock block = new ApplicationBlock(gifData, offset);
                            offset += block.length;
                        }
                        //GIF89a annotation Extended.
                        else if (gifData[offset + 1] == (byte) 0xFE) {
                            CommentBlock block = new CommentBlock(gifData, offset);
                            offset += block.length;
                        }
                        //GIF89a plaintext Extended.
                        else if (gifData[offset + 1] == 0x01) {
                            PlainTextBlock block = new PlainTextBlock(gifData, offset);
                            offset += block.length;
                        } else {
                            // An extension label other than F9, FF, FE or 01 stops decoding with
                            // an IOException.
                            throw new IOException();
                        }
                    } else {
                        // Any other byte where a block should start also stops decoding.
                        throw new IOException();
                    }
                }
            } catch (IndexOutOfBoundsException e) {
                // Reading past the end of the array while measuring a block reaches the caller as
                // an IOException.
                throw new IOException(e);
            }
        } else {
            status = 2;
        }
        return status;
    }


    /**
     * Builds a single-frame GIF from the current blocks, decodes it and
     * draws it over the previous frame when there is one.
     *
     * @return frame.
     */
    @SuppressLint("NewApi")
    private Bitmap composeFrame() {
        // The one-frame GIF is built from the header with its global table, the optional control
        // extension, the image block and a trailer byte.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            outputStream.write(header.data);
            if (control != null) {
                // When the frame does not cover the whole logical screen and its transparency flag
                // (bit 0 of the packed byte) is clear, the packed byte is rewritten before it is
                // written out.
                if ((width != (descriptor.data[5] & 0xFF) + ((descriptor.data[6] & 0xFF) << 8)
                        || height != (descriptor.data[7] & 0xFF) + ((descriptor.data[8] & 0xFF) << 8)) &&
                        (control.data[3] & 0x01) == 0) {

                    // Example: packed byte 0x08 gives disposal (0x08 & 0x1C) >> 2 = 2; bit 1 adds
                    // 0, bits 5-7 add 0, and OR 1 gives 3, so the byte becomes 0x03 with the
                    // transparency flag set. The change is made in control.data itself, so it
                    // stays for later frames that reuse this block.
                    int dm = control.getDisposalMethod();
                    dm |= (((control.data[3] & 0xFF) & (1 << 1)) >> 1);
                    dm |= (((control.data[3] & 0xFF) & 0xE0) >> 5);
                    dm |= 1;
                    // toHex keeps the low two hex digits, so parsing the result back gives dm &
                    // 0xFF.
                    control.data[3] = (byte) Integer.parseInt(toHex(dm), 16);
                }
                outputStream.write(control.data);
            }
            outputStream.write(descriptor.data);
            outputStream.write(0x3b);         //终止帧符号
            outputStream.flush();
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            newOpts.inMutable = true;
            newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
            // A null result means the one-frame GIF could not be decoded.
            Bitmap compositeBmp = BitmapFactory.decodeStream(new BufferedInputStream(new ByteArrayInputStream(outputStream.toByteArray())));

            if (compositeBmp != null) {
                // The previous frame is drawn first and the new one at the origin after it, on a
                // fresh width-by-height RGB_565 bitmap, so earlier pixels show where the new
                // bitmap is transparent.
                if (previousFrame != null) {
                    Bitmap canvasBmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                    Canvas canvas = new Canvas(canvasBmp);

                    canvas.drawBitmap(previousFrame, 0, 0, null);
                    canvas.drawBitmap(compositeBmp, 0, 0, null);
                    return canvasBmp;
                } else {
                    return compositeBmp;
                }
            } else {
                // If decoding fails, the previous frame is repeated; for the first frame, null is
                // returned.
                if (previousFrame != null) {
                    return previousFrame;
                } else {
                    return null;
                }
            }

        } catch (IOException e) {
            // Writes to a ByteArrayOutputStream only declare IOException; if one is thrown, the
            // frame becomes null.
            e.printStackTrace();
            return null;
        } finally {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Formats value as exactly two uppercase hex digits: 3 gives "03", and 0x1A3 keeps only its
     * last two digits, "A3".
     */
    private static String toHex(int value) {
        String str = Integer.toHexString(value).toUpperCase();
        if (str.length() < 2)
            while (str.length() < 2) {
                str = '0' + str;
            }
        else if (str.length() > 2)
            str = str.substring(str.length() - 2);
        return str;
    }

    /**
     * Reads the whole stream into a byte array and closes it.
     *
     * @param is GIF87a/89a data.
     * @return the read bytes.
     * @throws IOException
     */
    private static byte[] readStream(InputStream is) throws IOException {
        // Copies 1024 bytes at a time until read returns -1; a failure while reading propagates
        // after the stream is closed, and a failure on close is only logged.
        byte[] temp = new byte[1024];
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        int n;

        try {
            while ((n = is.read(temp)) != -1) {
                buffer.write(temp, 0, n);
            }
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return buffer.toByteArray();
    }


    /**
     * One decoded frame: the composited bitmap and its display delay in milliseconds.
     */
    static final class Frame {
        public Bitmap bitmap;
        public int delay;

        public Frame(Bitmap bitmap, int delay) {
            super();
            this.bitmap = bitmap;
            this.delay = delay;
        }
    }


    /*
     * gif-file header.
     *
     * file header Length:6bytes.
     * GIF87a or GIF89a
     * GIFSignature+versionNumber, followed by the Logical Screen Descriptor and the global color table.
     *
     */
    final class HeaderBlock {
        public byte[] data;
        public int length;

        /**
         * Takes the 6-byte signature and version, the 7-byte logical screen descriptor and, when
         * bit 7 of the packed byte at offset 10 is set, a global color table of 3 * 2^(n+1) bytes,
         * where n is the low three bits. Example: packed 0xF7 gives n + 1 = 8, so 3 * 256 = 768
         * table bytes and a length of 781.
         */
        public HeaderBlock(byte[] data, int offset) {
            int bitvalue = (data[offset + 10] & 0x80) != 0 ? 1 : 0;
            int bitsize = ((data[offset + 10] & 0x07)) + 1;
            length = 6 + 7;
            if (bitvalue == 1) {    //global color table.
                int colsize = (int) (3 * Math.pow(2, bitsize));
                length += colsize;
            }

            this.data = new byte[length];
            System.arraycopy(data, offset, this.data, 0, length);
        }
    }

    /*
     * The image descriptor, local color table and image data.
     *
     * Display position of small image in rendered areas
     * Local Color Table define displays the current frame.
     *
     */
    final class ImageBlock {
        public byte[] data;
        public int length;

        /**
         * Length covers the separator and 9 descriptor bytes, an optional local color table sized
         * like the global one from the packed byte at +9, the LZW minimum code size byte, and then
         * the data sub-blocks; each sub-block is a size byte n followed by n bytes, up to a zero
         * size byte.
         */
        public ImageBlock(byte[] data, int offset) {
            int bitvalue = ((data[offset + 9]) & 0x80) != 0 ? 1 : 0;
            int bitsize = ((data[offset + 9]) & 0x07) + 1;
            length = 9 + 1;
            if (bitvalue == 1) {
                int colsize = (int) (3 * Math.pow(2, bitsize));

                length += colsize;
            }

            //每一个图片数据
            length += 1;
            // Example with no local table and one 3-byte sub-block: length starts at 11, the size
            // 3 is read at offset+11 and length becomes 12, adding 3 gives 15, the zero at
            // offset+15 is read, and the total is 16.
            int n = data[this.length + offset] & 0xFF;
            this.length += 1;
            while (n != 0) {
                this.length += n;
                n = data[this.length + offset] & 0xFF;
                this.length += 1;
            }

            this.data = new byte[length];
            System.arraycopy(data, offset, this.data, 0, length);

        }
    }

    //Graphic Control Extensionstructure.
    final class GraphicControlBlock {
        public byte[] data;
        public int length;

        /**
         * Fixed 8 bytes: introducer, label, block size, packed byte, two delay bytes, transparent
         * color index and terminator.
         */
        public GraphicControlBlock(byte[] data, int offset) {
            length = 8;
            this.data = new byte[length];
            System.arraycopy(data, offset, this.data, 0, length);
        }

        /**
         * Disposal method from bits 2-4 of the packed byte; for example, 0x08 gives 2.
         */
        public final int getDisposalMethod() {
            return (data[3] & 0x1C) >> 2;
        }
    }

    //App extended block.
    //Application Extensionblock is a collection of related data blocks.
    final class ApplicationBlock {
        public byte[] data;
        public int length;

        /**
         * The 14 fixed bytes cover the introducer, label, size byte and 11-byte application
         * identifier; the data sub-blocks after them are walked as in ImageBlock, zero terminator
         * included.
         */
        public ApplicationBlock(byte[] data, int offset) {
            length = 14;
            int n = data[this.length + offset] & 0xFF;
            this.length += 1;
            while (n != 0) {
                this.length += n;
                n = data[this.length + offset] & 0xFF;
                this.length += 1;
            }
            this.data = new byte[length];
            System.arraycopy(data, offset, this.data, 0, length);
        }
    }

    //Comment extended block
    final class CommentBlock {
        public byte[] data;
        public int length;

        /**
         * Only the introducer and label are fixed here; sub-blocks follow up to the zero
         * terminator.
         */
        public CommentBlock(byte[] data, int offset) {
            length = 2;
            int n = data[this.length + offset] & 0xFF;
            this.length += 1;
            while (n != 0) {
                this.length += n;
                n = data[this.length + offset] & 0xFF;
                this.length += 1;
            }

            this.data = new byte[length];
            System.arraycopy(data, offset, this.data, 0, length);
        }
    }

    //Plain Text extended block.
    final class PlainTextBlock {
        public byte[] data;
        public int length;

        /**
         * The 15 fixed bytes cover the introducer, label, size byte and 12-byte text header; text
         * sub-blocks follow up to the zero terminator.
         */
        public PlainTextBlock(byte[] data, int offset) {
            length = 15;
            int n = data[this.length + offset] & 0xFF;
            this.length += 1;
            while (n != 0) {
                this.length += n;
                n = data[this.length + offset] & 0xFF;
                this.length += 1;
            }

            this.data = new byte[length];
            System.arraycopy(data, offset, this.data, 0, length);
        }
    }


}
