/*
 * Downloads one byte block over HTTP into the shared output file, run as a Runnable on the
 * worker's executor. It requests from the block's current start, writes at that offset, reports
 * every buffer to the ChunkCallback, and after its loop ends reports success or failure once
 * through onFinished. cancel only sets a flag that the read and retry loops check.
 */
package app.download;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class ChunkDownloader implements Runnable {
	private String url;
	private ChunkCallback listener;
	private File file;
	private static long idCounter = 0L;
	private boolean finished;
	private boolean cancelled;
	private boolean resumable;
	private DownloadBlock range;
	private long id;
	String fileName;

	public ChunkDownloader(String url, DownloadBlock range, File file, boolean resumable) {
		this.url = url;
		this.file = file;
		this.resumable = resumable;
		this.range = range;
		this.id = ++ChunkDownloader.idCounter;
		int idx;
		// A URL with no slash past index 0 leaves fileName null.
		if ((idx = url.lastIndexOf("/")) > 0) {
			this.fileName = url.substring(idx + 1);
		}
	}

	private void reportProgress(int increment) {
		if (this.listener != null) {
			this.listener.onProgress(increment, this.range.index);
		}
	}

	private void reportFinished(Exception error, int errorCode, long length) {
		if (this.listener != null) {
			this.listener.onFinished(this.finished, error, errorCode, this.range, length);
		}
	}

	private void download() {
		HttpURLConnection conn = null;
		int responseCode = -1;
		long start = 0L;
		long total = 0L;
		int retry = 0;
		this.finished = false;
		Throwable error = null;		
		// Up to three consecutive attempts; any received data resets the counter
		while (!this.finished) {
			if (this.cancelled || retry >= 3) {
				break;
			}

			retry++;
			// range is the block object the worker's store advances on each progress report, so a
			// retry asks for the byte after the last one reported.
			start = this.range.start;
			conn = null;
			try {
				this.url = this.url.replaceAll(" ", "%20");
				URL loc = new URL(this.url);
				conn = (HttpURLConnection) loc.openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				conn.setRequestMethod("GET");
				conn.setRequestProperty("User-Agent", "Mozilla/5.0 ( compatible ) ");
				conn.setRequestProperty("Accept", "*/*");
				if (this.resumable) {
					conn.setRequestProperty("Range", "bytes=" + start + "-");
				}

				// Set before getContentLength connects: a header can't be added once connected.
				conn.setRequestProperty("Accept-Encoding", "identity");
				total = conn.getContentLength();

				responseCode = conn.getResponseCode();
				// 206 Partial Content is always accepted; a full 200 response only when no Range
				// header was sent. Any other status counts as a failed attempt.
				if (responseCode == 206 || responseCode == 200 && !this.resumable) {
					InputStream is = conn.getInputStream();
					RandomAccessFile raf = new RandomAccessFile(this.file, "rwd");
					raf.seek(start);
					byte[] buf = new byte[4096];
					int count = 0;
					try {
						while (!this.cancelled && (count = is.read(buf, 0, 4096)) > 0) {
							raf.write(buf, 0, count);
							this.reportProgress(count);
							if (retry > 0) {
								retry = 0;
							}
						}

						// Reaching the end of the stream uncancelled is the only way to succeed.
						if (!this.cancelled) {
							this.finished = true;
						}
					} catch (Throwable e) {
						error = e;
					} finally {
						try {
							is.close();
						} catch (Throwable e) {
						}
					}

					try {
						raf.close();
					} catch (Throwable e) {
					}
				}
			} catch (Throwable e) {
				error = e;
			} finally {
				try {
					if (conn != null) {
						conn.disconnect();
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}

			if (this.cancelled) {
				break;
			}

			try {
				// Failed attempts wait one second; three in a row with no data end the loop.
				if (!this.finished) {
					Thread.sleep(1 * 1000L);
				}
			} catch (InterruptedException e) {
			}
		}

		// The last error is wrapped even when none occurred, and the code is the last status
		// received, -1 if none.
		this.reportFinished(new Exception(error), responseCode, total);
	}

	void setListener(ChunkCallback listener) {
		this.listener = listener;
	}

	void cancel() {
		this.cancelled = true;
	}

	@Override
	public void run() {
		this.download();
	}
}
