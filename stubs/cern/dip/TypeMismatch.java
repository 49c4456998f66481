// Stand-in for the cern.dip library (not the real library): see README.md.
package cern.dip;

/**
 * Thrown when a field is extracted as another type than its own.
 */
public class TypeMismatch extends DipException {

	private static final long serialVersionUID = 1L;

	public TypeMismatch(String message) {
		super(message);
	}
}
