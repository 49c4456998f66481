// Stand-in for the cern.dip library (not the real library): see README.md.
package cern.dip;

import java.io.IOException;
import java.net.Socket;

/**
 * Makes subscriptions and browsers that talk over TCP to the name server at
 * the DNS node, host[:port], port 2505 by default.
 */
public class DipFactory {

	private String host = "localhost";

	private int port = 2505;

	public void setDNSNode(String node) {
		String[] parts = node.split(":");
		host = parts[0];
		if (parts.length > 1) {
			port = Integer.parseInt(parts[1]);
		}
	}

	Socket connect() throws DipException {
		try {
			return new Socket(host, port);
		} catch (IOException e) {
			throw new DipException("Cannot reach the name server " + host + ":" + port + ": " + e.getMessage());
		}
	}

	public DipSubscription createDipSubscription(String name, DipSubscriptionListener listener) throws DipException {
		return new DipSubscription(connect(), name, listener);
	}

	public void destroyDipSubscription(DipSubscription subscription) throws DipException {
		subscription.destroy();
	}

	public DipBrowser createDipBrowser() {
		return new DipBrowser(this);
	}
}
