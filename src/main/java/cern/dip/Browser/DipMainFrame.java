package cern.dip.Browser;

import cern.dip.Dip;
import cern.dip.DipException;
import cern.dip.DipFactory;

import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.StringTokenizer;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/**
 * The main window of the browser: shows the publications of the DNS as a tree
 * and opens a subscription for the selected one.
 */
public class DipMainFrame extends JFrame implements TreeSelectionListener {

	private static final long serialVersionUID = 1L;

	private static volatile boolean selectionAllowed = true;

	private DipFactory dipFactory;

	private String dns;

	private JTree tree;

	/**
	 * Constructor for the DipMainFrame object: reads the publications of the DNS.
	 *
	 * @param dns  The DNS node, host[:port].
	 */
	public DipMainFrame(String dns) throws DipException {
		this.dns = dns;
		dipFactory = Dip.create("DipBrowser");
		dipFactory.setDNSNode(dns);
		String publications[] = dipFactory.createDipBrowser().getPublications("*");

		ToolTipTreeNode root = new ToolTipTreeNode(dns, 0);
		for (int i = 0; i < publications.length; i++) {
			StringTokenizer parts = new StringTokenizer(publications[i], getPathSeparators());
			ToolTipTreeNode folder = root;
			root.iterNum();
			while (parts.hasMoreTokens()) {
				String part = parts.nextToken();
				if (!parts.hasMoreTokens()) {
					folder.add(new PublisherNode(publications[i], part));
				} else {
					folder = getFolder(folder, part);
					folder.iterNum();
				}
			}
		}

		setTitle("Dip Browser - " + dns);
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		tree = new JTree(root) {
			private static final long serialVersionUID = 1L;

			public String getToolTipText(MouseEvent evt) {
				TreePath path = getPathForLocation(evt.getX(), evt.getY());
				return path == null ? null : ((ToolTipTreeNode) path.getLastPathComponent()).getToolTipText();
			}
		};
		ToolTipManager.sharedInstance().registerComponent(tree);
		tree.addTreeSelectionListener(this);
		getContentPane().add(new JScrollPane(tree));
		setSize(400, 600);
	}


	/**
	 * Returns the folder of that name below the given one, added if missing.
	 */
	private ToolTipTreeNode getFolder(ToolTipTreeNode parent, String name) {
		for (Enumeration children = parent.children(); children.hasMoreElements();) {
			ToolTipTreeNode child = (ToolTipTreeNode) children.nextElement();
			if (!(child instanceof PublisherNode) && child.getUserObject().equals(name)) {
				return child;
			}
		}
		ToolTipTreeNode folder = new ToolTipTreeNode(name, 0);
		parent.add(folder);
		return folder;
	}


	/**
	 * Allows or forbids opening subscriptions from the tree.
	 */
	public static void setSelectionAllowed(boolean allowed) {
		selectionAllowed = allowed;
	}


	/**
	 * Returns the characters that separate the levels of publication names.
	 */
	public String getPathSeparators() {
		return "/";
	}


	public String getDNS() {
		return dns;
	}


	/**
	 * Opens a subscription to the selected publication.
	 */
	public void valueChanged(TreeSelectionEvent evt) {
		Object node = tree.getLastSelectedPathComponent();
		if (selectionAllowed && node instanceof PublisherNode) {
			setSelectionAllowed(false);
			new Thread(new DipSubscriptionView(dipFactory, ((PublisherNode) node).getPublisherName(), this)).start();
		}
	}


	public static void main(String[] args) {
		try {
			new DipMainFrame(args.length > 0 ? args[0] : "localhost").setVisible(true);
		} catch (DipException ex) {
			JOptionPane.showMessageDialog(null, ex.getMessage(), "Error", javax.swing.JOptionPane.ERROR_MESSAGE);
			System.err.println("Error: " + ex.getMessage());
			System.exit(1);
		}
	}
}
