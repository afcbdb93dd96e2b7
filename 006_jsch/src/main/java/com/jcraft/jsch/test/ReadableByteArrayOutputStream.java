/*
 * Lets bytes written into it be read back in order, reusing the backing buffer once it is fully
 * drained.
 */
package com.jcraft.jsch.test;

import java.io.ByteArrayOutputStream;

public class ReadableByteArrayOutputStream extends ByteArrayOutputStream {
    private int position = 0;
    
    public ReadableByteArrayOutputStream(int size) {
        super(size);
    }
    
    public int available() {
        return this.count - position;
    }
    
    /**
     * Example: with 10 bytes buffered, read(b, 4) copies 4 and sets position to 4; read(b, 10)
     * then copies the last 6 and resets position and count so writes restart at the front.
     */
    public synchronized int read(byte buffer[], int length) {
        int available = available();
        if(available == 0) {
            return 0;
        }
        
        int readSize = Math.min(length, available);
        System.arraycopy(buf, position, buffer, 0, readSize);
        
        if(readSize == available) {
            position = 0;
            count = 0;
        } else {
            position += readSize;
        }
        
        return readSize;
    }
    
}
