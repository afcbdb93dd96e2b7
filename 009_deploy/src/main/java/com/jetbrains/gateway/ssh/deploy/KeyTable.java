package com.jetbrains.gateway.ssh.deploy;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Each node keeps its own state and key and forwards every advance() to the rest of its chain.
 */
public class KeyTable implements ChainNode {

	private long state;
	private int[] shifts;
	private long[] masks;
	private long key;

	private ChainNode next;

	static int[] table;
	private static long[] bitMasks;
	private static ArrayList entries;
	private static Vector extras;
	private static Object lock;
	private static int cloneInterval = 128;
	private static int poolSize;
	private static int maxDepth = 17;
	private static int offset = 51;

	static {
		// bitMasks[i] = 1L << i, so bit i of an id is isolated with one mask.
		bitMasks = new long[64];
		long x = 1L;
		for (int i = 0; i < bitMasks.length; i++, x <<= 1) {
			bitMasks[i] = x;
		}
		lock = new Object();
		extras = new Vector();
		entries = new ArrayList();
		populateTables();
		// Entries present now count as pooled; obtain() returns them by index instead of creating
		// new nodes.
		poolSize = entries.size();
		sortPool();
	}

	public static Object getLock() {
		return lock;
	}

	public static ChainNode create(long primary, long secondary, Object owner) {
		DefaultKeyTable.setReady(primary > 0);
		ChainNode node = DefaultKeyTable.combine(wrap(primary), wrap(secondary));
		if (owner != null) {
			extras.add(owner);
		}
		return node;
	}

	static ChainNode obtain(long id) {
		int index = (int) KeyTable.computeBits(id, offset, 63, table, bitMasks);
		if (index < poolSize) {
			return (ChainNode) entries.get(index);
		} else {
			// Nodes keep the array they were built with, so every cloneInterval entries (size 0,
			// 128, 256, ...) later nodes get a fresh copy.
			if(entries.size() % cloneInterval == 0) {
				table = (int[]) table.clone();
			}
			KeyTable node = new KeyTable(id);
			entries.add(node);
			return node;
		}
	}

	private static ChainNode wrap(long value) {
		return new KeyTable(value);
	}

	static void reload(DefaultKeyTable defaults) {
		poolSize = entries.size();
		sortPool();
		defaults.release();
	}


	static void rebuildTable(DefaultKeyTable defaultTable) {
		sortPool();

		int[] shifts = new int[64];
		shifts[0] = -16;
		shifts[1] = -42;
		shifts[2] = -16;
		shifts[3] = -3;
		shifts[4] = -52;
		shifts[5] = -6;
		shifts[6] = 3;
		shifts[7] = -14;
		shifts[8] = -45;
		shifts[9] = -20;
		shifts[10] = -27;
		shifts[11] = 6;
		shifts[12] = -22;
		shifts[13] = -48;
		shifts[14] = -8;
		shifts[15] = -5;
		shifts[16] = 16;
		shifts[17] = -13;
		shifts[18] = 16;
		shifts[19] = -25;
		shifts[20] = 5;
		shifts[21] = 14;
		shifts[22] = 8;
		shifts[23] = -8;
		shifts[24] = -14;
		shifts[25] = -37;
		shifts[26] = -31;
		shifts[27] = -28;
		shifts[28] = -17;
		shifts[29] = 20;
		shifts[30] = 13;
		shifts[31] = 8;
		shifts[32] = -15;
		shifts[33] = -7;
		shifts[34] = 22;
		shifts[35] = -28;
		shifts[36] = -14;
		shifts[37] = 27;
		shifts[38] = 14;
		shifts[39] = -2;
		shifts[40] = 7;
		shifts[41] = 2;
		shifts[42] = -17;
		shifts[43] = 42;
		shifts[44] = 25;
		shifts[45] = 17;
		shifts[46] = -2;
		shifts[47] = 15;
		shifts[48] = 2;
		shifts[49] = -5;
		shifts[50] = 14;
		shifts[51] = -9;
		shifts[52] = -6;
		shifts[53] = 45;
		shifts[54] = 5;
		shifts[55] = 28;
		shifts[56] = 52;
		shifts[57] = 31;
		shifts[58] = 6;
		shifts[59] = 17;
		shifts[60] = 9;
		shifts[61] = 48;
		shifts[62] = 37;
		shifts[63] = 28;

		table = shifts;

		defaultTable.setup();
	}

	private KeyTable(long initial) {
		state = initial;
		shifts = table;
		masks = bitMasks;
	}

	public long advance(long nextValue) {
		// The result is taken from the state before this step's value is mixed in.
		long result = extractRange(8, 55);
		state ^= (nextValue ^ key);
		if (next != null) {
			// Every node in the chain mixes the same value, but only this node's bits are
			// returned.
			next.advance(nextValue);
		}
		return result;
	}

	public void setKey(long key) {
		this.key = key;
	}

	public void link(ChainNode node) {
		// Each node checks itself before recursing, so a node already in the chain is not appended
		// again.
		if (this == node) {
			return;
		}
		if (next == null) {
			next = node;
		} else {
			next.link(node);
		}
	}

	@Override
	public int hashCode() {
		return (int) extractLow(8);
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (other instanceof KeyTable) {
			// When both nodes use the same shifts, equal low 56 bits imply equal low 8 bits, so
			// equal nodes hash alike.
			return extractLow(56) == ((KeyTable) other).extractLow(56);
		}
		return false;
	}

	public boolean precedes(ChainNode node) {
		if (this == node) {
			return true;
		}
		if (node instanceof KeyTable) {
			long v1 = this.extractRange(56, 63);
			long v2 = ((KeyTable) node).extractRange(56, 63);
			// Both values lie in 0..255, so the difference cannot overflow; ties count as
			// preceding, which keeps the merge stable.
			long diff = v1 - v2;
			return diff <= 0;
		}
		return true;
	}


	public int[] getShifts() {
		return shifts;
	}
	private long extractLow(int shift) {
		return extractRange(0, shift - 1);
	}

	private long extractRange(int start, int end) {
		return KeyTable.computeBits(state, start, end, shifts, masks);
	}

	// Moves each set bit of id by its per-bit offset, then keeps only bits lower..upper.
	private static long computeBits(long id, int lower, int upper, int[] offsets, long[] masks) {
		long result = 0;
		for (int i = 0, len = offsets.length; i < len; i++) {
			long bits = id & bitMasks[i];
			int bitOffset = offsets[i];
			if (bits != 0) {
				if (bitOffset > 0) {
					bits >>>= bitOffset;
				} else if (bitOffset < 0) {
					// For a negative offset this is its magnitude, e.g. -16 gives a left shift by
					// 16.
					int cover = (~bitOffset) + 1;
					bits <<= cover;
				}
				result |= bits;
			}
		}

		// Dropping the bits above upper, then shifting down by lower, leaves bit lower at position
		// 0; for 8..55 that is left 8, right 16.
		int highLeft = 64 - 1 - upper;
		if(highLeft > 0) {
			result <<= highLeft;
		}
		int lowLeft = lower + 64 - 1 - upper;
		if(lowLeft > 0) {
			result >>>= lowLeft;
		}

		return result;
	}


	private static void sortPool() {
		ArrayList buf = new ArrayList(entries);
		mergeSort(0, entries.size() - 1, entries, buf, 0);
	}

	private static void mergeSort(int start, int end, ArrayList src, ArrayList dst, int level) {
		if (start < end) {
			int pivot = start + (end - start) / 2;
			level++;
			if(level < maxDepth) {
				mergeSort(start, pivot, src, dst, level);
				mergeSort(pivot + 1, end, src, dst, level);
			}
			merge(start, pivot, end, src, dst);
		}
	}

	private static void merge(int start, int pivot, int end, ArrayList src, ArrayList dst) {
		int l = start;
		int r = pivot + 1;
		int tgt = start;
		for(int i = start; i <= end; i++) {
			dst.set(i, src.get(i));
		}
		while(l <= pivot && r <= end) {
			ChainNode node;
			if (((ChainNode)dst.get(l)).precedes((ChainNode)dst.get(r))) {
				node = (ChainNode)dst.get(l++);
			} else {
				node = (ChainNode)dst.get(r++);
			}
			src.set(tgt++, node);
		}
		// Leftover right-half items are already in their final slots, so only the left tail is
		// copied back.
		while(l <= pivot) {
			src.set(tgt++, dst.get(l++));
		}
	}
}
