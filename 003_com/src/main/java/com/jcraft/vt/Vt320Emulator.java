/*
 * Interprets the byte stream read from the host as VT320-style terminal output and turns it into
 * cursor moves, scrolling, erasing and drawing calls on the session. Cursor position, scroll
 * region, tab stops, attributes and character-set state live in fields, while processInput keeps
 * its per-run state (saved cursor, origin mode, auto wrap, CSI arguments) in locals. processInput
 * calls reset to take the session's size, then loops with no exit of its own: ESC and CSI
 * sequences are parsed and handled inline, control bytes go to small helpers such as lineFeed and
 * horizontalTab, and printable runs are drawn in batches. The getters expose the key byte
 * sequences, and the cursor-key arrays among them are changed in place by DEC private mode 1.
 */
package com.jcraft.vt;

import java.io.InputStream;
import java.util.Arrays;

/**
 * Two coordinate conventions meet here: cursorX and cursorY are 0-based and are passed to the
 * session unchanged, while scrollTop and scrollBottom are 1-based, so every session call that
 * takes region rows subtracts 1 from them. Reading, pushing back and batching bytes (readByte,
 * unreadByte, readPrintableBytes, buffer, bufferPos) come from EmulatorBase.
 */
public final class Vt320Emulator extends EmulatorBase {
    private int flags = 0;

    /**
     * Defaults only; reset replaces both with the session's column and row counts, and DEC private
     * mode 3 later switches columns between 80 and 132.
     */
    private int columns = 80;
    private int rows = 24;

    /**
     * Zero-based column and row. After a full run of printable bytes cursorX can equal columns,
     * one past the last cell; the right-edge check in processInput wraps or steps back before the
     * next character is drawn.
     */
    private int cursorX = 0;
    private int cursorY = 0;

    // 1-based index of the first row of the scroll region.
    private int scrollTop = 1;
    // 1-based index of the last row of the scroll region.
    private int scrollBottom;

    /**
     * Right edge used for printing, HTS/TBC and CUF. reset and every column switch set it equal to
     * columns, so tabStops[tabLimit - 1] is always the last column's slot.
     */
    private int tabLimit;
    /**
     * One byte per column, where 1 marks a tab stop. It stays null until reset runs, so
     * horizontalTab, backTab and the HTS/TBC handlers depend on processInput calling reset first.
     * Defaults place a stop every 8 columns.
     */
    private byte[] tabStops;

    /**
     * Bit layout built by the SGR handler: bit 0 bold, bit 1 underline, bit 2 inverse, bit 4
     * invisible, bits 5–8 hold foreground colour index plus one, and bits 9–12 hold background
     * colour index plus one. A colour field of 0 means the default colour, which is why the
     * handler adds one before shifting.
     */
    private int attributes = 0;

    /**
     * Index into charsetDesignators that selects the G set used for printable bytes. SO sets 1, SI
     * and SGR 10 set 0, LS2 and LS3 set 2 and 3, and RIS sets 0.
     */
    private char glCharset = '\0';
    /**
     * Set by the locking-shift-right sequences, RIS and the ESC 8 restore; the printing path never
     * looks at it.
     */
    private char grCharset = '\0';
    /**
     * Designators for G0 to G3, stored as the raw final byte of ESC (, ESC ), ESC * and ESC +.
     * Printing reads the entry at glCharset and only gives the values 'A' and '0' special
     * treatment.
     */
    private char[] charsetDesignators = { 'B', '0', 'B', 'B' };

    // Keycode sequences emitted by the keys.
    private static byte[] carriageReturn = { 0x0d };

    /**
     * F1 to F4 sequences; the getters reach them through the Copy fields below, which point at the
     * same arrays.
     */
    private static byte[] keySeqF1 = { 0x1b, 0x4f, 0x50 };
    private static byte[] keySeqF2 = { 0x1b, 0x4f, 0x51 };
    private static byte[] keySeqF3 = { 0x1b, 0x4f, 0x52 };
    private static byte[] keySeqF4 = { 0x1b, 0x4f, 0x53 };

    // keySeqF1Copy, keySeqF2Copy, keySeqF3Copy, keySeqF4Copy refer to
    // their corresponding keycode sequences (keySeqF1, keySeqF2, keySeqF3, keySeqF4).
    private static byte[] keySeqF1Copy = keySeqF1;
    private static byte[] keySeqF2Copy = keySeqF2;
    private static byte[] keySeqF3Copy = keySeqF3;
    private static byte[] keySeqF4Copy = keySeqF4;

    /**
     * F5 to F12 sequences, returned directly by their getters.
     */
    private static byte[] keySeqF5 = { 0x1b,0x5b,0x31,0x35,0x7e };
    private static byte[] keySeqF6 = { 0x1b,0x5b,0x31,0x37,0x7e };
    private static byte[] keySeqF7 = { 0x1b,0x5b,0x31,0x38,0x7e };
    private static byte[] keySeqF8 = { 0x1b,0x5b,0x31,0x39,0x7e };
    private static byte[] keySeqF9 = { 0x1b,0x5b,0x32,0x30,0x7e };
    private static byte[] keySeqF10 = { 0x1b,0x5b,0x32,0x31,0x7e };
    private static byte[] keySeqF11 = { 0x1b,0x5b,0x32,0x33,0x7e };
    private static byte[] keySeqF12 = { 0x1b,0x5b,0x32,0x34,0x7e };

    /**
     * Instance arrays, unlike the static key tables, so the DEC private mode 1 set and reset in
     * processInput rewrite index 1 of these four arrays for this emulator only.
     */
    private byte[] keyUp = { 0x1b,0x5b,0x41 };
    private byte[] keyDown = { 0x1b,0x5b,0x42 };
    private byte[] keyRight = { 0x1b,0x5b,0x43 };
    private byte[] keyLeft = { 0x1b,0x5b,0x44 };

    /**
     * Single byte returned by getKeyBackspace.
     */
    private static byte[] keyBackspace = { 0x7f };

    static {
        // Unused key sequences.
        byte[] keySeqF13 = { 0x1b,0x5b,0x32,0x35,0x7e };
        byte[] keySeqF14 = { 0x1b,0x5b,0x32,0x36,0x7e };
        byte[] keySeqF15 = { 0x1b,0x5b,0x32,0x38,0x7e };
        byte[] keySeqF16 = { 0x1b,0x5b,0x32,0x39,0x7e };
        byte[] keySeqF17 = { 0x1b,0x5b,0x33,0x31,0x7e };
        byte[] keySeqF18 = { 0x1b,0x5b,0x33,0x32,0x7e };
        byte[] keySeqF19 = { 0x1b,0x5b,0x33,0x33,0x7e };
        byte[] keySeqF20 = { 0x1b,0x5b,0x33,0x34,0x7e };
    }

    /**
     * Only stores the session and stream in the base class; the size, scroll region and tab stops
     * are set up later by reset, which processInput calls on entry.
     */
    public Vt320Emulator(TerminalSession session, InputStream inputStream) {
        super(session, inputStream);
    }

    @Override
    public final void reset() {
        columns = session.getColumnCount();
        rows = session.getRowCount();

        scrollTop = 1;
        scrollBottom = rows;

        tabLimit = columns;
        tabStops = new byte[columns];
        for(int i = 0; i < columns; i += 8)
            tabStops[i] = 1;
    }

    // Moves the cursor up by the given number of rows.
    @Override
    public final void shiftCursorRow(int v) {
        // The row is changed without clamping and without telling the session, so the new row only
        // appears on screen at the next cursor update.
        cursorY -= v;
    }

    @Override
    public final void processInput() {
        // Must run before parsing so that columns, rows, scrollBottom and tabStops match the
        // session; tabStops would still be null otherwise.
        reset();

		// These locals hold the ESC 7 snapshot, so a saved cursor lasts only for this run of
		// processInput. An ESC 8 before any ESC 7 restores all zeros and '\0' designators.
		int c = 0;
		int r = 0;
		int attributes_ = 0;
		int stop = 0;
		int bottom = 0;
		char glCharset_ = '\0';
		char grCharset_ = '\0';
		char pCharsetDesignators[] = new char[4];

        // Holds at most 10 numeric CSI parameters; extra ';' separators keep overwriting the last
        // slot. originMode and autoWrapMode are local to this run, with auto wrap starting from
        // the session's setting.
        int[] intarg = new int[10];
        int originMode = 0;
        boolean autoWrapMode = session.isAutoWrap();

        try{

			byte v;

			while(true) {
                // Zero bytes are dropped and never reach any handler.
                if((v = readByte()) == 0) {
                    continue;
                }

                if(v == 0x1b) { //escape sequence

                    // ESC 7 copies cursor, attributes, scroll region, both shift states and all
                    // four designators into the locals declared above; ESC 8 copies them back in
                    // the same set.
                    if ((v = readByte()) == '7') {
                        logMessage(2, 0, "DECRC <ESC>7 (save cursor)");
                        c = cursorX;
                        r = cursorY;
                        attributes_ = attributes;
                        stop = scrollTop;
                        bottom = scrollBottom;
                        glCharset_ = glCharset;
                        grCharset_ = grCharset;
                        for(int j = 0; j < 4; j++)
                            pCharsetDesignators[j] = charsetDesignators[j];
                    } else if (v == '8') {
                        logMessage(2, 0, "DECRC <ESC>8 (restore cursor)");
                        cursorX = c;
                        cursorY = r;
                        attributes = attributes_;
                        scrollTop = stop;
                        scrollBottom = bottom;
                        for(int j = 0; j < 4; j++)
                            charsetDesignators[j] = pCharsetDesignators[j];
                        glCharset = glCharset_;
                        grCharset = grCharset_;
                    } else if (v == 'E') {
                        // NEL moves to column 0 and then acts like a line feed that scrolls by
                        // exactly one line. With scrollBottom 24 and cursorY 23, 23 + 1 >= 24, so
                        // the region rows 0–23 scroll up one and the cursor stays on row 23; with
                        // cursorY 10 the cursor just moves to row 11.
                        logMessage(2, 0, "NEL <ESC>E (CR-LF)");
                        cursorX = 0;
                        session.drawCursor();
                        if (cursorY + 1 >= scrollBottom) {
                            session.scrollArea(scrollTop - 1, scrollBottom - 1, cursorY, -1);
                        } else if (cursorY < scrollBottom - 1) {
                            cursorY += 1;
                        }
                        session.setCursor(cursorX, cursorY);
                        session.drawCursor();
                    } else if (v == 'D') {
                        logMessage(2, 0, "IND <ESC>D (LF)");
                        logMessage(4, 0, "IND <ESC>D " + scrollTop + " " + scrollBottom + " before (c,r) = (" + cursorX + "," + cursorY + ")");
                        lineFeed();
                        logMessage(4, 0, "IND <ESC>D after (c,r) = (" + cursorX + "," + cursorY + ")");
                    } else if (v == 'M') {
                        // RI is the reverse of a line feed. When the cursor is on or above the
                        // region's top row the region scrolls down one line (positive count) and
                        // the cursor stays; otherwise the cursor moves up one row.
                        logMessage(2, 0, "RI <ESC>M (backwards LF)");
                        logMessage(4, 0, "RI <ESC>M " + scrollTop + " " + scrollBottom + " before (c,r) = (" + cursorX + "," + cursorY + ")");
                        session.drawCursor();
                        if (cursorY <= scrollTop - 1) {
                            session.scrollArea(scrollTop - 1, scrollBottom - 1, cursorY, 1);
                        } else if (cursorY >= scrollTop - 1) {
                            cursorY -= 1;
                            session.setCursor(cursorX, cursorY);
                        }
                        logMessage(4, 0, "RI <ESC>M after (c,r) = (" + cursorX + "," + cursorY + ")");
                        session.drawCursor();
                    } else if (v == '#') {
                        // ESC # 8 homes the cursor and fills the whole screen with 'E'. As with
                        // clearArea in this file, the last argument is an inclusive row, hence the
                        // row count minus one. Every other byte after '#' is only logged.
                        v = readByte();
                        logMessage(2, 0, "DECALN <ESC>#" + new Character((char)v) + "(screen alignment display)");
                        if (v == '8') {
                            logMessage(2, 0, "NEL <ESC>#" + new Character((char)v) + "(display related?... unsupported)");
                            cursorY = 0;
                            cursorX = 0;
                            session.fillArea(0, 0, columns, session.getRowCount() - 1, 'E');
                        } else {
                            logMessage(2, 0, "NEL <ESC>#" + new Character((char)v) + "(display related?... unsupported)");
                        }
                    } else if (v == 'H') {
                        logMessage(2, 0, "HTS <ESC>H (set a tab at " + cursorX + ")");
                        // HTS sets a stop at the cursor column. When the cursor sits past the edge
                        // after a full line, for example cursorX 80 with tabLimit 80, the stop
                        // goes into the last slot, index 79, so the array is never indexed out of
                        // range.
                        if (cursorX >= tabLimit) {
                            tabStops[tabLimit - 1] = 1;
                        } else {
                            tabStops[cursorX] = 1;
                        }
                    } else if (v == '=') {
                        logMessage(0, 1, "Unsupported DECKPAM Keypad application mode <ESC>=");
                    } else if (v == '>') {
                        logMessage(0, 1, "Unsupported DECKPNM Keypad numeric mode <ESC>>");
                    } else if (v == 'c') { /* RIS: Reset to Initial State */
						// RIS restores the default designators and rebuilds the tab stops every 8
						// columns for the current width. Cursor, attributes and the scroll region
						// keep their values.
						charsetDesignators[0]='B';
						charsetDesignators[1]='0';
						charsetDesignators[2]='B';
						charsetDesignators[3]='B';
						glCharset=0;
						grCharset=1;
                        tabStops = new byte[columns];
						for(int j=0; j<columns; j+=8) tabStops[j]=1;
                        logMessage(2, 0, "RIS <ESC>(" + new Character((char)v));
                    } else if (v == '(') { /* G0 character set designation */
                        // The byte after the intermediate is stored as the designator without
                        // checks; only 'A' and '0' change how printable bytes are drawn.
                        v=readByte();
						charsetDesignators[0]=(char)v;
                        logMessage(0, 0, "G0 <ESC>(" + new Character((char)v));
                    } else if (v == ')') { /* G1 character set designation */
                        v=readByte();
						charsetDesignators[1]=(char)v;
                        logMessage(0, 0, "G1 <ESC>)" + new Character((char)v));
                    } else if (v == '*') { /* G2 character set designation */
                        v=readByte();
						charsetDesignators[2]=(char)v;
                        logMessage(0, 1, "Unsupported G2 <ESC>(" + new Character((char)v));
                    } else if (v == '+') { /* G3 character set designation */
                        v=readByte();
						charsetDesignators[3]=(char)v;
                        logMessage(0, 1, "Unsupported G3 <ESC>(" + new Character((char)v));
                    } else if (v == '~') { /* LS1R: Locking Shift 1, Right side */
						grCharset=1;
                        logMessage(2, 1, "Unsupported LS1R <ESC>~ (Locking Shift 1, right)");
                    } else if (v == 'n') { /* LS2: Locking Shift 2 */
						glCharset=2;
                        logMessage(2, 1, "Unsupported LS2 <ESC>~ (Locking Shift 2)");
                    } else if (v == '}') { /* LS2R: Locking Shift 2, Right side */
						grCharset=2;
                        logMessage(2, 1, "Unsupported LS2R <ESC>~ (Locking Shift 2, right)");
                    } else if (v == 'o') { /* LS3: Locking Shift 3 */
						glCharset=3;
                        logMessage(2, 1, "Unsupported LS3 <ESC>~ (Locking Shift 3)");
                    } else if (v == '|') { /* LS3R: Locking Shift 3, Right side */
						grCharset=3;
                        logMessage(2, 1, "Unsupported LS3R <ESC>~ (Locking Shift 3, right)");
                    } else if (v == ']') { /* OSC: Operating System Command */
                        logMessage(0, 0, "OSC: <ESC>]");
                        // OSC strings are skipped: bytes are read until one is below 0x20 or,
                        // since byte is signed, has the high bit set, or until 101 bytes have been
                        // read. The terminating byte is consumed rather than pushed back.
                        int k = 0;
                        while((k++ <= 100) && (v = readByte()) >= 0x20);
                    } else if (v != '[') {
                        // Any other byte after ESC is pushed back so the next pass of the loop
                        // treats it as ordinary input.
                        logMessage(0, 1, "Unsupported <ESC>" + new Character((char)v) + "[" + Integer.toHexString(v&0xff) + "]");
                        unreadByte(v);
                    } else { // (v == '[')
                        // CSI parameter parser. Digits build the current decimal field and ';'
                        // moves to the next one. When it finishes, intargi counts the fields, with
                        // a trailing empty field left uncounted. For "ESC[5;10H": intarg[0]=5, the
                        // ';' gives intargi=1, then intarg[1]=10 with n=2, 'H' is pushed back and
                        // n>0 makes intargi 2. "ESC[H" leaves intargi 0 and "ESC[5;H" leaves it 1.
                        int n = 0;
                        int intargi = 0;
                        Arrays.fill(intarg, 0);
                        intarg[intargi] = 0;
                        n = 0;
                        while(true){
                            v = readByte();
                            // Once the last slot is reached, further separators reset that slot
                            // instead of advancing, so parameters past the tenth replace each
                            // other.
                            if(v == ';'){
                                if(intargi < intarg.length - 1) {
                                    intargi++;
                                }
                                intarg[intargi] = 0;
                                n = 0;
                                continue;
                            }
                            // v & 0xf turns the ASCII digits '0'–'9' (0x30–0x39) into their
                            // values, so "12" gives 1*10+2 = 12.
                            if(('0' <= v) && (v <= '9')){
                                intarg[intargi] = (intarg[intargi] * 10) + (v & 0xf);
                                n++;
                                continue;
                            }
                            // C0 controls embedded in a CSI sequence take effect right away, and
                            // parameter parsing then resumes where it was.
                            if(v == 0x08) { //backspace
                                backspace();
                                continue;
                            }
                            if(v == 0x0d) { //cr
                                carriageReturn();
                                continue;
                            }
                            if(v == 0x09) {//tab
                                horizontalTab();
                                continue;
                            }
                            if(v == 0x0b) { //vt
                                moveCursorDown(1);
                                continue;
                            }
                            // Bytes of 0x40 and above, as well as '?', are pushed back so they can
                            // be read as the final byte. Any other byte below 0x40 ends the
                            // parameters and is consumed, so the byte after it becomes the final
                            // character.
                            if((v < 0x40) && (v != '?')) {
                                logMessage(0, 1, "CSI Unknown <ESC>[" + Integer.toHexString(v & 0xff) + "]");
                            } else {
                                // Push the final character back so it is read again below.
                                unreadByte(v);
                            }
                            // Counts the last field only if it had digits, which is why "ESC[m"
                            // (intargi 0) and "ESC[0m" (intargi 1) are told apart below.
                            if(n > 0) {
                                intargi++;
                            }
                            break;
                        }


                        // Rereads the byte pushed back by the parser; it selects the handler.
                        v = readByte();

                        // SGR. An empty parameter list resets attributes here, because the loop
                        // below runs zero times when intargi is 0. Worked example "ESC[1;31;44m":
                        // bold sets bit 0, foreground (31-30+1)<<5 = 64, background (44-40+1)<<9 =
                        // 2560, so attributes ends at 1|64|2560 = 2625.
                        if(v == 'm') {
                            if( (intargi == 0) && (intarg[0] == 0)){
                                attributes = 0;
                                logMessage(2, 0, "SGR <ESC>0[m (Sets SGR - Select Graphic Rendition)");
                            }

                            for(int k = 0; k < intargi; k++) {
                                logMessage(2, 0, "SGR <ESC>" + orDefault(intarg[k], 0) + "[m (Sets SGR - Select Graphic Rendition)");
                                switch(intarg[k]) {
                                    case 39:
                                        // 0x1e0 covers bits 5–8, the foreground field filled by
                                        // codes 30–37; 0x1e00 below covers bits 9–12, the
                                        // background field.
                                        attributes &= ~0x1e0; //default foreground
                                        break;
                                    case 49:
                                        attributes &= ~0x1e00; //default background
                                        break;
                                    case 0: //reset
                                        attributes = 0;
                                        break;
                                    case 1: //bold
                                        attributes |= 1;
                                        attributes &=~8;
                                        break;
                                    case 2: //
                                        break;
                                    case 4: //underline
                                        attributes |= 2;
                                        break;
                                    case 5: //blink
                                        break;
                                    case 7: //invers
                                        attributes |= 4;
                                        break;
                                    case 8: //invisible
                                        attributes |= 0x10;
                                        break;
                                    case 10:
                                        // SGR 10 selects G0 for printing, and 11 and 12 select G1,
                                        // the same as SI and SO do.
                                        glCharset = 0;
                                        break;
                                    case 11:
                                    case 12:
                                        glCharset = 1;
                                        break;
                                    case 21:
                                        attributes &=~9;
                                        break;
                                    case 24:
                                        attributes &=~2;
                                        break;
                                    case 22:
                                        attributes &=~1;
                                        break;
                                    case 25:
                                        break;
                                    case 27:
                                        attributes &=~4;
                                        break;
                                    case 28:
                                        attributes &=~0x10;
                                        break;
                                    case 30:
                                    case 31:
                                    case 32:
                                    case 33:
                                    case 34:
                                    case 35:
                                    case 36:
                                    case 37:
                                        // Clear related bits then set the foreground colour.
                                        attributes &= ~0x1e0;
                                        // Clearing the field first lets a later colour replace an
                                        // earlier one in the same sequence; for example, 31 then
                                        // 34 leaves (34-30+1)<<5 = 160 rather than both values
                                        // ORed together.
                                        attributes |= (( (intarg[k] - 30) + 1) << 5);
                                        break;
                                    case 40:
                                    case 41:
                                    case 42:
                                    case 43:
                                    case 44:
                                    case 45:
                                    case 46:
                                    case 47:
                                        // Clear related bits and then set the background colour.
                                        attributes &= ~0x1e00;
                                        attributes |= (( (intarg[k] - 40) + 1) << 9);
                                        break;
                                    default:
                                        //ignore unsupported (or unknown)
                                        System.out.println("ESC [ " + intarg[k] + " m unknown...");
                                        break;
                                }
                            }
                        } else if (v == 'Z') {
                            // CBT steps back one tab stop per count, with an absent parameter
                            // counting as 1, so "ESC[3Z" from column 20 with default stops lands
                            // on column 0 after passing 16 and 8.
                            logMessage(0, 0, "CBT: <ESC>[" + orDefault(intarg[0], 0) +  "Z (Moves the cursor left Pn tab stops)");

                            int k = 0;
                            while(k < orDefault(intarg[0],1)){
                                backTab();
                                k++;
                            }
                         } else if (v == 'g') {
                            logMessage(2, 0, "TBC: <ESC>[" + ((intargi > 0) ? orDefault(intarg[0],0) : 0) + "g (clear tab stops)");
							// TBC: parameter 0 or none clears the stop at the cursor, with the
							// same last-slot clamp as HTS, and 3 replaces the array with all
							// zeros. Any other value does nothing.
							int col = (intargi > 0) ? orDefault(intarg[0],0) : 0;
							switch(col) {
								case 0:
                                    logMessage(2, 0, "TBC: <ESC>[g (clear a tab at " + cursorX + ")");
                                    if (cursorX >= tabLimit) {
                                        tabStops[tabLimit - 1] = 0;
                                    } else {
                                        tabStops[cursorX] = 0;
                                    }
									break;
								case 3:
                                    logMessage(2, 0, "TBC: <ESC>[g (clear all tab stops)");
									tabStops = new byte[columns];
									break;
							}

                        } else if (v == 'r') {
                            logMessage(2, 0, "DECSTBM: <ESC>[" + intarg[0] + ";" + intarg[1] + "r" + " (set scroll region)");
                            // DECSTBM is accepted only when the region spans at least two rows
                            // after defaults: top defaults to 1, bottom to rows. With 24 rows,
                            // "ESC[5;20r" gives 20-5 = 15 and is accepted, "ESC[r" gives 24-1 and
                            // selects the full screen, and "ESC[10;10r" gives 0 and is rejected
                            // without changing anything.
                            if((orDefault(intarg[1], rows) - orDefault(intarg[0], 1)) > 0) {

                                scrollTop = intarg[0];
                                scrollBottom = intarg[1];

                                // Top comes from the first field or 1. Bottom comes from the
                                // second field only when one was given and it is nonzero,
                                // otherwise from the screen height.
                                scrollTop = orDefault(intarg[0], 1);

                                if (intargi > 0 && intarg[1] != 0) {
                                    scrollBottom = orDefault(intarg[1], rows);
                                } else {
                                    scrollBottom = rows;
                                }

                                if (originMode != 0) { //DECOM
                                    scrollBottom = orDefault(intarg[1], rows);
                                }

                                // Top is held to 1..rows and bottom to top..rows, so "ESC[5;99r"
                                // on a 24-row screen becomes 5..24.
                                scrollTop = clamp(scrollTop, 1, rows);
                                scrollBottom = clamp(scrollBottom, scrollTop, rows);

                                // Setting a region homes the cursor: to the screen's first row
                                // normally, or to the region's top row when origin mode is on.
                                cursorX = 0;

                                if (originMode != 0) {
                                    cursorY = scrollTop - 1;
                                } else {
                                    cursorY = 0;
                                }

                                logMessage(2, 0, "DECSTBM: <ESC>[" + intarg[0] + ";" + intarg[1] + "r" + " after (c,r): " + cursorX + "," + cursorY);

                                session.setCursor(cursorX, cursorY);
                            } else {
                                logMessage(0, 1, "DECSTBM: <ESC>[" + intarg[0] + ";" + intarg[1] + "r (set scroll region) Wrong value... ignoring.");
                            }
                        } else if ( ( v == 'H') || ( v == 'f')) {
                            // With no parameters CUP goes to row 1, column 1. "ESC[5H" has intargi
                            // 1 and intarg[1] 0, so the column becomes clamp(-1, 0, …) = 0, the
                            // first column.
                            if(intargi==0){
                                intarg[1]=1;
                                intarg[0]=1;
                            }
                            //NOTE: cursorX, cursorY depends on scrollTop when the mode DECOM is set.
                            logMessage(2, 0, "CUP or HVP: <ESC>[" + intarg[0] +  ";" + intarg[1] + "H (cursor home)");
                            int t = 0;

                            session.drawCursor();

                            cursorX = clamp(intarg[1]-1, 0, columns-1);

                            //in the case of DECOM
                            t = intarg[0]-1;
                            // In origin mode rows are counted from the region's top: with
                            // scrollTop 5, "ESC[1;1H" gives t = 0 + 4 = 4. The result is clamped
                            // to the screen only, not to the region's bottom.
                            if (originMode == 1) {
                                t = intarg[0] - 1 + (scrollTop - 1);
                                logMessage(4, 0, "cursor home <ESC>[" + intarg[0] +  "H: with margin adjusted row = " + t);
                            }

                            cursorY = clamp(t, 0, rows-1);

                            logMessage(4, 0, "cursor home <ESC>[" + intarg[0] +  "H: after (r,c): (" + t + "," + (intarg[1]-1) + ") (r,c): " + cursorY + "," + cursorX);
                            session.setCursor(cursorX, cursorY);
                            session.drawCursor();
                        } else if (v == 'd') {
							logMessage(2, 0, "VPA: <ESC>[" + orDefault(intarg[0],0) +  "d (Vertical Position Absolute)");

                            int t = 0;

                            // An absent parameter makes intarg[0]-1 equal -1; orDefault leaves
                            // nonzero values alone, so clamp raises it to row 0. Parameter 5 gives
                            // row 4.
                            t = orDefault(intarg[0]-1,0);
                            cursorY = clamp(t, 0, rows-1);

							session.setCursor(cursorX, cursorY);
            				session.drawCursor();
                        } else if ( v == 'G') {
                            logMessage(2, 0, "CHA: <ESC>[" + orDefault(intarg[0],0) +  "G (Cursor Horizontal Absolute)");

							// CHA and HPA below share the same column arithmetic: 1-based
							// parameter, clamped to 0..columns-1.
							cursorX = clamp(orDefault(intarg[0]-1,0), 0, columns-1);
							session.setCursor(cursorX, cursorY);
							session.drawCursor();
                        } else if (v == '`') { //HPA
                            logMessage(2, 0, "HPA: <ESC>[" + orDefault(intarg[0],0) +  "` (Horizontal Position Absolute)");

                            cursorX = clamp(orDefault(intarg[0]-1,0), 0, columns-1);
                            session.setCursor(cursorX, cursorY);
                            session.drawCursor();
                        } else if (v == 'X') {
                            logMessage(2, 0, "ECH: <ESC>[" + orDefault(intarg[0],1) +  "X (Erase Character)");
                            // ECH erases count cells from the cursor on its row, cut off at the
                            // line end: with cursorX 78, count 5 and 80 columns, count becomes 2.
                            // The cursor does not move.
                            int count = orDefault(intarg[0],1);
                            if(count + cursorX > columns){
                                count=(columns)-cursorX;
                            }
                            session.clearArea(cursorX, cursorY, cursorX+count, cursorY);
                        } else if (v == 'E') {
                            logMessage(0, 1, "Unsupported CNL <ESC>[" + orDefault(intarg[0],1) +  "E"); //moves cursor down the indicated # of lines to column 1.
                        } else if (v == 'F') {
                            logMessage(0, 1, "Unsupported CPL <ESC>[" + orDefault(intarg[0],1) +  "F"); //moves cursor up the indicated # of lines to column 1.
                        } else if (v == 'K') { //' 'EL' Erase Line
                            logMessage(2, 0, "ED: <ESC>[" + orDefault(intarg[0],0) +  "K (Erase in Line)");
                            // EL: 0 clears from the cursor to the line end, 1 from the line start
                            // through the cursor column (hence cursorX + 1), and 2 the whole line.
                            // Other values do nothing.
                            switch(orDefault(intarg[0],0)) {
                                case 0:
                                    session.clearArea(cursorX,cursorY, columns, cursorY);
                                    break;
                                case 1:
                                    session.clearArea(0, cursorY, cursorX + 1, cursorY);
                                    break;
                                case 2:
                                    session.clearArea(0, cursorY, columns, cursorY);
                                    break;
                            }
                        } else if (v == 'J') { //ED: Erase in Display
                            logMessage(2,0, "ED: <ESC>[" + orDefault(intarg[0],0) +  "J (Erase in Display)");
                            // ED: 0 clears from the cursor to the screen's end, 1 from the
                            // screen's start through the cursor, and 2 the whole screen. Row
                            // bounds use the session's row count, and the cursor stays where it
                            // is.
                            switch(orDefault(intarg[0],0)) {
                                case 0:
                                    // Erase the current line after the cursors column inclusive.
                                    session.clearArea(cursorX,cursorY, columns, cursorY);
                                    // Erase lines after the cursors line till the end.
                                    session.clearArea(0, cursorY + 1, columns, session.getRowCount() - 1);
                                    break;
                                case 1:
                                    session.clearArea(0, 0, columns, cursorY - 1);
                                    // Erase the current line till the cursor inclusive.
                                    session.clearArea(0, cursorY, cursorX + 1, cursorY);
                                    break;
                                case 2:
                                    session.clearArea(0, 0 , columns, session.getRowCount() - 1);
                                    break;
                            }
                        } else if ( (v == 'A')) {
                            logMessage(2, 0, "CUU cursor up <ESC>[" + orDefault(intarg[0],1) +  "A");
                            // CUU and CUD go through setCursor, which keeps the cursor inside the
                            // scroll region when it starts inside it; CUF and CUB below only clamp
                            // to the line.
                            moveCursorUp(orDefault(intarg[0],1));
                            logMessage(2, 0, "CUD cursor up <ESC>[" + orDefault(intarg[0],1) +  "A  after (c,r): " + cursorX + "," + cursorY);
                        } else if ( (v == 'B')) {
                            logMessage(2, 0, "CUD cursor down <ESC>[" + orDefault(intarg[0],1) +  "B");
                            moveCursorDown(orDefault(intarg[0],1));
                            logMessage(2, 0, "CUD cursor down <ESC>[" + orDefault(intarg[0],1) +  "B  after (c,r): " + cursorX + "," + cursorY);
                        } else if ( (v == 'C')) {
                            logMessage(2, 0, "CUF cursor right <ESC>[" + orDefault(intarg[0],1) +  "C");
                            session.drawCursor();

                            // CUF stops at the last column. "ESC[100C" from column 5 ends at
                            // column 79 on an 80-column screen.
                            cursorX += orDefault(intarg[0],1);
                            if (cursorX >= tabLimit) {
                                cursorX = tabLimit-1;
                            }

                            logMessage(4, 0, "CUF cursor right <ESC>[" + orDefault(intarg[0],1) +  "C after (c,r): " + cursorX + "," + cursorY);

                            session.setCursor(cursorX, cursorY);
                            session.drawCursor();
                        } else if ( (v == 'D')) {
                            logMessage(2, 0, "CUF cursor left <ESC>[" + orDefault(intarg[0],1) +  "D");
                            session.drawCursor();

                            cursorX -= orDefault(intarg[0],1);
                            if (cursorX < 0) {
                                cursorX = 0;
                            }
                            logMessage(4, 0, "CUF cursor left <ESC>[" + orDefault(intarg[0],1) +  "D after (c,r): " + cursorX + "," + cursorY);

                            session.setCursor(cursorX, cursorY);
                            session.drawCursor();
                        } else if (v == 'l') {
                            // Mode 20 is recognised only for logging; neither 'l' nor 'h' changes
                            // any state for non-private modes.
                            if(orDefault(intarg[0],0) == 20) {
                                logMessage(2, 0, "LNM: <ESC>[" + orDefault(intarg[0],0) +  "l (Line Feed/New Line Mode)");
                            } else {
                                logMessage(0, 1, "Unsupported <ESC>[" + orDefault(intarg[0],0) +  new Character((char)v));
                            }
                        } else if (v == 'h') {
                            // ignored
                        }  else if (v == 'S') { //SU (Scroll whole page up by n lines.)
                            logMessage(0, 0, "SU <ESC>[" + orDefault(intarg[0],1) +  "S (Scroll whole page up by n lines)");
                            logMessage(4, 0, "SU <ESC>[" + orDefault(intarg[0],1) +  "S " + scrollTop + " " + scrollBottom + " (c,r) = (" + cursorX + "," + cursorY + ")");
                            // SU scrolls the region up by n lines (negative count), and SD below
                            // scrolls it down (positive count), anchored at the region's bottom
                            // and top rows. The cursor is not moved.
                            session.scrollArea(scrollTop-1, scrollBottom-1, scrollBottom-1, -orDefault(intarg[0],1));
                        } else if (v == 'T') { //SD (Scroll whole page down by n lines.)
                            logMessage(0, 0, "SD <ESC>[" + orDefault(intarg[0],1) +  "T (Scroll whole page down by n lines)");
                            logMessage(4, 0, "SD <ESC>[" + orDefault(intarg[0],1) +  "T " + scrollTop + " " + scrollBottom + " (c,r) = (" + cursorX + "," + cursorY + ")");
                            session.drawCursor();

                            session.scrollArea(scrollTop-1, scrollBottom-1, scrollTop-1, orDefault(intarg[0],1));
                        } else if (v == 'L') { //IL
                                    logMessage(2, 0, "IL <ESC>[" + orDefault(intarg[0],1) +  "L (Insert P s lines)");
                                    logMessage(4, 0, "IL <ESC>[" + orDefault(intarg[0],1) +  "L " + scrollTop + " " + scrollBottom + " before (c,r) = (" + cursorX + "," + cursorY + ")");

                                    session.drawCursor();
                                    // IL: on or above the region's top row the whole region shifts
                                    // down from its top; inside the region, lines shift from the
                                    // cursor row down to the region's bottom. A cursor below the
                                    // region inserts nothing.
                                    if (cursorY <= scrollTop - 1) {
                                        session.scrollArea(scrollTop - 1, scrollBottom - 1, cursorY, orDefault(intarg[0],1));
                                    } else if (cursorY <= scrollBottom - 1) {
                                        session.scrollArea(cursorY, scrollBottom - 1, cursorY, orDefault(intarg[0],1));
                                    }
                                    logMessage(4, 0, "IL <ESC>[" + orDefault(intarg[0],1) +  "L after (c,r) = (" + cursorX + "," + cursorY + ")");

                                    session.drawCursor();

                        } else if (v == 'M') { //DL: delete lines
							// DL repeats a single-line delete count times on the cursor row within
							// the region, so "ESC[3M" makes three session calls.
							int count=orDefault(intarg[0],1);

							for(int k=0; k<count;k++){
        						session.deleteLine(scrollTop-1, scrollBottom-1, cursorY);
                            }

							logMessage(4, 0, "DL <ESC>[" + orDefault(intarg[0],1) +  "M after (c,r) = (" + cursorX + "," + cursorY + ")");

            				session.drawCursor();

                        } else if (v == 'P') { //DCH: Delete Character
                            logMessage(0, 0, "DCH: <ESC>[" + orDefault(intarg[0],1) +  "P (Delete Character)");
							// DCH likewise makes one session deleteChar call per character at the
							// cursor position.
							int count=orDefault(intarg[0],1);
							for(int k=0; k<count;k++){
        						session.deleteChar(cursorX, cursorY);
                            }
                        } else if (v == 'c') { //Primary Device Attributes.

                            // Primary device attributes are answered with this fixed 7-byte reply
                            // on the session's output stream. A write or flush failure is printed
                            // and parsing continues.
                            byte[] response = new byte[7];
                            response[0] = 0x1b; response[1] = 0x5b; response[2] = 0x3f; response[3] = 0x31; response[4] = 0x3b; response[5] = 0x30; response[6] = 0x63;

                            try {

                                session.getOutputStream().write(response, 0, 7);
                                session.getOutputStream().flush();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (v == '?') { // DEC private modes
                            // DEC private modes have their own parameter loop. pending works as a
                            // loop flag: digits and ';' keep it nonzero and any final byte sets it
                            // to 0. Slots up to paramIndex are applied in order, so "ESC[?6;7h"
                            // turns on origin mode and then auto wrap.
                            int pending = 4;
                            int paramIndex = 0;

                            intarg[0] = 0;
                            while(pending != 0){
                                v = readByte();
                                switch(v){
                                    case '0': case '1': case '2': case '3': case '4':
                                    case '5': case '6': case '7': case '8': case '9':
                                        // Same decimal accumulation as the CSI parser, with the
                                        // same cap on the last of the 10 slots.
                                        intarg[paramIndex] = (intarg[paramIndex] * 10) + (v & 0xf);
                                        pending = 4;
                                        break;
                                    case ';':
                                        if(paramIndex < intarg.length - 1) {
                                            paramIndex++;
                                        }
                                        intarg[paramIndex] = 0;
                                        pending = 4;
                                        break;
                                    case 's': // Save DEC Private Mode Values
                                        logMessage(0, 1, "Unsupported <ESC>[?" + intarg[0] +  new Character((char)v) + " (Save DEC Private Mode Values)");
                                        pending = 0;
                                        break;
                                    case 'h': // DEC private mode set

                                        for(int t = 0; t <= paramIndex; t++) {
                                            switch (intarg[t]) {

                                                case 1: //DECCKM
                                                    logMessage(2, 0, "DECSET: <ESC>[?1h (DEC Mode set)");
                                                    // The key arrays belong to this instance and the
                                                    // getters return them without copying. This switch
                                                    // therefore changes what every caller holding the
                                                    // array sends for the cursor keys.
                                                    keyUp[1] = 'O';keyDown[1] = 'O';keyRight[1] = 'O';keyLeft[1] = 'O';
                                                    break;
                                                case 2:
                                                    logMessage(0, 1, "6 Unsupported <ESC>[?" + intarg[0] +  new Character((char)v));
                                                    break;
                                                // The 132-column switch clears the screen at the old
                                                // width, rebuilds the tab stops for the new width
                                                // while keeping existing ones, resets the region to
                                                // the full screen, homes the cursor and asks the
                                                // session to resize. The row count is not changed.
                                                case 3: //DECCOLM "132 columns"
                                                    logMessage(2, 0, "DECCOLM: 32 columns <ESC>[?3r");
                                                    session.clearArea(0,0,columns, rows-1);
                                                    columns = 132;
                                                    tabLimit = columns;
                                                    resizeTabStops();
                                                    scrollTop = 1;
                                                    scrollBottom = rows;
                                                    cursorY=0;
                                                    cursorX=0;
                                                    session.resize(columns, rows);

                                                    break;
                                                case 6: //DECOM Origin Mode
                                                    logMessage(2, 0, "DECOM <ESC>[?6" + new Character((char)v) + " (origin mode)");
                                                    // Read by CUP/HVP and DECSTBM, which then count rows
                                                    // from the region's top.
                                                    originMode=1;//parameter is set: The home (upper left) cursor position is relative to the set scrolling region.
                                                    break;
                                                case 7: //DECAWM (Auto wrap)
                                                    logMessage(2, 0, "DECAWM <ESC>[?7" + new Character((char)v) + " (auto wrap mode)");
                                                    // Read by the printing path when a character arrives
                                                    // at the right edge: wrap to the next line when
                                                    // true, overwrite the last column when false.
                                                    autoWrapMode = true;
                                                    break;
                                                case 9:
                                                case 1000:
                                                case 1001:
                                                case 1002:
                                                case 1003:
                                                    logMessage(0, 1, "8 Unsupported <ESC>[?" + intarg[0] +  new Character((char)v));
                                                    break;
                                                case 25: //DECTCEM
                                                    logMessage(2, 0, "<ESC>[?" + intarg[0] +  new Character((char)v) + "Cursor on");
                                                    // Mode 25 toggles cursor visibility through the
                                                    // session; reset ('l') hides it again.
                                                    session.setCursorVisible(true);
                                                    break;
                                                default:
                                                    logMessage(0, 1, "9 Unsupported <ESC>[?" + intarg[0] +  new Character((char)v));
                                                    break;
                                            }
                                        }
                                        pending = 0;
                                        break;
                                    case 'l': // DEC private mode reset

                                        for(int t = 0; t <= paramIndex; t++) {
                                            switch (intarg[t]) {

                                                case 1:
                                                    logMessage(2, 0, "DECRST: <ESC>[?1l (DEC Mode reset)");
                                                    // Puts index 1 of the four cursor-key arrays back to
                                                    // '[', undoing the 'O' written by the set branch.
                                                    keyUp[1] = '['; keyDown[1] = '['; keyRight[1] = '['; keyLeft[1] = '['; // Reset cursor keys to 'normal'.
                                                    break;
                                                case 2:
                                                    logMessage(0, 1, "10 Unsupported <ESC>[?" + intarg[0] +  new Character((char)v));
                                                    break;
                                                case 3: //DECCOLM "80 columns"
                                                    logMessage(2, 0, "DECCOLM: 80 columns <ESC>[?3r");
                                                    session.clearArea(0,0,columns, rows-1);
                                                    columns = 80;
                                                    tabLimit = columns;
                                                    resizeTabStops();
                                                    scrollTop = 1;
                                                    scrollBottom = rows;
                                                    cursorY=0;
                                                    cursorX=0;
                                                    session.resize(columns, rows);
                                                    break;
                                                case 6:
                                                    logMessage(2, 0, "DECOM <ESC>[?6" + new Character((char)v) + " (origin mode)");
                                                    originMode = 0; //parameter is reset: The home (upper left) cursor position is upper left on the screen.
                                                    break;
                                                case 7:
                                                    logMessage(2, 0, "DECAWM <ESC>[?7" + new Character((char)v) + " (auto wrap mode)");
                                                    autoWrapMode = false;
                                                    break;
                                                case 9:
                                                case 1000:
                                                case 1001:
                                                case 1002:
                                                case 1003:
                                                    logMessage(0, 1, "12 Unsupported <ESC>[?" + intarg[0] +  new Character((char)v));
                                                    break;
                                                case 25: //DECTCEM
                                                    logMessage(2, 0, "<ESC>[?" + intarg[0] +  new Character((char)v) + "Cursor off");
                                                    session.setCursorVisible(false);
                                                    break;
                                                default:
                                                    logMessage(0, 1, "13 Unsupported <ESC>[?" + intarg[0] +  new Character((char)v));
                                                    break;
                                            }
                                        }

                                        pending = 0;
                                        break;
                                    case 'r':
                                        // Final 'r' is handled like reset for modes 3, 6 and 7;
                                        // modes 4, 5 and 12 are accepted silently and the rest are
                                        // logged.
                                        for(int t = 0; t <= paramIndex; t++) {
                                            switch (intarg[t]) {
                                                case 3: //DECCOLM "80 columns"
                                                    logMessage(2, 0, "DECCOLM: 80 columns <ESC>[?3r");
                                                    session.clearArea(0,0,columns, rows-1);
                                                    columns = 80;
                                                    tabLimit = columns;
                                                    resizeTabStops();
                                                    scrollTop = 1;
                                                    scrollBottom = rows;
                                                    cursorY=0;
                                                    cursorX=0;
                                                    session.resize(columns, rows);
                                                    break;
                                                case 4:
                                                case 5:
                                                case 12:
                                                    break;
                                                case 6:
                                                    logMessage(2, 0, "DECOM <ESC>[?6" + new Character((char)v) + " (origin mode)");
                                                    originMode = 0; //parameter is reset: The home (upper left) cursor position is upper left on the screen.
                                                    break;
                                                case 7:
                                                    logMessage(2, 0, "DECAWM <ESC>[?7" + new Character((char)v) + " (auto wrap mode)");
                                                    autoWrapMode = false;
                                                    break;
                                                case 9:
                                                case 1000:
                                                case 1001:
                                                case 1002:
                                                case 1003:
                                                    logMessage(0, 1, "2 Unsupported <ESC>[?" + intarg[0] +  new Character((char)v));
                                                    break;
                                                default:
                                                    logMessage(0, 1, "3 Unsupported <ESC>[?" + intarg[0] +  new Character((char)v));
                                                    break;
                                            }
                                        }
                                        pending = 0;
                                        break;
                                    case 'i':
                                        // Print-control requests are only logged; nothing is
                                        // printed or redirected.
                                        switch(intarg[0]){
                                            case 1:
                                                logMessage(1, 0, "CSI ? 1 i : Print line containing cursor");
                                                break;
                                            case 4:
                                                logMessage(1, 0, "CSI ? 4 i : Start passthrough printing");
                                                break;
                                            case 5:
                                                logMessage(1, 0, "CSI ? 5 i : Stop passthrough printing");
                                                break;
                                            default:
                                                logMessage(0, 0, "4 Unsupported <ESC>[?" + intarg[0] +  new Character((char)v));
                                                break;
                                        }
                                        pending = 0;
                                        break;
                                    case 'n':
                                        switch(intarg[0]){
                                            case 15:
                                                break;
                                            default:
                                                logMessage(0, 1, "5 Unsupported <ESC>[?" + intarg[0] +  new Character((char)v));
                                                break;
                                        }
                                        pending = 0;
                                        break;
                                    // An unknown final byte ends the private sequence and is
                                    // consumed.
                                    default:
                                        logMessage(0, 1, "14 Unsupported <ESC>[?" +  new Character((char)v));
                                        pending = 0;
                                        break;
                                }
                            }
                        } else {
                            logMessage(0, 1, "Unsupported <ESC>[" +  new Character((char)v) + " [" + Integer.toHexString(v&0xff) + "] " + intarg[0] + ", " + intarg[1] + ", " + intarg[2] + ",intargi=" + intargi );
                        }
                    }
                } else { //ordinary
                    // Bytes other than ESC: C0 controls are handled here, and everything else is
                    // drawn as text at the cursor.
                    if(v == 0x07) { // BEL
                        //0x07: Terminal bell
                        session.beep();
                    } else if (v == 0x09) { // TAB
                        horizontalTab();
                    } else if(v == 0x0e) { //SO
                        logMessage(4, 0, "SO - 0x0e");
						// SO and SI switch printing between G1 and G0 without changing the
						// designators themselves.
						glCharset=1;
                    } else if(v == 0x0f) { //SI
                        logMessage(4, 0, "SI - 0x0f");
						glCharset=0;
                    } else if(v == 0x0d) {
                        carriageReturn();
                    } else if(v == 0x08) {
                        backspace();
                    } else if(v == 0x0a) {
                        logMessage(4, 0, "linefeed [0x0a]");
                        logMessage(4, 0, "linefeed [0x0a] before (c,r) = (" + cursorX + "," + cursorY + ")");
                        lineFeed();
                        logMessage(4, 0, "linefeed [0x0a] after (c,r) = (" + cursorX + "," + cursorY + ")");
                    } else {
                        // Right-edge handling runs before the next character rather than after the
                        // previous one. Example with 80 columns, region bottom 24, cursor at (80,
                        // 23) and auto wrap on: the cursor moves to (0, 24), which reaches the
                        // bottom, so it returns to row 23 and the region scrolls up one line. With
                        // auto wrap off, cursorX drops to 79 and the new character overwrites the
                        // last column.
                        if(cursorX >= tabLimit) {
                            if(autoWrapMode) {
                                logMessage(2, 0, "hit boundary wrapping " + new Character((char)v) + "[" + Integer.toHexString(v&0xff) + "]");
						    	cursorX=0;
						    	cursorY++;
                                if(cursorY >= scrollBottom) {
                                    logMessage(2, 0, "boundary check scroll");
                                    session.drawCursor();

                                    cursorY--;
                                    session.scrollArea(scrollTop-1, scrollBottom-1, cursorY, -1);
                                    session.setCursor(cursorX, cursorY);

                                    session.drawCursor();
                                }
                            } else {
								cursorX--;
                            }
                        }
                        session.drawCursor();
                        // A byte with the high bit set is negative as a Java byte. It and the next
                        // byte are decoded together as one EUC-JP character and drawn two columns
                        // wide. Decoding problems surface as exceptions, which end processInput
                        // through the outer catch.
                        if((v&0x80) != 0) {
                            byte[] kanji = new byte[2];
                            kanji[0] = v;
                            int w = 2;
                            kanji[1] = readByte();
                            session.drawString(new String(kanji, 0, 2, "EUC-JP"), attributes, cursorX, cursorY);
                            cursorX += w;
                        } else {
                            // The mask passed to drawBytes depends only on the designator of the
                            // current GL set: 'A' and '0' each have their own value, and every
                            // other designator uses 0.
                            int mask = 0;
                            switch(charsetDesignators[glCharset]) {
                                case 'A': mask = 0xdb00; break;
                                case '0': mask = 0x2000; break;
                                default:
                            }
                            // The byte is pushed back so that readPrintableBytes starts its batch
                            // with it.
                            unreadByte(v);

                            int bufIndex = -1;

                            // At most the remaining cells of the line are requested, so a batch
                            // never runs past the edge: with cursorX 75 on 80 columns, up to 5
                            // bytes. The n bytes drawn are the ones ending at bufferPos in the
                            // base buffer.
                            bufIndex = readPrintableBytes(columns - cursorX);

                            int n = 0;
                            // When no bytes qualify as printable, one byte is read and drawn
                            // alone, which guarantees progress through the stream.
                            if(bufIndex != 0) {
                                n = bufIndex;
                            session.drawBytes(buffer, attributes, mask, bufferPos - n, n, cursorX, cursorY);
                            } else {
                                n = 1;
                                byte[] bytes = new byte[n];
                                bytes[0] = readByte();
                                session.drawBytes(bytes, attributes, mask, 0, n, cursorX, cursorY);
                            }
                            // cursorX may reach columns here; the edge check above handles that
                            // before the next character is drawn.
                            cursorX += n;
                        }
                        session.setCursor(cursorX, cursorY);
                        session.drawCursor();
                    }
                }
			}
        }
		catch(Exception e){System.out.println(e);}
    }

    /**
     * At column 0 the cursor moves to the last column of the row above; the scroll region is not
     * consulted.
     */
    private void backspace() {
        logMessage(4, 0, "backspace [0x08]");
        session.drawCursor();
        cursorX--;
        if(cursorX < 0) {
            cursorY--;
            cursorX = columns - 1;
        }
        session.setCursor(cursorX, cursorY);
        session.drawCursor();
    }

    private void carriageReturn() {
        logMessage(4, 0, "cr [0x0d]");
        session.drawCursor();
        cursorX = 0;
        session.setCursor(cursorX, cursorY);
        session.drawCursor();
    }

    /**
     * When the next row would reach or pass the region's bottom, the region scrolls instead of the
     * cursor moving. scrollCount measures how far past the region's last row the cursor already
     * is. With bottom 24 and cursorY 23, scrollCount is 0, the region scrolls up one line and the
     * cursor stays on row 23.
     */
    private void lineFeed() {
        session.drawCursor();
        if(cursorY + 1 >= scrollBottom) {
            int scrollCount = cursorY + 1 - scrollBottom;

            logMessage(2, 0, "linefeed [0x0a] scroll");
            logMessage(2, 0, "region_y1 = " + scrollTop + " region_y2 = " + scrollBottom);
            // Scroll the screen from scrollTop to scrollBottom.
            session.scrollArea(scrollTop - 1, scrollBottom - 1, cursorY, -(scrollCount + 1));
            // When the cursor was below the region's last row, the scroll above covered
            // scrollCount + 1 lines and the cursor then moves up one row.
            if(scrollCount > 0) {
                logMessage(2, 0, "extra scroll scrollCount = " + scrollCount);
                cursorY--;
                session.setCursor(cursorX, cursorY);
            }
        } else if(cursorY < scrollBottom - 1) {
            cursorY++;
            session.setCursor(cursorX, cursorY);
        }
        session.drawCursor();
    }

    private void horizontalTab() {
        logMessage(4, 0, "tab [0x09]");
        session.drawCursor();
        // Always advances at least one column, then stops at the next set stop or at the last
        // column. From column 3 with default stops the cursor reaches 8; from column 78 on 80
        // columns it reaches 79, since the loop stops at columns - 1.
        int col = cursorX;
        do {
            col++;
        } while(col < columns - 1 && tabStops[col] == 0);
        // Catches a start past the edge: from cursorX 80 the loop exits at 81, which becomes 79.
        if(col > columns - 1)
            col = columns - 1;
        cursorX = col;
        session.setCursor(cursorX, cursorY);
        session.drawCursor();
    }

    /**
     * Mirror image of horizontalTab: moves left at least one column to the previous stop, or to
     * column 0. From column 10 with default stops it lands on 8; from column 0 the loop yields -1,
     * which is raised to 0.
     */
    private void backTab() {
        int col = cursorX;
        do {
            col--;
        } while(col > 0 && tabStops[col] == 0);
        if(col < 0)
            col = 0;
        System.out.println("tab at " + col);
        cursorX = col;
        session.setCursor(cursorX, cursorY);
        session.drawCursor();
    }

    // Referred to as CUD in VT100.
    private void moveCursorDown(int n) {
        // The step count is applied first, and setCursor then clamps the result to the region and
        // the screen.
        setCursor(cursorX, cursorY + n, 1);
    }

    // Referred to as CUU in VT100.
    private void moveCursorUp(int n) {
        setCursor(cursorX, cursorY - n, 1);
    }
    /**
     * Clamps the target column to the screen. The target row is held at a region edge only when
     * the cursor currently lies on that side of the edge, so a cursor inside the region stays
     * inside while one outside it can still move freely. Example with region 5..20: from row 10,
     * "ESC[20A" gives -10, which is raised to the top row 4. From row 2, above the region, moving
     * up one gives row 1.
     */
    private void setCursor(int x, int y, int arg) {
        session.drawCursor();

        // Copy x, y into nx, ny so they can be modifed without changing them.
        int cy = cursorY;
        int nx = x;
        int ny = y;
        if(nx < 0)
            nx = 0;
        if(nx >= columns)
            nx = columns - 1;
        // Uses the current row cy rather than the target to decide whether a region edge applies.
        if(cy >= scrollTop - 1 && ny < scrollTop - 1)
            ny = scrollTop - 1;
        if(cy <= scrollBottom - 1 && ny > scrollBottom - 1)
            ny = scrollBottom - 1;
        if(ny < 0)
            ny = 0;
        if(ny >= rows)
            ny = rows - 1;
        cursorX = nx;
        cursorY = ny;
        session.setCursor(cursorX, cursorY);

        session.drawCursor();
    }
    /**
     * CSI parameters use 0 for "absent", so an explicit 0 and a missing field both get the
     * default: orDefault(0, 1) is 1 and orDefault(7, 1) is 7.
     */
    private static int orDefault(int n, int f) {
        return n == 0 ? f : n;
    }

    /**
     * The lower bound is checked first: clamp(-1, 0, 79) is 0 and clamp(85, 0, 79) is 79.
     */
    private static int clamp(int v, int lo, int hi) {
        return v < lo ? lo : (v > hi ? hi : v);
    }

    /**
     * Keeps existing stops up to the smaller of the old and new widths and adds default stops
     * every 8 columns beyond that. Going from 80 to 132 keeps columns 0–79 and adds stops at 80,
     * 88, … 128; going back to 80 simply truncates.
     */
    private void resizeTabStops() {
        byte[] stops = new byte[columns];
        int keep = Math.min(tabStops.length, columns);
        System.arraycopy(tabStops, 0, stops, 0, keep);
        for(int i = keep; i < columns; i++) {
            if(i % 8 == 0)
                stops[i] = 1;
        }
        tabStops = stops;
    }

    private void logMessage(int logLevel, int stream, String message) {

        // Only levels of 0 or below are printed, so the many level 2 and 4 calls in processInput
        // produce no output, although their message strings are still built.
        if (logLevel <= 0) {
            String className = this.getClass().getName();
            String prefix = className.substring(className.lastIndexOf('.') + 1);

            // Stream 1 goes to standard error and any other value to standard output, each line
            // prefixed with the simple class name, as in "-Vt320Emulator: ".
            if(stream == 1) {
                System.err.print("-" + prefix + ": ");
                System.err.println(message);
            } else {
                System.out.print("-" + prefix + ": ");
                System.out.println(message);
            }
        }
    }

    // Getters for the keycode sequences emitted by the keys.
    @Override
    public final byte[] getCarriageReturn() { return carriageReturn;}

    @Override
    public final byte[] getKeyUp() { return keyUp;}
    @Override
    public final byte[] getKeyDown() { return keyDown;}
    @Override
    public final byte[] getKeyRight() { return keyRight;}
    @Override
    public final byte[] getKeyLeft() { return keyLeft;}

    @Override
    public final byte[] getKeySeqF1() { return keySeqF1Copy;}
    @Override
    public final byte[] getKeySeqF2() { return keySeqF2Copy;}
    @Override
    public final byte[] getKeySeqF3() { return keySeqF3Copy;}
    @Override
    public final byte[] getKeySeqF4() { return keySeqF4Copy;}

    @Override
    public final byte[] getKeySeqF5() { return keySeqF5;}
    @Override
    public final byte[] getKeySeqF6() { return keySeqF6;}
    @Override
    public final byte[] getKeySeqF7() { return keySeqF7;}
    @Override
    public final byte[] getKeySeqF8() { return keySeqF8;}
    @Override
    public final byte[] getKeySeqF9() { return keySeqF9;}
    @Override
    public final byte[] getKeySeqF10() { return keySeqF10;}
    @Override
    public final byte[] getKeySeqF11() { return keySeqF11;}
    @Override
    public final byte[] getKeySeqF12() { return keySeqF12;}

    @Override
    public final byte[] getKeyBackspace() { return keyBackspace;}

    @Override
    public final void softReset() {
        // Performs the same steps as reset: size, full-screen region and default tab stops are
        // restored, while cursor, attributes and character sets keep their values.
        reset();
    }
}
