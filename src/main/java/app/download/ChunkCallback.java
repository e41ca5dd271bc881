/*
 * Receives per-buffer byte counts and one final result from each chunk.
 */
package app.download;

public interface ChunkCallback {
	public void onProgress(long increment, int index);

	public void onFinished(boolean success, Exception error, int errorCode, DownloadBlock range, long length);
}
