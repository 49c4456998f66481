// Stand-in for the cern.dip library (not the real library): see README.md.
package cern.dip;

/**
 * Thrown when a field is asked for that the data does not hold.
 */
public class BadParameter extends DipException {

	private static final long serialVersionUID = 1L;

	public BadParameter(String message) {
		super(message);
	}
}
