package com.jetbrains.gateway.ssh.deploy;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Each entry wraps one 64-bit key and can chain further entries through next, forming a singly
 * linked list.
 */
public class LongKeyStore implements DeployTarget {
    private long key;
    private DeployTarget next;
    private int[] shifts;
    private long mask;
    private long[] masks;

    private static long[] bitMasks = new long[64];
    static int[] offsets;
    private static int rotation = 51;
    private static ArrayList cache;
    private static int cacheSize;
    private static Vector extras = new Vector();
    private static int splitThreshold = 128;
    private static Object lock = new Object();
    private static int maxDepth = 17;

    static {
        // Initialize bitmask array: 1, 2, 4, 8, ..., bitMasks[i] == 1 << i
        long bit = 1;
        for (int i = 0; i < bitMasks.length; i++) {
            bitMasks[i] = bit;
            bit <<= 1;
        }

        // Fill the cache
        cache = new ArrayList<>();
        initTables();
        cacheSize = cache.size();

        // Sort the cache
        sortCache();
    }

    public static Object getLock() {
        return lock;
    }

    public static DeployTarget createNode(long k1, long k2, Object o) {
        boolean isPositive = k1 > 0L;
        // A k1 of zero counts as not positive.
        DeployStringTable.setReady(isPositive);

        DeployTarget a = newNode(k1);
        DeployTarget b = newNode(k2);
        DeployTarget root = DeployStringTable.link(a, b);

        if (o != null) {
            extras.add(o);
        }

        return root;
    }

    static DeployTarget findOrAdd(long key) {
        // Takes bits 51..63 of the key, so the index is in 0..8191.
        long bits = extractBits(key, rotation, 63, offsets, bitMasks);
        int index = (int) bits;
        // cacheSize is the count from the last rebuild, so entries appended since then are never
        // returned by index.
        if (index < cacheSize) {
            // implicit: nothing
        } else {
            // Every 128 entries the shift table is copied, and later entries hold the copy.
            if (cache.size() % splitThreshold == 0) {
                offsets = offsets.clone();
            }

            LongKeyStore entry = new LongKeyStore(key);
            cache.add(entry);
            return entry;
        }
        return (DeployTarget) cache.get(index);
    }

    private static DeployTarget newNode(long key) {
        return new LongKeyStore(key);
    }

    static void rebuildCache(DeployStringTable table) {
        cacheSize = cache.size();
        sortCache();
        table.release();
    }

    static void fillShifts(DeployStringTable table) {
        sortCache();
        offsets = new int[]{-25, -57, -6, -41, -20, -54, -20, -33, 6, -39, -24, -7, -45, -34, -1, 1, -14, -21, 7, -27, -29, -40, -7, -14, 20, 25, 20, -27, -4, 7, 14, -20, 4, -3, 24, -20,
                3, 14, 21, -2, 33, 2, -8, -20, 41, -17, 27, 34, 39, 29, 8, 20, -4, -7, 27, 20, 4, 45, 57, 54, 7, 40,
                17, 20};
        table.activate();
    }

    private LongKeyStore(long key) {
        this.key = key;
        // Offsets must be set by fillShifts first, or bitRange fails on a null table.
        this.shifts = offsets;
        this.masks = bitMasks;
    }

    public long update(long key) {
        // This reads bits 8..55 of the key before it changes.
        long filtered = this.bitRange(8, 55);
        this.key ^= key ^ this.mask;
        if (this.next != null) {
            // Each chained entry gets the same argument and applies its own mask.
            this.next.update(key);
        }
        return filtered;
    }

    public void setMask(long mask) {
        this.mask = mask;
    }

    public void append(DeployTarget other) {
        if (this == other) {
            // implicit: nothing
        } else {
            // Other must not already be further down the chain, or update would recurse without
            // end.
            if (this.next == null) {
                this.next = other;
            } else {
                this.next.append(other);
            }
        }
    }

    @Override
    public int hashCode() {
        // Bits 0..7 lie within the 56 bits equals compares, so equal entries hash alike.
        long prefix = this.prefixBits(8);
        return (int) prefix;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (other instanceof LongKeyStore) {
            long thisPrefix = this.prefixBits(56);
            long otherPrefix = ((LongKeyStore) other).prefixBits(56);
            return thisPrefix == otherPrefix;
        } else {
            return false;
        }
    }

    public boolean lessOrEqual(DeployTarget other) {
        if (this == other) {
            return true;
        } else if (other instanceof LongKeyStore) {
            long thisRange = this.bitRange(56, 63);
            long otherRange = ((LongKeyStore) other).bitRange(56, 63);
            // Both values are in 0..255, so the subtraction cannot overflow.
            return thisRange - otherRange <= 0L;
        } else {
            // A non-LongKeyStore target always counts as less or equal.
            return true;
        }
    }

    public int[] getShifts() {
        return this.shifts;
    }

    private long prefixBits(int endBit) {
        int lastIndex = endBit - 1;
        return this.bitRange(0, lastIndex);
    }

    private long bitRange(int startBit, int endBit) {
        return extractBits(this.key, startBit, endBit, this.shifts, this.masks);
    }

    private static long extractBits(long key, int startBit, int endBit, int[] shifts, long[] masks) {
        long result = 0L;
        int shiftCount = 64;

        for (int i = 0; i < shifts.length; i++) {
            long mask = bitMasks[i];
            long extracted = key & mask;
            int shiftAmount = shifts[i];

            if (extracted != 0L) {
                // A negative shift moves the bit left by its magnitude, and zero leaves it in
                // place.
                if (shiftAmount <= 0) {
                    if (shiftAmount < 0) {
                        int complement = ~shiftAmount;
                        int shiftLeft = complement + 1;
                        extracted <<= shiftLeft;
                    }
                } else {
                    extracted >>>= shiftAmount;
                }
                result |= extracted;
            }
        }

        // This clears everything above endBit; the right shift below drops bits under startBit.
        // With start 8 and end 55, that is left 8, then right 16.
        int leftShiftAmount = shiftCount - 1 - endBit;
        long shifted = result;
        if (leftShiftAmount <= 0) {
            // implicit: no left shift
        } else {
            shifted = result << leftShiftAmount;
        }

        int rightShiftAmount = startBit + shiftCount - 1 - endBit;
        if (rightShiftAmount <= 0) {
            // implicit: no right shift
        } else {
            shifted >>>= rightShiftAmount;
        }

        return shifted;
    }

    private static void sortCache() {
        int size = cache.size() - 1;
        ArrayList copy = new ArrayList(cache);
        sortRange(0, size, cache, copy, 0);
    }

    private static void sortRange(int start, int end, ArrayList list, ArrayList copy, int depth) {
        if (start < end) {
            int mid = start + (end - start) / 2;
            depth++;
            if (depth < maxDepth) {
                sortRange(start, mid, list, copy, depth);
                sortRange(mid + 1, end, list, copy, depth);
            }
            mergeRuns(start, mid, end, list, copy);
        }
    }

    private static void mergeRuns(int start, int mid, int end, ArrayList list, ArrayList copy) {
        int i = start;
        int j = mid + 1;

        for (int k = start; k <= end; k++) {
            copy.set(k, list.get(k));
        }

        while (i <= mid && j <= end) {
            // Ties take the left run, so the merge is stable.
            DeployTarget next = ((DeployTarget) copy.get(i)).lessOrEqual((DeployTarget) copy.get(j))
                    ? (DeployTarget) copy.get(i++)
                    : (DeployTarget) copy.get(j++);
            list.set(start, next);
            start++;
        }

        // Leftovers from the right run are already in place.
        while (i <= mid) {
            list.set(start, copy.get(i));
            start++;
            i++;
        }
    }
}
