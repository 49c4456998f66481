/*
 * Opens a Swing window that subscribes to one DIP publication and shows each of its fields in a
 * table, with a timestamp and quality line and a connected/disconnected banner, and it can log
 * every update to a pair of alternating files. The constructor only stores its inputs; run builds
 * the window, starts a one-shot 30 s timer and creates the subscription with this object as
 * listener. The DIP callbacks connected, disconnected and handleMessage then update the display
 * and the log. Closing goes through exitForm, which uses connectionOk, connectionClosed,
 * willingToClose and the timer to decide whether to wait, hide, or destroy the subscription on a
 * background thread.
 */
package cern.dip.Browser;

import cern.dip.BadParameter;
import cern.dip.DipData;
import cern.dip.DipException;
import cern.dip.DipFactory;
import cern.dip.DipSubscription;
import cern.dip.DipSubscriptionListener;
import cern.dip.TypeMismatch;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.Timer;

/**
 * Class which keeps the connection to the Dip publication and displays all the
 * fields and it's values, time stamps and publication quality.
 */
public class DipSubscriptionView extends JFrame implements DipSubscriptionListener, Runnable, ActionListener {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Used both to create the subscription in run and to destroy it inside
	 * DipFactoryDestroyThread.
	 */
	private DipFactory dipFactory = null;

	/**
	 * Stays null until run creates it, and stays null if creation fails; the timer action and the
	 * destroy thread both skip their work while it is null.
	 */
	private DipSubscription subscription = null;

	private SubscriptionTableModel subscriptionTableData = new SubscriptionTableModel();

	/**
	 * Table rows are built only once, from the tags of the first message whose quality is not -1;
	 * later messages only update the Value column.
	 */
	private boolean fieldsSetUp = false;

	private JTable fieldTable = new JTable();

	private JScrollPane scrollPane = new JScrollPane(fieldTable);

	private JTextField qualityReasonField = new JTextField();

	private JTextField connectedInfoField = new JTextField();

	private String pubName;

	/**
	 * Set true by connected and handleMessage and false by disconnected; the timer action and
	 * exitForm read it to decide whether the subscription must be freed.
	 */
	private boolean connectionOk = false;

	private Timer theTimer = null;

	/**
	 * Set by exitForm so that, if the user asked to close while the subscription was still
	 * pending, the timer action hides the window after freeing the subscription.
	 */
	private boolean willingToClose = false;

	/**
	 * True once a destroy has been started or subscription creation failed; it keeps exitForm from
	 * starting a second destroy.
	 */
	private boolean connectionClosed = false;

	private JPanel infoPanel = new JPanel();

	private DipMainFrame mainFrame;

	private JButton getServerInfoButton = new JButton("Get Server Info");

	/**
	 * Created on the first button press and re-shown on later presses; the window-closing handler
	 * disposes it.
	 */
	DipServerInfoView serverInfoView = null;

	private JCheckBox logEnabled = new JCheckBox("Click here to enable log. Logging is disabled.");

	private BufferedWriter logFileWriter;

	private File logFile;

	/**
	 * Suffix of the current log file, "_1" or "_2"; it alternates whenever the current part grows
	 * past 1 MiB, so each publication has at most two log files.
	 */
	private String logPart = "_1";

	/**
	 * Reset whenever logging is switched on or off, or a part is switched, so that the next logged
	 * message writes the column header first.
	 */
	private boolean isHeaderWritten = false;

	/**
	 * The publication name with each path-separator character from the main frame replaced by '_';
	 * for example, if '/' is a separator, "a/b" becomes "a_b".
	 */
	private String fileName;
	/**
	 * The first enable deletes both old parts and truncates the file; later re-enables append to
	 * the current part.
	 */
	private boolean logStarted = false;

	/**
	 * Constructor for the DipSubscriptionView object
	 *
	 * @param dipFactory  The DipFactory of current connected DNS.
	 * @param pubName     The name of the publication.
	 */
	public DipSubscriptionView(DipFactory dipFactory, String pubName, DipMainFrame mainFrame) {
		// No UI is built here; run builds the frame and subscribes, so run must be called before
		// any callback arrives.
		this.dipFactory = dipFactory;
		this.pubName = pubName;

		this.mainFrame = mainFrame;
	}


	public void closeFrame() {
		// Takes the same path as closing the window, except that the server info view is not
		// disposed.
		exitForm(null);
	}


  /**
   * Hold the most recently started destroy task and its thread; they are started from both
   * actionPerformed and exitForm.
   */
  private Thread destroyThread = null;
  private DipFactoryDestroyThread theDipFactoryDestroyThread = null;

  
	/**
	 * Builds the frame and starts the subscription.
	 */
	public void run() {
		// set the title to the name of publication
		setTitle("Subscription to " + pubName);
		// Closing is routed through exitForm, which may refuse to hide the window while the
		// subscription timeout is still pending.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				if (null!=serverInfoView) serverInfoView.dispose();
				exitForm(evt);
			}
		});

		infoPanel.setLayout(new BorderLayout());
		infoPanel.add(qualityReasonField, BorderLayout.SOUTH);
		infoPanel.add(getServerInfoButton, BorderLayout.EAST);
		infoPanel.add(logEnabled, BorderLayout.CENTER);

		logEnabled.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					if (logEnabled.isSelected()) {
						fileName = pubName;
						for (int i = 0; i < mainFrame.getPathSeparators().length(); i++) {
							fileName = fileName.replace(mainFrame.getPathSeparators().charAt(i), '_');
						}
						// For example, with fileName "a_b" this is
						// <user.home>/DipBrowserLogs/a_b_1 or a_b_2, depending on logPart.
						logFile = new File(System.getProperty("user.home") + "/DipBrowserLogs/" + fileName + logPart);
						// create directory only first time, for a new log
						if (!logStarted) {
							// The result of mkdir is ignored; if the directory already exists, the
							// writer below still opens.
							new File(System.getProperty("user.home") + "/DipBrowserLogs").mkdir();
							// remove existing log files
							File aFile = new File(System.getProperty("user.home") + "/DipBrowserLogs/" + fileName + "_1");
							if (aFile.exists())
								aFile.delete();
							File anotherFile = new File(System.getProperty("user.home") + "/DipBrowserLogs/" + fileName + "_2");
							if (anotherFile.exists())
								anotherFile.delete();
							logStarted = true;
							logFileWriter = new BufferedWriter(new FileWriter(logFile, false));
							// Asks for the current value straight away, so the new log starts with
							// data instead of waiting for the next publication.
							subscription.requestUpdate();
						} else {
							// Appending on a re-enable keeps what was already logged in the
							// current part.
							logFileWriter = new BufferedWriter(new FileWriter(logFile, true));
						}
						logEnabled.setText("Click here to disable log. Logging is enabled.");
						logEnabled.setFont(new Font(logEnabled.getFont().getFamily(), Font.BOLD, logEnabled.getFont().getSize()));
						isHeaderWritten = false;
					} else {
						// Disabling closes the writer; the next enable reopens the same part in
						// append mode.
						logFileWriter.close();
						isHeaderWritten = false;
						logEnabled.setText("Click here to enable log. Logging is disabled.");
						logEnabled.setFont(new Font(logEnabled.getFont().getFamily(), Font.PLAIN, logEnabled.getFont().getSize()));
					}
				} catch (Exception ioe) {
					// Any failure, including a failure to open the file, unchecks the box, so the
					// checkbox state matches whether a writer is open.
					logEnabled.setSelected(false);
					JOptionPane.showMessageDialog(null, ioe.getMessage(), "Error", javax.swing.JOptionPane.ERROR_MESSAGE);
					System.err.println("Error: " + ioe.getMessage());
				}
			}
		});
		
		getServerInfoButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				if (null==serverInfoView) {
					serverInfoView = new DipServerInfoView(pubName, mainFrame.getDNS());
					new Thread(serverInfoView).start();
				} else {
					serverInfoView.setState(JFrame.NORMAL);
					serverInfoView.show();
				}
			}});

		// Both controls are enabled by the connected callback.
		getServerInfoButton.setEnabled(false); // will be set to true when we are CONNECTED
		logEnabled.setEnabled(false); // will be set to true when we are CONNECTED
		
		getContentPane().add(infoPanel, BorderLayout.SOUTH);
		getContentPane().add(connectedInfoField, BorderLayout.NORTH);
		getContentPane().add(scrollPane, BorderLayout.CENTER);
		qualityReasonField.setText("Trying to get connection...");
		qualityReasonField.setEditable(false);
		setSize(new Dimension(500, 300));
		setResizable(true);

		connectedInfoField.setText("Unreacheable");
		connectedInfoField.setEditable(false);

		String osSeparator;

		// The OS-specific separator is used only in the tooltip text; the log paths themselves are
		// always built with "/".
		if (System.getProperty("os.name").toLowerCase().startsWith("windows")) {
			osSeparator = "\\";
		} else {
			osSeparator = "/";
		}

		logEnabled.setToolTipText("Logfile path is " + System.getProperty("user.home") + osSeparator + "DipBrowserLogs" + osSeparator);
		logEnabled.setFont(new Font(logEnabled.getFont().getFamily(), Font.PLAIN, logEnabled.getFont().getSize()));

		pack();
		setVisible(true);

		// One-shot, 30000 ms: if no connection has been made by then, actionPerformed frees the
		// subscription.
		theTimer = new Timer(30000, this);
		theTimer.setRepeats(false);
		theTimer.start();

		try {
      // set main frame selection not allowed
      DipMainFrame.setSelectionAllowed(false);
			subscription = dipFactory.createDipSubscription(pubName, this);
		} catch (DipException ex) {
			ex.printStackTrace();
			DipMainFrame.setSelectionAllowed(true);
			qualityReasonField.setText("Error: " + ex.getMessage());
			// Marking the subscription closed lets exitForm simply hide the window, because there
			// is nothing to destroy.
			connectionClosed = true;
		}

	}


	/**
	 * Action performed on timer.
	 */
	public void actionPerformed(ActionEvent evt) {
		// if connection is not ok, free the subscription
		if ((null!=subscription)&&(!connectionOk)) {
			// Reached only when the subscription exists but neither connected nor handleMessage
			// has run before the timeout.
			qualityReasonField.setText("Unreacheable, freeing subscription.");
			if (dipFactory!=null&&subscription!=null) 
			{
        // The destroy runs on its own thread, so this timer action, which runs on the Swing event
        // thread, does not block on DIP.
        theDipFactoryDestroyThread  = new DipFactoryDestroyThread();
        destroyThread  = new Thread(theDipFactoryDestroyThread );
        destroyThread.start();				
				qualityReasonField.setText("Disconnected.");
				connectionClosed=true;
				// Completes a close that exitForm deferred while the timeout was running.
				if (willingToClose) setVisible(false);
			}
		}
	}


	/**
	 * Exit the Application.
	 */
	final void exitForm(WindowEvent evt) {
		willingToClose = true;
		// doClick(0) runs the checkbox listener, which closes the log writer before the window
		// goes.
		if (logEnabled.isSelected()) logEnabled.doClick(0);
		// While a subscription is still pending and the timer runs, closing is deferred;
		// willingToClose is already set, so the timer action hides the window later.
		if ((!connectionOk)&&(!connectionClosed)&&theTimer.isRunning()) {
			qualityReasonField.setText("Please wait for the running subscription timeout to expire...");
		} else {
			if (!connectionClosed) {
				setVisible(false);
        theDipFactoryDestroyThread  = new DipFactoryDestroyThread();
        destroyThread  = new Thread(theDipFactoryDestroyThread );
        destroyThread.start();        
				connectionClosed=true;
			} else { 
				setVisible(false);
			}
		}
	}


	/**
	 * Returns a string describing the type for a field.
	 */
	private String makeFieldTypeAsString(String tag, DipData data) throws BadParameter, TypeMismatch {
		String resultString;
		// Scalar type codes are 1 to 8; the array codes are the matching scalar code times ten (10
		// to 80), for example 4 for int and 40 for int[].
		switch (data.getValueType(tag)) {
					case 1:
						resultString = "bool";
						break;

					case 2:
						resultString = "byte";
						break;

					case 3:
						resultString = "short";
						break;

					case 8:
						resultString = "string";
						break;

					case 4:
						resultString = "int";
						break;

					case 5:
						resultString = "long";
						break;

					case 6:
						resultString = "float";
						break;

					case 7:
						resultString = "double";
						break;

					case 10: {
							// Each array case extracts the whole array only to report its length,
							// for example "int[3]" for a three-element int array.
							boolean vectorOfBool[] = data.extractBooleanArray(tag);
							resultString = "bool[" + vectorOfBool.length + "]";
							break;
					}
					case 20: {
							byte vectorOfByte[] = data.extractByteArray(tag);
							resultString = "byte[" + vectorOfByte.length + "]";
							break;
					}
					case 30: {
							short vectorOfShort[] = data.extractShortArray(tag);
							resultString = "short[" + vectorOfShort.length + "]";
							break;
					}
					case 80: {
							String vectorOfString[] = data.extractStringArray(tag);
							resultString = "string[" + vectorOfString.length + "]";
							break;
					}
					case 40: {
							int vectorOfInt[] = data.extractIntArray(tag);
							resultString = "int[" + vectorOfInt.length + "]";
							break;
					}
					case 50: {
							long vectorOfLong[] = data.extractLongArray(tag);
							resultString = "long[" + vectorOfLong.length + "]";
							break;
					}
					case 60: {
							float vectorOfFloat[] = data.extractFloatArray(tag);
							resultString = "float[" + vectorOfFloat.length + "]";
							break;
					}
					case 70: {
							double vectorOfDouble[] = data.extractDoubleArray(tag);
							resultString = "double[" + vectorOfDouble.length + "]";
							break;
					}
					default:
							resultString = "Unknown type";
		}
		return resultString;
	}


	/**
	 * About getting value as string: convert all Strings, booleans, integers and
	 * floats to it's string representation.
	 */
	private String getFieldValueAsString(String tag, DipData data) throws BadParameter, TypeMismatch {
		String resultString;
		// Uses the same type codes as makeFieldTypeAsString, so each field's Type and Value
		// columns agree.
		switch (data.getValueType(tag)) {
					case 1:
						resultString = Boolean.toString(data.extractBoolean(tag));
						break;

					case 2:
						resultString = Byte.toString(data.extractByte(tag));
						break;

					case 3:
						resultString = Short.toString(data.extractShort(tag));
						break;

					case 8:
						resultString = data.extractString(tag);
						break;

					case 4:
						resultString = Integer.toString(data.extractInt(tag));
						break;

					case 5:
						resultString = Long.toString(data.extractLong(tag));
						break;

					case 6:
						resultString = Float.toString(data.extractFloat(tag));
						break;

					case 7:
						resultString = Double.toString(data.extractDouble(tag));
						break;

					// arrays are written as comma separated lists
					case 10: {
							// Every element is followed by a comma, so {1,2} becomes "1,2," and an
							// empty array becomes "".
							boolean vectorOfBool[] = data.extractBooleanArray(tag);
							resultString = "";
							for (int i = 0; i < vectorOfBool.length; i++)
								resultString = resultString + Boolean.toString(vectorOfBool[i]) + ",";
							break;
					}
					case 20: {
							byte vectorOfByte[] = data.extractByteArray(tag);
							resultString = "";
							for (int i = 0; i < vectorOfByte.length; i++)
								resultString = resultString + Byte.toString(vectorOfByte[i]) + ",";
							break;
					}
					case 30: {
							short vectorOfShort[] = data.extractShortArray(tag);
							resultString = "";
							for (int i = 0; i < vectorOfShort.length; i++)
								resultString = resultString + Short.toString(vectorOfShort[i]) + ",";
							break;
					}
					case 80: {
							String vectorOfString[] = data.extractStringArray(tag);
							resultString = "";
							for (int i = 0; i < vectorOfString.length; i++)
								resultString = resultString + vectorOfString[i] + ",";
							break;
					}
					case 40: {
							int vectorOfInt[] = data.extractIntArray(tag);
							resultString = "";
							for (int i = 0; i < vectorOfInt.length; i++)
								resultString = resultString + Integer.toString(vectorOfInt[i]) + ",";
							break;
					}
					case 50: {
							long vectorOfLong[] = data.extractLongArray(tag);
							resultString = "";
							for (int i = 0; i < vectorOfLong.length; i++)
								resultString = resultString + Long.toString(vectorOfLong[i]) + ",";
							break;
					}
					case 60: {
							float vectorOfFloat[] = data.extractFloatArray(tag);
							resultString = "";
							for (int i = 0; i < vectorOfFloat.length; i++)
								resultString = resultString + Float.toString(vectorOfFloat[i]) + ",";
							break;
					}
					case 70: {
							double vectorOfDouble[] = data.extractDoubleArray(tag);
							resultString = "";
							for (int i = 0; i < vectorOfDouble.length; i++)
								resultString = resultString + Double.toString(vectorOfDouble[i]) + ",";
							break;
					}
					default:
							// An unrecognised type code shows "?????" in the Value column rather
							// than throwing.
							resultString = "?????";
		}
		return resultString;
	}


	/**
	 * This function is called each time there a new "set" data is receives from
	 * the subscription.
	 */
	public void handleMessage(DipSubscription dipSubscription, DipData dipData) {
    // set main frame selection allowed when an update has been received
    DipMainFrame.setSelectionAllowed(true);		
		connectionOk = true;
		// The timestamp is shown in local format, followed by the raw milliseconds in parentheses,
		// before the quality word and the quality string.
		long theTime = dipData.extractDipTime().getAsMillis();
		Date date = new Date(theTime);
		SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS z");
		String dateString = format.format(date);
		String qualString = dateString + "(" + theTime + ") ~ Quality = ";
		int qual = dipData.extractDataQuality();
		String resQual;
		// The quality codes map as follows: 0 Bad, 1 Good, 2 Uncertain, -1 Uninitialized; any
		// other value is shown as UNKNOWN QUALITY.
		switch (qual) {
						case 0:
							resQual = qualString + "Bad";
							break;

						case 1:
							resQual = qualString + "Good";
							break;

						case 2:
							resQual = qualString + "Uncertain";
							break;

						case -1:
							resQual = qualString + "Uninitialized";
							break;

						default:
							resQual = qualString + "UNKNOWN QUALITY";
		}
		resQual = resQual + " : " + dipData.extractQualityString();
		qualityReasonField.setText(resQual);
		// An uninitialized message updates only the quality line; it neither builds rows nor
		// writes to the log.
		if (qual == -1) {
			return;
		}
		// we have a message, set up the tags
		String tags[] = dipData.getTags();

		if (!fieldsSetUp) {
			try {
				for (int i = 0; i < tags.length; i++) {
          // Field types are fixed from this first message, and rows appear in the order of its
          // tags.
          subscriptionTableData.addField(tags[i], makeFieldTypeAsString(tags[i], dipData));
				}
			} catch (DipException e) {}
			// eat it

			fieldsSetUp = true;
			// The model is attached only after all rows are added, and the column widths are set
			// after that because the columns exist only once a model is attached.
			fieldTable.setModel(subscriptionTableData);
			fieldTable.getColumnModel().getColumn(0).setPreferredWidth(40);
			fieldTable.getColumnModel().getColumn(1).setMaxWidth(80);
			fieldTable.getColumnModel().getColumn(2).setPreferredWidth(80);

			pack();

		}

		/*
		 * Set the values of the fields. Pay attention to the order of creation of
		 * the fields. The order is important for setting the values. We try to
		 * parse field types and to convert values to strings.
		 */

		if ((logEnabled.isSelected()) && (!isHeaderWritten)) {
			// The header is one line: "QalityMessage", then ", Field(\"tag\")" for each tag in tag
			// order.
			try {
				// write first column name
				logFileWriter.write("QalityMessage");
				// write all the publication values names
				for (int i = 0; i < tags.length; i++) {
					logFileWriter.write(", Field(\"" + tags[i] + "\")");
				}
				logFileWriter.write("\n");
				logFileWriter.flush();
				isHeaderWritten = true;
			} catch (Exception e) {
				// A header write failure resets the logging state the same way unchecking the box
				// does, but without going through the listener.
				logEnabled.setSelected(false);
				try { logFileWriter.close(); } catch (Exception ce) {}
				isHeaderWritten = false;
				logEnabled.setText("Click here to enable log. Logging is disabled.");
				logEnabled.setFont(new Font(logEnabled.getFont().getFamily(), Font.PLAIN, logEnabled.getFont().getSize()));
				JOptionPane.showMessageDialog(null, e.getMessage(), "Error", javax.swing.JOptionPane.ERROR_MESSAGE);
				System.err.println("Error: " + e.getMessage());
			}
		}

		try {
			String valString;
			if (logEnabled.isSelected()) {
				// Each log line is the quality string, then ", value" for each tag, in the same
				// order as the header.
				logFileWriter.write(resQual);
			}
			for (int i = 0; i < tags.length; i++) {
				valString = getFieldValueAsString(tags[i], dipData);
				subscriptionTableData.setFieldValue(tags[i], valString);

				if (logEnabled.isSelected()) {

					logFileWriter.write(", " + valString);
				}
			}
			if (logEnabled.isSelected()) {
				// write new line 
				logFileWriter.write("\n");

				// switch between the two log parts when the current one grows too big
				if (logFile.length() > 1048576) {
					logFileWriter.close();
					if (logPart.equals("_1")) {
						logPart = "_2";
					} else {
						logPart = "_1";
					}
					logFile = new File(System.getProperty("user.home") + "/DipBrowserLogs/" + fileName + logPart);
					// The other part is opened with truncation, so its older content is
					// overwritten when the logs alternate.
					logFileWriter = new BufferedWriter(new FileWriter(logFile, false));
					isHeaderWritten = false;
				} else {
					logFileWriter.flush();
				}
			}
		} catch (Exception e) {
			// A DipException from reading a field is only printed and logging stays on; any other
			// exception, such as a write failure, switches logging off.
			if (e instanceof DipException) {
				e.printStackTrace();
			} else {
				logEnabled.setSelected(false);
				try { logFileWriter.close(); } catch (Exception ce) {}
				isHeaderWritten = false;
				logEnabled.setText("Click here to enable log. Logging is disabled.");
				logEnabled.setFont(new Font(logEnabled.getFont().getFamily(), Font.PLAIN, logEnabled.getFont().getSize()));
				JOptionPane.showMessageDialog(null, e.getMessage(), "Error", javax.swing.JOptionPane.ERROR_MESSAGE);
				System.err.println("Error: " + e.getMessage());
			}
		}
	}


	/**
	 * Marks the subscription as disconnected.
	 */
	public void disconnected(DipSubscription dipSubscription, String reason) {
		// A disconnect does not free the subscription; only the timer action or exitForm destroys
		// it.
		connectionOk = false;
		connectedInfoField.setBackground(Color.red);
		connectedInfoField.setText("Disconnected");

	}


	/**
	 * Marks the subscription as connected and enables the controls.
	 */
	public void connected(DipSubscription subscription) {
		getServerInfoButton.setEnabled(true);
		logEnabled.setEnabled(true);

		// set main frame selection allowed when connections has been established
		DipMainFrame.setSelectionAllowed(true);
		connectionOk = true;
		connectedInfoField.setBackground(Color.green);
		connectedInfoField.setText("Connected");

	}


	/**
	 * Prints the message of the received exception.
	 */
	public void handleException(DipSubscription subscription, Exception exception) {
		System.out.println("Error " + exception.getMessage());
	}


	/**
	 * Tells if the connection is OK
	 *
	 * @return   true if connection is OK
	 */
	public boolean isConnectionOk() {
		return connectionOk;
	}


  /**
   * Not blocking dipFactory destroy.
   */
  private class DipFactoryDestroyThread implements Runnable {
    /**
     * Main-frame selection is re-enabled only when destroyDipSubscription returns normally; on a
     * DipException it stays as it was.
     */
    public void run() {
      try {        
        if (dipFactory!=null&&subscription!=null) { 
          dipFactory.destroyDipSubscription(subscription);
          // when unsubscribing succeeds, we reenable main frame
          // selection to allow to select new system
          DipMainFrame.setSelectionAllowed(true);          
        }  
      } catch (DipException ex) {
        ex.printStackTrace();
      }
    }
  }  
} // end of class
