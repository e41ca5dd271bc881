/*
 * Plain holder for one download request; url, savePath and totalLength must be set.
 */
package app.download;

public class DownloadTask {
	public String id;
	public String url;
	public String fileName;
	public long totalLength;
	public int priority;
	public String savePath;
	public DownloadManager.DownloadListener listener;
}
