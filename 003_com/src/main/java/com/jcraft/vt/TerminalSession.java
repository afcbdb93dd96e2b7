/*
 * Declares what an emulator needs from its display: size and wrap mode, cursor control, drawing,
 * clearing, scrolling and deleting screen areas, resizing, a bell, and the output stream for bytes
 * going back to the host.
 */
package com.jcraft.vt;

import java.io.OutputStream;

/**
 * The screen an emulator draws on: cursor, areas, scrolling, and the stream back to the host.
 */
public interface TerminalSession {

    int getColumnCount();

    int getRowCount();

    boolean isAutoWrap();

    void setCursor(int x, int y);

    void setCursorVisible(boolean visible);

    void drawCursor();

    void drawBytes(byte[] buf, int attributes, int mask, int offset, int length, int x, int y);

    void drawString(String text, int attributes, int x, int y);

    void clearArea(int x1, int y1, int x2, int y2);

    void fillArea(int x1, int y1, int x2, int y2, char ch);

    void scrollArea(int top, int bottom, int row, int lines);

    void deleteLine(int top, int bottom, int row);

    void deleteChar(int x, int y);

    void resize(int columns, int rows);

    void beep();

    OutputStream getOutputStream();
}
