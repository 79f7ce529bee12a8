/*
 * Supplies commons-httpclient with secure sockets by handing each createSocket form to the
 * platform's default SSLSocketFactory, fetched again on every call. Only the form that takes
 * HttpConnectionParams applies a connect timeout; the other forms connect as the default factory
 * does.
 */
package com.calronia.sh.http;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocketFactory;

/**
 * Socket factory that ApiClient registers for https: the platform's default SSL sockets (which
 * check the certificate), connected within the connection timeout of the parameters.
 */
public class MySSLProtocolSocketFactory implements SecureProtocolSocketFactory {

	private SSLSocketFactory getFactory() {
		return (SSLSocketFactory) SSLSocketFactory.getDefault();
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localAddress, int localPort)
			throws IOException, UnknownHostException {
		return getFactory().createSocket(host, port, localAddress, localPort);
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localAddress, int localPort,
			HttpConnectionParams params) throws IOException, UnknownHostException, ConnectTimeoutException {
		// Null params and a timeout of 0 both mean no limit, so the four-argument form connects at
		// creation; with 5000, connect below waits at most 5000 ms and then throws
		// SocketTimeoutException.
		int timeout = params == null ? 0 : params.getConnectionTimeout();
		if (timeout == 0) {
			return createSocket(host, port, localAddress, localPort);
		}
		SocketFactory factory = getFactory();
		// An unconnected socket is needed so that bind can fix the local address before connect; a
		// local port of 0 lets the system choose one.
		Socket socket = factory.createSocket();
		SocketAddress local = new InetSocketAddress(localAddress, localPort);
		SocketAddress remote = new InetSocketAddress(host, port);
		socket.bind(local);
		socket.connect(remote, timeout);
		return socket;
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
		return getFactory().createSocket(host, port);
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
			throws IOException, UnknownHostException {
		// Layers TLS over an already connected socket; with autoClose true, closing the TLS socket
		// also closes the one beneath it.
		return getFactory().createSocket(socket, host, port, autoClose);
	}

}
