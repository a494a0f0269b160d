// Stands in for a time-stamp authority (TSA) server, for tests and the README example only.
// One port on 127.0.0.1 speaks both transports of zenvetia.crypto.x509.tsp.net: a first byte 'P'
// means HTTP POST (HttpTSAConnection), anything else the length-framed TCP of SocketTSAConnection.
package tsa;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.cmp.PKIFailureInfo;
import org.bouncycastle.asn1.cmp.PKIStatus;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.tsp.MessageImprint;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;

/**
 * A key and a self-signed certificate (critical EKU timeStamping) are made per instance. Use
 * start(0) in tests, then getPort() and stop().
 */
public class StandInTSA {

	private final TimeStampResponseGenerator respGen;
	private final AtomicInteger serial = new AtomicInteger();
	private volatile boolean reject = false;
	private ServerSocket server;
	private Thread acceptor;

	public StandInTSA() throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(2048);
		KeyPair kp = kpg.generateKeyPair();

		X500Name name = new X500Name("CN=Test TSA,O=Test,C=KR");
		long now = System.currentTimeMillis();
		JcaX509v3CertificateBuilder cb = new JcaX509v3CertificateBuilder(name, BigInteger.ONE,
				new Date(now - 86400000L), new Date(now + 3650L * 86400000L), name, kp.getPublic());
		// The certificate is self-signed with a key made per instance, so its tokens chain to no
		// issuing CA, unlike those of a TSA with a CA-issued certificate.
		cb.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping));
		X509Certificate cert = new JcaX509CertificateConverter()
				.getCertificate(cb.build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())));

		TimeStampTokenGenerator tokenGen = new TimeStampTokenGenerator(
				new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", kp.getPrivate(), cert),
				new JcaDigestCalculatorProviderBuilder().build().get(new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1)),
				new ASN1ObjectIdentifier("1.2.3.4.1"));
		tokenGen.addCertificates(new JcaCertStore(Collections.singletonList(cert)));
		respGen = new TimeStampResponseGenerator(tokenGen, TSPAlgorithms.ALLOWED);
	}

	/**
	 * Listens on 127.0.0.1:port (0 picks a free port) and returns the bound port.
	 */
	public int start(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		acceptor = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Socket s = server.accept();
					Thread h = new Thread(() -> handle(s));
					h.setDaemon(true);
					h.start();
				} catch (IOException e) {
					// closed by stop()
				}
			}
		});
		acceptor.setDaemon(true);
		acceptor.start();
		return server.getLocalPort();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/**
	 * Returns once the port is released.
	 */
	public void stop() throws Exception {
		server.close();
		acceptor.join();
	}

	/**
	 * When true, every request is answered with status 2 (rejection).
	 */
	public void setReject(boolean reject) {
		this.reject = reject;
	}

	private void handle(Socket s) {
		try (Socket sock = s) {
			InputStream in = new BufferedInputStream(sock.getInputStream());
			OutputStream out = sock.getOutputStream();
			in.mark(1);
			int first = in.read();
			if (first < 0) {
				return; // empty probe connection
			}
			in.reset();
			if (first == 'P') {
				http(in, out);
			} else {
				tcp(new DataInputStream(in), new DataOutputStream(out));
			}
		} catch (Exception e) {
			System.err.println("StandInTSA: " + e);
		}
	}

	private void http(InputStream in, OutputStream out) throws Exception {
		readLine(in); // POST <path> HTTP/1.1
		String auth = null;
		int len = 0;
		for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
			int c = line.indexOf(':');
			String key = line.substring(0, c).trim().toLowerCase();
			String value = line.substring(c + 1).trim();
			if (key.equals("authorization")) {
				auth = value;
			} else if (key.equals("content-length")) {
				len = Integer.parseInt(value);
			}
		}
		byte[] body = new byte[len];
		new DataInputStream(in).readFully(body);
		// Only the "Basic " prefix is checked, so any credentials, even wrong ones, get a token. A
		// TSA that enforces Basic authentication would answer 401 to credentials it does not
		// accept.
		if (auth == null || !auth.startsWith("Basic ")) {
			reply(out, "401 Unauthorized", "text/plain", new byte[0]);
			return;
		}
		reply(out, "200 OK", "application/timestamp-reply", answer(toRequest(body)));
	}

	private static void reply(OutputStream out, String status, String type, byte[] body) throws IOException {
		String head = "HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
				+ "\r\nConnection: close\r\n\r\n";
		out.write(head.getBytes("US-ASCII"));
		out.write(body);
		out.flush();
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) >= 0 && b != '\n') {
			if (b != '\r') {
				line.write(b);
			}
		}
		return line.toString("US-ASCII");
	}

	/**
	 * Frame: int32 big-endian L = 1 + n, type byte 0x00, n bytes of DER; the reply is framed alike.
	 */
	private void tcp(DataInputStream in, DataOutputStream out) throws Exception {
		int len = in.readInt();
		in.readByte();
		byte[] der = new byte[len - 1];
		in.readFully(der);
		byte[] resp = answer(toRequest(der));
		out.writeInt(resp.length + 1);
		out.write(0);
		out.write(resp);
		out.flush();
	}

	/**
	 * An RFC 3161 request is taken as is. A version 0 request SEQ{INT 0, [1] nonce, [2] imprint,
	 * [3] extensions} is rebuilt from its nonce and imprint.
	 */
	private static TimeStampRequest toRequest(byte[] der) throws Exception {
		ASN1Sequence seq = ASN1Sequence.getInstance(der);
		if (ASN1Integer.getInstance(seq.getObjectAt(0)).getValue().signum() != 0) {
			return new TimeStampRequest(der);
		}
		BigInteger nonce = null;
		MessageImprint imprint = null;
		for (int i = 1; i < seq.size(); i++) {
			ASN1TaggedObject t = ASN1TaggedObject.getInstance(seq.getObjectAt(i));
			if (t.getTagNo() == 1) {
				nonce = ASN1Integer.getInstance(t, false).getValue();
			} else if (t.getTagNo() == 2) {
				imprint = MessageImprint.getInstance(ASN1Sequence.getInstance(t, false));
			}
		}
		TimeStampRequestGenerator gen = new TimeStampRequestGenerator();
		gen.setCertReq(true);
		return gen.generate(imprint.getHashAlgorithm().getAlgorithm(), imprint.getHashedMessage(), nonce);
	}

	private synchronized byte[] answer(TimeStampRequest req) throws Exception {
		if (reject) {
			return respGen.generateFailResponse(PKIStatus.REJECTION, PKIFailureInfo.badRequest, "rejection")
					.getEncoded(ASN1Encoding.DER);
		}
		// Serial numbers restart at 1 for each new instance. A real TSA must keep each token's
		// serial number unique across everything it issues.
		return respGen.generate(req, BigInteger.valueOf(serial.incrementAndGet()), new Date())
				.getEncoded(ASN1Encoding.DER);
	}

	/**
	 * Usage: java tsa.StandInTSA &lt;port&gt;; runs until killed.
	 */
	public static void main(String[] args) throws Exception {
		int port = new StandInTSA().start(Integer.parseInt(args[0]));
		System.out.println("StandInTSA listening on 127.0.0.1:" + port);
		Thread.currentThread().join();
	}
}
