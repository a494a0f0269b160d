/*
 * Wraps an input stream so that reads return cipher output. Raw bytes are pulled in chunks of up
 * to 8192, passed through cipher.update and served from the result buffer. At end of input,
 * doFinal supplies the last block once.
 */
package zenvetia.crypto.util.impl;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import zenvetia.core.javax.crypto.KICACipher;

/**
 * 읽는 데이터를 암호 객체로 처리하여 돌려준다. 입력의 끝에서 마지막 블록을 처리한다.
 */
public class CipherInputStream extends FilterInputStream {
	private KICACipher cipher;
	private byte[] ibuf = new byte[8192];
	private byte[] obuf;
	private int opos;
	private boolean done;

	public CipherInputStream(InputStream in, KICACipher cipher) {
		super(in);
		this.cipher = cipher;
	}

	/*
	 * 처리된 데이터가 생길 때까지 읽는다. 끝이면 false.
	 */
	private boolean fill() throws IOException {
		// Loops until the buffer has unread bytes, because one chunk of input may produce no
		// output yet.
		while (obuf == null || opos >= obuf.length) {
			if (done)
				return false;
			int n = in.read(ibuf);
			opos = 0;
			if (n < 0) {
				// Set before doFinal so doFinal runs only once. Once its output is consumed, fill
				// returns false.
				done = true;
				try {
					obuf = cipher.doFinal();
				} catch (Exception e) {
					IOException ioe = new IOException(e.getMessage());
					ioe.initCause(e);
					throw ioe;
				}
			} else {
				obuf = cipher.update(ibuf, 0, n);
			}
		}
		return true;
	}

	public int read() throws IOException {
		if (!fill())
			return -1;
		return obuf[opos++] & 0xFF;
	}

	public int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}

	public int read(byte[] b, int off, int len) throws IOException {
		if (len == 0)
			return 0;
		if (!fill())
			return -1;
		// Serves only what is left in the current buffer, so a read may return fewer than len
		// bytes.
		int n = Math.min(len, obuf.length - opos);
		System.arraycopy(obuf, opos, b, off, n);
		opos += n;
		return n;
	}
}
