/*
 * Adapts JZlib's ZStream to JSch's Compression interface, deflating or inflating through a
 * 4096-byte chunk buffer. init picks the direction (1 deflates, 0 inflates) and must be called
 * first. compress writes its output back over the input array starting at start and returns the
 * end index. uncompress gathers output in a growable array, copies it to start in the caller's
 * array (replacing that array if it is too short), and reports the length through length[0].
 */
package com.jcraft.jsch.jcraft;

import com.jcraft.jzlib.ZStream;

public class Compression implements com.jcraft.jsch.Compression {
	private ZStream stream;
	private byte[] buffer = new byte[4096];
	private byte[] inflated;

	public Compression() {
		stream = new ZStream();
	}

	@Override
	public void init(int type, int level) {
		if (type == 1) {
			// Uses 15 window bits and false for nowrap, so the zlib header is kept.
			stream.deflateInit(level, 15, false);
		} else if (type == 0) {
			stream.inflateInit(15, false);
			inflated = new byte[4096];
		}
	}

	@Override
	public int compress(byte[] data, int start, int end) {
		stream.next_in = data;
		stream.next_in_index = start;
		stream.avail_in = (end - start);
		int i = start;

		do {
			stream.next_out = buffer;
			stream.next_out_index = 0;
			stream.avail_out = buffer.length;
			// Flush mode 1 is zlib's partial flush, so each call emits all pending output; the
			// loop repeats while a chunk comes back completely full.
			int j = stream.deflate(1);
			switch (j) {
			case 0:
				System.arraycopy(buffer, 0, data, i,
						buffer.length - stream.avail_out);
				i += buffer.length - stream.avail_out;
				break;
			default:
				System.err.println("compress: deflate returnd " + j);
			}
		} while (stream.avail_out == 0);

		return i;
	}

	@Override
	public byte[] uncompress(byte[] data, int start,
			int[] length) {
		int i = 0;
		stream.next_in = data;
		stream.next_in_index = start;
		stream.avail_in = length[0];

		while (true) {
			stream.next_out = buffer;
			stream.next_out_index = 0;
			stream.avail_out = buffer.length;
			int j = stream.inflate(1);
			switch (j) {
			// Code -5 is zlib's buffer error, which here means all input has been consumed and
			// inflation is finished.
			case -5:
				// input used up: place the inflated bytes at start in the caller's buffer
				if (i > data.length - start) {
					byte[] arrayOfByte = new byte[i + start];
					System.arraycopy(data, 0, arrayOfByte,
							0, start);
					System.arraycopy(inflated, 0, arrayOfByte, start, i);
					data = arrayOfByte;
				} else {
					System.arraycopy(inflated, 0, data, start,
							i);
				}
				length[0] = i;
				return data;
			case 0:
				// The inflated array grows to exactly the needed size; for example, 4096 bytes
				// held plus 3000 new makes 7096.
				if (inflated.length < i + buffer.length - stream.avail_out) {
					byte[] arrayOfByte = new byte[i + buffer.length
							- stream.avail_out];
					System.arraycopy(inflated, 0, arrayOfByte, 0, i);
					inflated = arrayOfByte;
				}
				System.arraycopy(buffer, 0, inflated, i, buffer.length
						- stream.avail_out);
				i += buffer.length - stream.avail_out;
				length[0] = i;
				continue;
			default:
				// Any other inflate code prints the code and returns null.
				System.err.println("uncompress: inflate returnd " + j);
				return null;
			}
		}
	}
}
