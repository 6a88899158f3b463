/*
 * Adapts an SSLContext to the Apache client's SSLSocketFactory, so that both new sockets and
 * sockets layered over an existing connection come from that context's socket factory. Only these
 * two createSocket methods are replaced; everything else is inherited.
 */
package unnamed;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * SocketFactory that creates its sockets from a given SSLContext, for use in
 * a DefaultHttpClient https scheme.
 */
public final class TlsSocketFactory extends SSLSocketFactory {

	private SSLContext sslContext;

	public TlsSocketFactory(SSLContext context) throws NoSuchAlgorithmException,
			KeyManagementException, KeyStoreException, UnrecoverableKeyException {
		super((KeyStore)null);

		this.sslContext = context;

	}

	@Override
	public Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException {
		// autoClose decides whether closing the TLS socket also closes the underlying socket.
		return sslContext.getSocketFactory().createSocket(socket, host,
				port, autoClose);

	}

	@Override
	public Socket createSocket() throws IOException {
		return sslContext.getSocketFactory().createSocket();
	}

}
