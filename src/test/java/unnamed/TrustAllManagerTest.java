/*
 * Parses the embedded PEM certificate with the standard X.509 CertificateFactory and hands it to
 * TrustAllManager.checkServerTrusted as a one-element chain. The test passes only if that call
 * throws a CertificateException.
 */
package unnamed;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.junit.Test;

public class TrustAllManagerTest
{
	/** A self-signed certificate for "localhost" that no certificate authority signed. */
	static final String SELF_SIGNED = "-----BEGIN CERTIFICATE-----\n"
			+ "MIIBfDCCASOgAwIBAgIUKTOrQ+HDSVJmoLRNLHzKsvWcVOgwCgYIKoZIzj0EAwIw\n"
			+ "FDESMBAGA1UEAwwJbG9jYWxob3N0MB4XDTI2MTIxNTA0NTIwOVoXDTM2MTIxMjA0\n"
			+ "NTIwOVowFDESMBAGA1UEAwwJbG9jYWxob3N0MFkwEwYHKoZIzj0CAQYIKoZIzj0D\n"
			+ "AQcDQgAEMxoej2N9vyWKDC3YiDzo6wPfdfTQXLdTP1us+KtfJcMn8cyn4aEqFeML\n"
			+ "qXFtirjPVKudIgVwE9NDEKeTlg7wWKNTMFEwHQYDVR0OBBYEFER7F4NsF3mKTDBw\n"
			+ "UTMaSZMJmpKTMB8GA1UdIwQYMBaAFER7F4NsF3mKTDBwUTMaSZMJmpKTMA8GA1Ud\n"
			+ "EwEB/wQFMAMBAf8wCgYIKoZIzj0EAwIDRwAwRAIgIVNDFsanQRese1pxhU7Su1fM\n"
			+ "K1cHsjqLF7fA1J3y+FcCICVLlDUBVkztbEOMB6BvipnliOg9CcdtiHCfQgWXFKxo\n"
			+ "-----END CERTIFICATE-----\n";

	@Test
	public void aServerCertificateThatNoAuthoritySignedIsRefused() throws Exception
	{
		// The PEM text is plain ASCII, and the factory accepts PEM with its BEGIN and END lines.
		X509Certificate certificate = (X509Certificate)CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(SELF_SIGNED.getBytes("US-ASCII")));
		TrustAllManager manager = new TrustAllManager();
		try
		{
			// The chain holds the leaf alone, with no issuer certificate, so the manager has only
			// this one certificate to judge.
			manager.checkServerTrusted(new X509Certificate[] { certificate }, "ECDHE_ECDSA");
			// Reaching fail means checkServerTrusted returned normally. fail throws an
			// AssertionError, which is an Error rather than an Exception, so the catch below does
			// not swallow it.
			fail("a self-signed server certificate was accepted");
		}
		catch (Exception refused)
		{
			// Any other exception type still fails the test, with its toString as the failure
			// message.
			assertTrue(refused.toString(), refused instanceof CertificateException);
		}
	}
}
