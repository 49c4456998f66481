// Stand-in name server for the cern.dip stand-in (not the real one): see README.md.
package cern.dip;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * Name server and publisher at once, on this machine only. Each line on the
 * standard input publishes: "name tag:type=value ... [!quality reason]" sends
 * new data, "name" alone declares a publication with no data yet, "-name"
 * withdraws it. Clients send one line: "LIST pattern", "INFO name" or
 * "SUB name" (then "UPDATE" lines).
 */
public class DipStandInServer {

	/** The current data of each publication: its time stamp and its text. */
	private TreeMap<String, String> publications = new TreeMap<>();

	private HashMap<String, ArrayList<PrintWriter>> subscribers = new HashMap<>();

	public static void main(String[] args) throws IOException {
		DipStandInServer server = new DipStandInServer();
		ServerSocket listener = new ServerSocket(args.length > 0 ? Integer.parseInt(args[0]) : 2505, 50, InetAddress.getLoopbackAddress());
		Thread acceptor = new Thread(() -> {
			try {
				while (true) {
					Socket socket = listener.accept();
					new Thread(() -> server.serve(socket)).start();
				}
			} catch (IOException e) {
				System.err.println("Error: " + e.getMessage());
			}
		});
		acceptor.setDaemon(true);
		acceptor.start();
		System.err.println("Name server on port " + listener.getLocalPort() + ", type lines to publish");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			server.publish(line.trim());
		}
		System.exit(0);
	}

	private ArrayList<PrintWriter> subscribersOf(String name) {
		return subscribers.computeIfAbsent(name, key -> new ArrayList<>());
	}

	synchronized void publish(String line) {
		String name = line.split("\\s+")[0];
		if (name.startsWith("-")) {
			if (publications.remove(name.substring(1)) != null) {
				subscribersOf(name.substring(1)).forEach(out -> out.println("DISCONNECTED Publication withdrawn"));
			}
		} else if (!name.isEmpty()) {
			String data = System.currentTimeMillis() + line.substring(name.length());
			try {
				new DipData(data);
			} catch (DipException e) {
				System.err.println("Skipped: " + e.getMessage());
				return;
			}
			boolean isNew = publications.put(name, data) == null;
			for (PrintWriter out : subscribersOf(name)) {
				if (isNew) {
					out.println("CONNECTED");
				}
				out.println(data);
			}
		}
	}

	private void serve(Socket socket) {
		String[] query = {"", ""};
		PrintWriter subscriber = null;
		try (Socket s = socket) {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
			PrintWriter out = new PrintWriter(s.getOutputStream(), true);
			query = in.readLine().split(" ", 2);
			synchronized (this) {
				if (query[0].equals("LIST")) {
					String regex = Pattern.quote(query[1]).replace("*", "\\E.*\\Q");
					publications.keySet().stream().filter(name -> name.matches(regex)).forEach(out::println);
					return;
				} else if (query[0].equals("INFO")) {
					if (publications.containsKey(query[1])) {
						out.println(InetAddress.getLocalHost().getHostName() + " " + ProcessHandle.current().pid());
					}
					return;
				}
				subscriber = out;
				subscribersOf(query[1]).add(out);
				if (publications.containsKey(query[1])) {
					out.println("CONNECTED");
					out.println(publications.get(query[1]));
				}
			}
			while (in.readLine() != null) {
				synchronized (this) {
					if (publications.containsKey(query[1])) {
						out.println(publications.get(query[1]));
					}
				}
			}
		} catch (IOException | RuntimeException e) {
			// the client went away
		} finally {
			if (subscriber != null) {
				synchronized (this) {
					subscribersOf(query[1]).remove(subscriber);
				}
			}
		}
	}
}
