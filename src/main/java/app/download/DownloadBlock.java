/*
 * Inclusive byte range of one chunk; start advances as bytes are stored.
 */
package app.download;

public class DownloadBlock {
	public long start;
	public long end;
	public int index;
}
