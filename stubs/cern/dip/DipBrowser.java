// Stand-in for the cern.dip library (not the real library): see README.md.
package cern.dip;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;

/**
 * Asks the name server what it serves.
 */
public class DipBrowser {

	private DipFactory factory;

	DipBrowser(DipFactory factory) {
		this.factory = factory;
	}

	/**
	 * Sends one query and returns the lines of the answer.
	 */
	private String[] ask(String query) throws DipException {
		try (Socket socket = factory.connect()) {
			new PrintWriter(socket.getOutputStream(), true).println(query);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			ArrayList<String> answer = new ArrayList<>();
			for (String line; (line = in.readLine()) != null;) {
				answer.add(line);
			}
			return answer.toArray(new String[0]);
		} catch (IOException e) {
			throw new DipException("Name server query failed: " + e.getMessage());
		}
	}

	/**
	 * Returns the names of the publications matching the pattern, * for any text.
	 */
	public String[] getPublications(String pattern) throws DipException {
		return ask("LIST " + pattern);
	}

	/**
	 * Returns the host and the process id of the server providing the publication.
	 */
	public String[] getServerInfo(String publication) throws DipException {
		String[] answer = ask("INFO " + publication);
		if (answer.length == 0) {
			throw new DipException("No server provides " + publication);
		}
		return answer[0].split(" ");
	}
}
