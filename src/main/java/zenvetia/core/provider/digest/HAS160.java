/*
 * Streams input a byte at a time into a 64-byte buffer and compresses each full buffer into the
 * five-word chaining state h. engineDigest appends the 0x80 marker, zero fill up to offset 56 and
 * the 64-bit little-endian bit count. It then reads h out little-endian and resets, so one
 * instance can hash message after message. clone deep-copies the arrays so that a copy continues
 * independently.
 */
package zenvetia.core.provider.digest;

import java.security.MessageDigestSpi;

/**
 * HAS-160 (TTAS.KO-12.0011/R2): 160-bit hash over 512-bit blocks, little-endian words,
 * 4 rounds of 20 steps.
 */
public class HAS160 extends MessageDigestSpi implements Cloneable {

	// message word order of each round (16..19 are the extra words of the round)
	private static final int[][] L = {
		{ 18, 0, 1, 2, 3, 19, 4, 5, 6, 7, 16, 8, 9, 10, 11, 17, 12, 13, 14, 15 },
		{ 18, 3, 6, 9, 12, 19, 15, 2, 5, 8, 16, 11, 14, 1, 4, 17, 7, 10, 13, 0 },
		{ 18, 12, 5, 14, 7, 19, 0, 9, 2, 11, 16, 4, 13, 6, 15, 17, 8, 1, 10, 3 },
		{ 18, 7, 2, 13, 8, 19, 3, 14, 9, 4, 16, 15, 10, 5, 0, 17, 11, 6, 1, 12 }
	};
	// the four words XORed into each extra word X16..X19, per round
	private static final int[][][] EXTRA = {
		{ { 0, 1, 2, 3 }, { 4, 5, 6, 7 }, { 8, 9, 10, 11 }, { 12, 13, 14, 15 } },
		{ { 3, 6, 9, 12 }, { 15, 2, 5, 8 }, { 11, 14, 1, 4 }, { 7, 10, 13, 0 } },
		{ { 12, 5, 14, 7 }, { 0, 9, 2, 11 }, { 4, 13, 6, 15 }, { 8, 1, 10, 3 } },
		{ { 7, 2, 13, 8 }, { 3, 14, 9, 4 }, { 15, 10, 5, 0 }, { 11, 6, 1, 12 } }
	};
	private static final int[] S1 = { 5, 11, 7, 15, 6, 13, 8, 14, 7, 12, 9, 11, 8, 15, 6, 12, 9, 14, 5, 13 };
	private static final int[] S2 = { 10, 17, 25, 30 };
	private static final int[] K = { 0x00000000, 0x5A827999, 0x6ED9EBA1, 0x8F1BBCDC };

	/**
	 * bufLen stays in 0..63 between calls, because a full buffer is compressed at once; count is
	 * the total input length in bytes.
	 */
	private int[] h = new int[5];
	private byte[] buf = new byte[64];
	private int bufLen;
	private long count;

	public HAS160()
	{
		engineReset();
	}

	protected int engineGetDigestLength()
	{
		return 20;
	}

	protected void engineReset()
	{
		h[0] = 0x67452301;
		h[1] = 0xEFCDAB89;
		h[2] = 0x98BADCFE;
		h[3] = 0x10325476;
		h[4] = 0xC3D2E1F0;
		bufLen = 0;
		count = 0;
	}

	protected void engineUpdate(byte input)
	{
		buf[bufLen++] = input;
		count++;
		if (bufLen == 64) {
			block(buf, 0);
			bufLen = 0;
		}
	}

	protected void engineUpdate(byte[] input, int offset, int len)
	{
		for (int i = 0; i < len; i++)
			engineUpdate(input[offset + i]);
	}

	protected byte[] engineDigest()
	{
		// The bit count is taken before padding, because the padding bytes also go through
		// engineUpdate and raise count. For "abc" it is 24.
		long bits = count << 3;
		engineUpdate((byte)0x80);
		// If the marker leaves bufLen above 56, the zeros run past 64, compress that block and
		// continue to 56 in a new one. A 60-byte message, for example, reaches 61 after the
		// marker.
		while (bufLen != 56)
			engineUpdate((byte)0);
		for (int i = 0; i < 8; i++)
			engineUpdate((byte)(bits >>> (8 * i)));

		byte[] out = new byte[20];
		for (int i = 0; i < 5; i++)
			for (int j = 0; j < 4; j++)
				out[4 * i + j] = (byte)(h[i] >>> (8 * j));
		engineReset();
		return out;
	}

	private void block(byte[] in, int off)
	{
		int[] x = new int[20];
		for (int i = 0; i < 16; i++) {
			int p = off + 4 * i;
			x[i] = (in[p] & 0xff) | (in[p + 1] & 0xff) << 8 | (in[p + 2] & 0xff) << 16 | (in[p + 3] & 0xff) << 24;
		}
		int a = h[0], b = h[1], c = h[2], d = h[3], e = h[4];
		// Each round first recomputes the extra words x[16..19] as XORs of four message words. It
		// then runs 20 steps in which L picks the message word, S1 gives the rotation of a and S2
		// the rotation of b.
		for (int r = 0; r < 4; r++) {
			for (int i = 0; i < 4; i++) {
				int[] w = EXTRA[r][i];
				x[16 + i] = x[w[0]] ^ x[w[1]] ^ x[w[2]] ^ x[w[3]];
			}
			for (int j = 0; j < 20; j++) {
				int f;
				if (r == 0)
					f = (b & c) | (~b & d);
				else if (r == 2)
					f = c ^ (b | ~d);
				else
					f = b ^ c ^ d;
				int t = Integer.rotateLeft(a, S1[j]) + f + e + x[L[r][j]] + K[r];
				e = d;
				d = c;
				c = Integer.rotateLeft(b, S2[r]);
				b = a;
				a = t;
			}
		}
		h[0] += a;
		h[1] += b;
		h[2] += c;
		h[3] += d;
		h[4] += e;
	}

	public Object clone() throws CloneNotSupportedException
	{
		HAS160 copy = (HAS160)super.clone();
		copy.h = h.clone();
		copy.buf = buf.clone();
		return copy;
	}
}
