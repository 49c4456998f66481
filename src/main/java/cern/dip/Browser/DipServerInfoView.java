package cern.dip.Browser;

import cern.dip.Dip;
import cern.dip.DipException;
import cern.dip.DipFactory;

import javax.swing.JFrame;
import javax.swing.JTextArea;

/**
 * Window showing the host and the process id of the server which provides a
 * publication, as the DNS tells them.
 */
public class DipServerInfoView extends JFrame implements Runnable {

	private static final long serialVersionUID = 1L;

	private String pubName;

	private String dns;

	private JTextArea infoArea = new JTextArea();

	/**
	 * Constructor for the DipServerInfoView object
	 *
	 * @param pubName  The name of the publication.
	 * @param dns      The DNS node which lists it.
	 */
	public DipServerInfoView(String pubName, String dns) {
		this.pubName = pubName;
		this.dns = dns;
	}


	/**
	 * Asks the DNS for the server and shows the window.
	 */
	public void run() {
		setTitle("Server info for " + pubName);
		String info = "Publication: " + pubName + "\nDNS: " + dns + "\n";
		try {
			DipFactory dipFactory = Dip.create("DipBrowserServerInfo");
			dipFactory.setDNSNode(dns);
			String server[] = dipFactory.createDipBrowser().getServerInfo(pubName);
			info = info + "Host: " + server[0] + "\nProcess id: " + server[1];
		} catch (DipException ex) {
			info = info + ex.getMessage();
		}
		infoArea.setText(info);
		infoArea.setEditable(false);
		getContentPane().add(infoArea);
		pack();
		setVisible(true);
	}
}
