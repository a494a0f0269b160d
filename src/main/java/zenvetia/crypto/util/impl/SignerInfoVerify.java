package zenvetia.crypto.util.impl;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

import zenvetia.core.javax.crypto.MessageDigest;
import zenvetia.crypto.pkcs7.CMSException;
import zenvetia.crypto.pkcs7.Signer;

/**
 * 한 서명자의 서명을 스트림으로 검증한다.
 * 서명 속성이 있으면 내용의 다이제스트를, 없으면 내용 자체를 모은다.
 */
public class SignerInfoVerify {
	private Signer signer;
	private MessageDigest md;
	private ByteArrayOutputStream buffer;

	public SignerInfoVerify(Signer signer) throws CMSException {
		this.signer = signer;
		if (signer.getSignedAttributes() != null) {
			try {
				md = MessageDigest.getInstance(signer.getDigestAlgorithm(), "ZenveTia_advance");
			} catch (Exception e) {
				throw new CMSException(e.toString());
			}
		} else {
			buffer = new ByteArrayOutputStream();
		}
	}

	/**
	 * @param next 내용을 넘겨줄 다음 스트림
	 * @return 내용을 다이제스트하거나 모은 뒤 next로 넘기는 스트림
	 */
	public OutputStream setOutputStream(OutputStream next) {
		return new FilterOutputStream(next) {
			public void write(int b) throws IOException {
				write(new byte[] {(byte) b}, 0, 1);
			}

			public void write(byte[] b, int off, int len) throws IOException {
				if (md != null)
					md.update(b, off, len);
				else if (buffer != null)
					buffer.write(b, off, len);
				out.write(b, off, len);
			}
		};
	}

	public void verify() throws CMSException {
		verify(null, null, "SEED/CBC/PKCS5");
	}

	/**
	 * @param cek 서명값을 복호화할 대칭키 (서명된 전자봉투), 없으면 null
	 * @param iv 초기 벡터
	 * @param alg 대칭키 알고리즘
	 */
	public void verify(byte[] cek, byte[] iv, String alg) throws CMSException {
		if (md != null) {
			if (!Arrays.equals(md.digest(), signer.getAttributeDigest()))
				throw new CMSException("Message digest incorrect.");
			signer.verifySignature(cek, iv, alg);
		} else if (buffer != null) {
			signer.verify(buffer.toByteArray(), cek, iv, alg);
		} else {
			throw new CMSException("SignerInfoVerify closed");
		}
	}

	public void close() {
		md = null;
		buffer = null;
	}
}
