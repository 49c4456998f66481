// Stand-in for the cern.dip library (not the real library): see README.md.
package cern.dip;

/**
 * The time stamp of a publish.
 */
public class DipTime {

	private long millis;

	DipTime(long millis) {
		this.millis = millis;
	}

	public long getAsMillis() {
		return millis;
	}
}
