package com.jcraft.vt;

import java.io.IOException;
import java.io.InputStream;

/**
 * Base of the terminal emulators: reads the host's bytes through a buffer and leaves decoding
 * and the key codes to the subclass.
 */
public abstract class EmulatorBase {

    protected final TerminalSession session;

    private final InputStream in;

    protected final byte[] buffer = new byte[1024];

    // Next byte to read, and the end of the bytes read so far.
    protected int bufferPos = 0;

    protected int bufferLen = 0;

    protected EmulatorBase(TerminalSession session, InputStream in) {
        this.session = session;
        this.in = in;
    }

    /**
     * Returns the next byte, waiting for the host; throws at end of input so the session ends.
     */
    protected byte readByte() throws IOException {
        if (bufferPos >= bufferLen) {
            int n = in.read(buffer, 0, buffer.length);
            if (n <= 0) {
                throw new IOException("end of input");
            }
            bufferPos = 0;
            bufferLen = n;
        }
        return buffer[bufferPos++];
    }

    /**
     * Puts the byte just read back into the buffer.
     */
    protected void unreadByte(byte b) {
        buffer[--bufferPos] = b;
    }

    /**
     * Takes at most max printable bytes already in the buffer; they are the returned count of
     * bytes just before bufferPos.
     */
    protected int readPrintableBytes(int max) {
        int n = 0;
        while (n < max && bufferPos < bufferLen && buffer[bufferPos] >= 0x20 && buffer[bufferPos] < 0x7f) {
            bufferPos++;
            n++;
        }
        return n;
    }

    public abstract void reset();

    public abstract void softReset();

    public abstract void shiftCursorRow(int rows);

    public abstract void processInput();

    public abstract byte[] getCarriageReturn();

    public abstract byte[] getKeyUp();

    public abstract byte[] getKeyDown();

    public abstract byte[] getKeyRight();

    public abstract byte[] getKeyLeft();

    public abstract byte[] getKeySeqF1();

    public abstract byte[] getKeySeqF2();

    public abstract byte[] getKeySeqF3();

    public abstract byte[] getKeySeqF4();

    public abstract byte[] getKeySeqF5();

    public abstract byte[] getKeySeqF6();

    public abstract byte[] getKeySeqF7();

    public abstract byte[] getKeySeqF8();

    public abstract byte[] getKeySeqF9();

    public abstract byte[] getKeySeqF10();

    public abstract byte[] getKeySeqF11();

    public abstract byte[] getKeySeqF12();

    public abstract byte[] getKeyBackspace();
}
