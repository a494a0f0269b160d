/*
 * Passes each write through cipher.update and forwards any output to the wrapped stream. Callers
 * must call finish() before closing, since close alone never runs doFinal and the last block would
 * not be written.
 */
package zenvetia.crypto.util.impl;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import zenvetia.core.javax.crypto.KICACipher;

/**
 * 쓰는 데이터를 암호 객체로 처리하여 다음 스트림에 쓴다.
 * finish()는 마지막 블록을 쓰지만 스트림을 닫지 않는다.
 */
public class CipherOutputStream extends FilterOutputStream {
	private KICACipher cipher;

	public CipherOutputStream(OutputStream out, KICACipher cipher) {
		super(out);
		this.cipher = cipher;
	}

	public void write(int b) throws IOException {
		write(new byte[] {(byte) b}, 0, 1);
	}

	public void write(byte[] b, int off, int len) throws IOException {
		byte[] r = cipher.update(b, off, len);
		if (r != null)
			out.write(r);
	}

	public void finish() throws IOException {
		byte[] r;
		try {
			r = cipher.doFinal();
		} catch (Exception e) {
			// Rewraps cipher failures as IOException, keeping the cause, to fit the stream
			// contract.
			IOException ioe = new IOException(e.getMessage());
			ioe.initCause(e);
			throw ioe;
		}
		if (r != null)
			out.write(r);
		out.flush();
	}
}
