/*
 * Lets a worker ask its owner for network state and the next task.
 */
package app.download;

public interface DownloadQueue {
	public boolean isNetworkAvailable();

	void startNext();
}
