// Stand-in for the cern.dip library (not the real library): see README.md.
package cern.dip;

/**
 * An error of the library.
 */
public class DipException extends Exception {

	private static final long serialVersionUID = 1L;

	public DipException(String message) {
		super(message);
	}
}
