/*
 * Starts a DipStandInServer child process on a free loopback port and feeds it publication lines
 * through its standard input. It then builds one DipMainFrame that every test shares as static
 * state. Tests drive the Swing components as a user would and read their private fields by
 * reflection. Subscriptions report on their own threads, so each check polls with waitFor until
 * the view catches up. All tests share the server, the tree and the static selection lock of
 * DipMainFrame, so a window or lock left over by one test can affect another.
 */
package cern.dip.Browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cern.dip.DipException;
import cern.dip.DipFactory;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.PrintWriter;
import java.lang.ProcessBuilder.Redirect;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.Timer;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the browser against the stand-in name server, started here, as a user would.
 */
public class DipBrowserTest {

	/**
	 * The child server process, killed once every test has run.
	 */
	private static Process server;

	/**
	 * Writes to the server's standard input with autoflush on, so each println reaches the server
	 * at once as one publish line.
	 */
	private static PrintWriter serverInput;

	private static DipMainFrame mainFrame;

	private static ToolTipTreeNode root;

	@BeforeClass
	public static void startServerAndBrowser() throws Exception {
		int port;
		// Binding port 0 lets the system pick a free port; the socket is closed so the child
		// process can bind that port.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		// The server class is loaded from target/classes, so it must be compiled there before the
		// tests start. Its stderr is inherited, so lines the server skips show in the test output.
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", "target/classes", "cern.dip.DipStandInServer", "" + port)
				.redirectError(Redirect.INHERIT).start();
		serverInput = new PrintWriter(server.getOutputStream(), true);
		publish("test/beam/energy e:double=6800.5 ids:int[]=1,2,3 on:bool[]=true,false label:string=abc");
		// The "!0 probe fault" suffix sets quality 0 with reason "probe fault";
		// qualityLineShowsBadAndUninitialized expects this to show as Bad.
		publish("test/beam/intensity i:float=1.5 !0 probe fault");
		// A bare name declares the publication with no data, so its view later shows Uninitialized
		// and no rows.
		publish("test/magnets");
		publish("test/logged t:long=7");
		publish("test/info x:short=1");
		publish("test/gone x:byte=1");
		publish("test/later x:int=5");
		publish("other x:byte=2");
		// Retries until the server listens and has taken all eight lines. The root's tooltip
		// counts the publications read into the tree, so "8" means none is missing yet.
		waitFor(() -> {
			try {
				// Each attempt builds a new frame, and only the last one is kept and shown. A
				// DipException, such as a refused connection before the server binds, only means
				// try again.
				mainFrame = new DipMainFrame("localhost:" + port);
				root = (ToolTipTreeNode) ((JTree) field(mainFrame, "tree")).getModel().getRoot();
				return root.getToolTipText().equals("8");
			} catch (DipException e) {
				return false;
			}
		});
		mainFrame.setVisible(true);
		// The withdrawal comes after the tree is read, so test/gone stays in the tree while no
		// server provides it.
		publish("-test/gone");
	}

	@AfterClass
	public static void stopServer() {
		server.destroy();
	}

	private static void publish(String line) {
		serverInput.println(line);
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// Allows 40 seconds in all; after that the assert fails the test. An exception thrown by
		// the condition propagates at once.
		long end = System.currentTimeMillis() + 40000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(100);
		}
	}

	/**
	 * Looks only at fields declared on the object's own class, so renaming a private field of a
	 * view breaks these tests at run time.
	 */
	private static Object field(Object object, String name) throws Exception {
		java.lang.reflect.Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	private static String text(Object object, String name) throws Exception {
		return ((JTextComponent) field(object, name)).getText();
	}

	/**
	 * Depth-first search for the PublisherNode with that full name. It returns null when none
	 * matches, and callers then fail with a NullPointerException.
	 */
	private static DefaultMutableTreeNode node(String name) {
		for (Enumeration nodes = root.depthFirstEnumeration(); nodes.hasMoreElements();) {
			Object node = nodes.nextElement();
			if (node instanceof PublisherNode && ((PublisherNode) node).getPublisherName().equals(name)) {
				return (DefaultMutableTreeNode) node;
			}
		}
		return null;
	}

	/**
	 * Finds a subscription window by its title among all frames of this JVM, taking the first
	 * match.
	 */
	private static DipSubscriptionView view(String name) {
		for (Frame frame : Frame.getFrames()) {
			if (frame instanceof DipSubscriptionView && frame.getTitle().equals("Subscription to " + name)) {
				return (DipSubscriptionView) frame;
			}
		}
		return null;
	}

	/**
	 * Selects the publication in the tree, returns its window once it shows a quality line.
	 */
	private static DipSubscriptionView open(String name) throws Exception {
		((JTree) field(mainFrame, "tree")).clearSelection();
		((JTree) field(mainFrame, "tree")).setSelectionPath(new TreePath(node(name).getPath()));
		// The window appears before it has shown data, so its quality line is the sign that the
		// first message or error was handled.
		waitFor(() -> view(name) != null && text(view(name), "qualityReasonField").contains("Quality"));
		return view(name);
	}

	/**
	 * Joins columns 0 to 2 of the field table, tag, type and value, e.g. "ids int[3] 1,2,3,".
	 */
	private static String row(DipSubscriptionView view, int row) throws Exception {
		TableModel table = ((javax.swing.JTable) field(view, "fieldTable")).getModel();
		return table.getValueAt(row, 0) + " " + table.getValueAt(row, 1) + " " + table.getValueAt(row, 2);
	}

	@Test
	public void treeSplitsNamesIntoFoldersWithCounts() {
		assertTrue(mainFrame.getTitle().contains(mainFrame.getDNS()));
		// LIST answers in the server's sorted order, so "other" is added before the "test" folder
		// and becomes child 0.
		ToolTipTreeNode test = (ToolTipTreeNode) root.getChildAt(1);
		assertEquals("test", test.getUserObject());
		// Seven publications start with test/, and test/gone still counts because it was withdrawn
		// after the tree was read.
		assertEquals("7", test.getToolTipText());
		ToolTipTreeNode beam = (ToolTipTreeNode) test.getChildAt(0);
		assertEquals("beam 2", beam.getUserObject() + " " + beam.getToolTipText());
		PublisherNode energy = (PublisherNode) beam.getChildAt(0);
		assertEquals("energy test/beam/energy", energy.getUserObject() + " " + energy.getPublisherName());
		assertTrue(root.getChildAt(0) instanceof PublisherNode);
	}

	@Test
	public void subscriptionShowsFieldsAndUpdates() throws Exception {
		DipSubscriptionView view = open("test/beam/energy");
		assertEquals("Connected", text(view, "connectedInfoField"));
		assertEquals(Color.green, ((JTextField) field(view, "connectedInfoField")).getBackground());
		assertTrue(view.isConnectionOk());
		assertEquals("e double 6800.5", row(view, 0));
		assertEquals("ids int[3] 1,2,3,", row(view, 1));
		assertEquals("on bool[2] true,false,", row(view, 2));
		assertEquals("label string abc", row(view, 3));
		publish("test/beam/energy e:double=7000 ids:int[]=4 on:bool[]=false label:string=xyz");
		// All fields arrive in one message, so once the label has changed the other rows hold the
		// new data too.
		waitFor(() -> row(view, 3).equals("label string xyz"));
		assertEquals("e double 7000.0", row(view, 0));
		assertEquals("ids int[3] 4,", row(view, 1));
	}

	@Test
	public void qualityLineShowsBadAndUninitialized() throws Exception {
		DipSubscriptionView bad = open("test/beam/intensity");
		assertTrue(text(bad, "qualityReasonField").endsWith("Quality = Bad : probe fault"));
		assertEquals("i float 1.5", row(bad, 0));
		DipSubscriptionView declared = open("test/magnets");
		assertTrue(text(declared, "qualityReasonField").endsWith("Quality = Uninitialized : "));
		assertEquals(0, ((javax.swing.JTable) field(declared, "fieldTable")).getRowCount());
	}

	@Test
	public void withdrawnPublicationShowsDisconnectedAndCloses() throws Exception {
		DipSubscriptionView view = open("other");
		waitFor(() -> !((Timer) field(view, "theTimer")).isRunning());
		// The server sends "DISCONNECTED Publication withdrawn" to each open subscriber of this
		// name.
		publish("-other");
		waitFor(() -> text(view, "connectedInfoField").equals("Disconnected"));
		assertEquals(Color.red, ((JTextField) field(view, "connectedInfoField")).getBackground());
		assertFalse(view.isConnectionOk());
		view.closeFrame();
		assertFalse(view.isVisible());
	}

	@Test
	public void subscriptionThatCannotBeMadeFreesSelectionAndCloses() throws Exception {
		// The port is released right away, so the connection is refused and creating the
		// subscription throws.
		DipFactory unreachable = new DipFactory();
		try (ServerSocket free = new ServerSocket(0)) {
			unreachable.setDNSNode("localhost:" + free.getLocalPort());
		}
		// Sets the lock as valueChanged would. run() on this thread must release it even though
		// the subscription fails.
		DipMainFrame.setSelectionAllowed(false);
		DipSubscriptionView view = new DipSubscriptionView(unreachable, "nowhere", mainFrame);
		view.run();
		// Reads the static lock through the frame's class, since getDeclaredField also finds
		// static fields.
		assertTrue((Boolean) field(mainFrame, "selectionAllowed"));
		assertTrue(text(view, "qualityReasonField").startsWith("Error: "));
		view.closeFrame();
		assertFalse(view.isVisible());
	}

	@Test
	public void logWritesHeaderAndValueLines() throws Exception {
		File home = Files.createTempDirectory("home").toFile();
		// Points user.home at a temporary folder so the log is written there; the property stays
		// changed for the rest of the JVM.
		System.setProperty("user.home", home.getPath());
		DipSubscriptionView view = open("test/logged");
		((AbstractButton) field(view, "logEnabled")).doClick();
		File log = new File(home, "DipBrowserLogs/test_logged_1");
		// Two lines mean the header and the value line of the first message.
		waitFor(() -> Files.readAllLines(log.toPath()).size() == 2);
		publish("test/logged t:long=8");
		waitFor(() -> Files.readAllLines(log.toPath()).size() == 3);
		List<String> lines = Files.readAllLines(log.toPath());
		assertEquals("QalityMessage, Field(\"t\")", lines.get(0));
		assertTrue(lines.get(1).endsWith("Quality = Good : , 7"));
		assertTrue(lines.get(2).endsWith("Quality = Good : , 8"));
	}

	@Test
	public void serverInfoShowsHostAndProcessAndClosesWithTheSubscription() throws Exception {
		DipSubscriptionView view = open("test/info");
		((AbstractButton) field(view, "getServerInfoButton")).doClick();
		waitFor(() -> view.serverInfoView != null && view.serverInfoView.isVisible());
		String info = text(view.serverInfoView, "infoArea");
		// The server answers INFO with its own host name and process id, so the expected id is the
		// child process's.
		assertTrue(info, info.contains("Host: " + InetAddress.getLocalHost().getHostName() + "\nProcess id: " + server.pid()));
		// Closing the subscription window must also dispose its server info window.
		view.dispatchEvent(new WindowEvent(view, WindowEvent.WINDOW_CLOSING));
		assertFalse(view.serverInfoView.isDisplayable());
		assertFalse(view.isVisible());
	}

	@Test
	public void unreachablePublicationLocksSelectionUntilItsTimeout() throws Exception {
		((JTree) field(mainFrame, "tree")).setSelectionPath(new TreePath(node("test/gone").getPath()));
		waitFor(() -> view("test/gone") != null);
		DipSubscriptionView view = view("test/gone");
		((JTree) field(mainFrame, "tree")).setSelectionPath(new TreePath(node("test/later").getPath()));
		// While the lock is set a new selection opens nothing; one second gives a wrong window
		// time to appear.
		Thread.sleep(1000);
		assertNull(view("test/later"));
		view.closeFrame();
		// While the subscription is still pending, closeFrame only shows a wait message and keeps
		// the window open.
		assertEquals("Please wait for the running subscription timeout to expire...", text(view, "qualityReasonField"));
		assertTrue(view.isVisible());
		waitFor(() -> !view.isVisible());
		assertEquals("Disconnected.", text(view, "qualityReasonField"));
		assertNull(view("test/later"));
		// Once the timeout has closed the window the lock is free again, so test/later now opens
		// as usual.
		open("test/later");
	}
}
