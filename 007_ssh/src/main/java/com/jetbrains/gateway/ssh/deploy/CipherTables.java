package com.jetbrains.gateway.ssh.deploy;

import java.util.concurrent.ConcurrentHashMap;

// Holds the constructor, the state fields, and the methods that link, register and process
// cipher steps. It uses these members declared elsewhere in the class:
//   private void populate()
//   private void initTables()
//   private void clearState()
//   private void populateStrings()
public class CipherTables implements CipherStep {
    private static boolean enabled = false;
    /**
     * Created when the class loads, so the constructor, populate() and DeployKeyTable.refresh all
     * run then.
     */
    private static CipherTables INSTANCE = new CipherTables();
    private ConcurrentHashMap mappings= new ConcurrentHashMap();
    private CipherStep next;
    private int[] table;
    private long position;

    public CipherTables() {
        // Runs before table is assigned, so populate() sees table as null.
        populate();
        table = new int[64];
        table[0] = -23;
        table[1] = -54;
        table[2] = -20;
        table[3] = -4;
        table[4] = -40;
        table[5] = -9;
        table[6] = -23;
        table[7] = 4;
        table[8] = -11;
        table[9] = -30;
        table[10] = -27;
        table[11] = -46;
        table[12] = -28;
        table[13] = -37;
        table[14] = 9;
        table[15] = -34;
        table[16] = -40;
        table[17] = -17;
        table[18] = -2;
        table[19] = 11;
        table[20] = 2;
        table[21] = -14;
        table[22] = 20;
        table[23] = 23;
        table[24] = -36;
        table[25] = -5;
        table[26] = -20;
        table[27] = -32;
        table[28] = -30;
        table[29] = 23;
        table[30] = 5;
        table[31] = -7;
        table[32] = -13;
        table[33] = -14;
        table[34] = 17;
        table[35] = 14;
        table[36] = -16;
        table[37] = 27;
        table[38] = 7;
        table[39] = 30;
        table[40] = 28;
        table[41] = -1;
        table[42] = 1;
        table[43] = -10;
        table[44] = 40;
        table[45] = 13;
        table[46] = 20;
        table[47] = 14;
        table[48] = -15;
        table[49] = 34;
        table[50] = 37;
        table[51] = -10;
        table[52] = 16;
        table[53] = 10;
        table[54] = -8;
        table[55] = 54;
        table[56] = 40;
        table[57] = 46;
        table[58] = 30;
        table[59] = 32;
        table[60] = 36;
        table[61] = 10;
        table[62] = 8;
        table[63] = 15;
        // Called only after all 64 entries are set, so refresh sees the full table.
        DeployKeyTable.refresh(this);
    }

    static void setEnabled(boolean enabled) {
        CipherTables.enabled = enabled;
    }

    static CipherStep link(CipherStep step1, CipherStep step2) {
        return INSTANCE.register(step1, step2);
    }

    private CipherStep register(CipherStep current, CipherStep previous) {
        // ConcurrentHashMap rejects null keys and values, so a null current or previous throws
        // NullPointerException.
        CipherStep target = (CipherStep)this.mappings.get(current);
        // With no entry for current, this instance is returned.
        if(target == null) {
            target = this;
        }
        this.mappings.put(previous, current);
        return target;
    }

    void activate() {
        initTables();
        DeployKeyTable.isNotGreater(this);
    }

    void reset() {
        clearState();
        populateStrings();
    }

    @Override
    public void append(CipherStep step2) {
        // Ignoring self keeps this instance out of its own chain; other steps go to the tail
        // recursively.
        if(this == step2) return;
        if(next == null) {
            next = step2;
        } else {
            next.append(step2);
        }
    }

    @Override
    public long process(long result) {
        long state = result;
        CipherStep tables = DeployKeyTable.getOrCreate(state);
        result = tables.process(result);
        final int[] tablesTable = tables.getTable();
        // Runs after tables.process, so that call used the old contents; the target needs at least
        // 64 slots.
        System.arraycopy(table, 0, tablesTable, 0, 64);
        // next gets the original input, not result, and its return value is dropped.
        if(next != null) next.process(state);
        return result;
    }

    @Override
    public int[] getTable() {
        // Returns the shared static offsets, not this instance's table.
        return DeployKeyTable.offsets;
    }

    @Override
    public boolean precedes(CipherStep step) {
        if(this == step) return true;
        else if(step instanceof CipherTables) {
            final int step1ID = System.identityHashCode(this);
            final int step2ID = System.identityHashCode(step);
            return step1ID - step2ID <= 0;
        }
        // Steps that are not CipherTables are never preceded.
        return false;
    }

    @Override
    public void setPosition(long position) {
        this.position = position;
    }
}
