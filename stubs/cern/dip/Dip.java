// Stand-in for the cern.dip library (not the real library): see README.md.
package cern.dip;

/**
 * Entry point of the library.
 */
public class Dip {

	public static DipFactory create(String name) {
		return new DipFactory();
	}
}
