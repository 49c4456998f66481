// Stand-in for the cern.dip library (not the real library): see README.md.
package cern.dip;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

/**
 * A subscription: its own connection to the name server, read by a thread of
 * the library that calls the listener.
 */
public class DipSubscription {

	private Socket socket;

	private PrintWriter out;

	private volatile boolean destroyed = false;

	DipSubscription(Socket socket, String name, DipSubscriptionListener listener) throws DipException {
		this.socket = socket;
		try {
			out = new PrintWriter(socket.getOutputStream(), true);
			out.println("SUB " + name);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			Thread reader = new Thread(() -> read(in, listener), "DipSubscription " + name);
			reader.setDaemon(true);
			reader.start();
		} catch (IOException e) {
			throw new DipException(e.getMessage());
		}
	}

	private void read(BufferedReader in, DipSubscriptionListener listener) {
		try {
			for (String line; (line = in.readLine()) != null;) {
				if (line.equals("CONNECTED")) {
					listener.connected(this);
				} else if (line.startsWith("DISCONNECTED ")) {
					listener.disconnected(this, line.substring(13));
				} else {
					listener.handleMessage(this, new DipData(line));
				}
			}
		} catch (IOException | DipException e) {
			if (!destroyed) {
				listener.handleException(this, e);
			}
		}
		if (!destroyed) {
			listener.disconnected(this, "Connection to the name server lost");
		}
	}

	/**
	 * Asks the name server to send the current data again.
	 */
	public void requestUpdate() throws DipException {
		out.println("UPDATE");
		if (out.checkError()) {
			throw new DipException("Connection to the name server lost");
		}
	}

	void destroy() throws DipException {
		destroyed = true;
		try {
			socket.close();
		} catch (IOException e) {
			throw new DipException(e.getMessage());
		}
	}
}
