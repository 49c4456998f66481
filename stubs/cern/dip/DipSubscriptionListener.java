// Stand-in for the cern.dip library (not the real library): see README.md.
package cern.dip;

/**
 * Receives the events of a subscription, from the library's own thread.
 */
public interface DipSubscriptionListener {

	void handleMessage(DipSubscription subscription, DipData data);

	void connected(DipSubscription subscription);

	void disconnected(DipSubscription subscription, String reason);

	void handleException(DipSubscription subscription, Exception exception);
}
