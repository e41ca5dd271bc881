/*
 * Downloads one task's file. start, on the executor, builds a ProgressStore from any matching temp
 * record, splits a fresh download into byte blocks or reuses saved ones, and launches a
 * ChunkDownloader per unfinished block. Chunk threads report back through the synchronized
 * ChunkCallback methods, which advance the shared block objects, persist progress and forward it
 * to the task's listener. The first finish or failure ends the task and asks the queue for the
 * next one; pause stops the chunks and saves progress so resume or a later start can continue from
 * the temp record.
 */
package app.download;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

public class DownloadWorker implements ChunkCallback {
	// Number of byte ranges a download is split into
	private static final int BLOCK_COUNT = 1;
	private File file;
	private long downloadedLength;
	private ProgressStore store;
	private long totalLength;
	private boolean stopped;
	private Vector<ChunkDownloader> chunks;
	/**
	 * Class-wide, so all workers share one once-per-second save throttle; zero means the next
	 * progress call only arms the timer.
	 */
	private static long lastNotifyTime;
	private boolean errored;
	private long sessionStartTime;
	private long sessionBytes;
	protected TaskExecutor executor;
	protected DownloadQueue queue;
	protected DownloadTask task;

	public DownloadWorker(DownloadTask task) {
		this.chunks = new Vector<ChunkDownloader>();
		this.totalLength = 0;
		this.downloadedLength = 0;
		this.task = task;
		this.stopped = false;
	}

	private void notifyComplete() {
		if (this.task != null && this.task.listener != null) {
			this.task.listener.onComplete(this.task);
		}
	}

	private void resetSessionTimer() {
		this.sessionStartTime = System.currentTimeMillis();
		this.sessionBytes = 0;
	}

	private void notifyProgress(long downloaded, long total, long speed) {
		if (this.task != null && this.task.listener != null) {
			this.task.listener.onProgress(downloaded, total, speed);
		}
	}

	/**
	 * Setting stopped before cancelling makes callbacks still arriving from chunk threads return
	 * early. With deleteFile both the progress record and the partial output go; otherwise the
	 * record is saved so a later start can resume.
	 */
	private void stop(boolean deleteFile) {
		if (this.chunks != null) {
			this.stopped = true;
			for (ChunkDownloader chunk : this.chunks) {
				chunk.cancel();
			}

			if (this.store != null) {
				DownloadWorker.lastNotifyTime = 0;

                if (deleteFile) {
                    this.store.deleteTempFile();

                    if (this.file != null && this.file.exists()) {
                        this.file.delete();
                    }
                } else {
                    this.store.save();
                }
			}

			this.chunks.clear();
		}
	}

	/**
	 * Example with BLOCK_COUNT 1 and totalLength 1000: BLOCK_SZ is 1000 and the only block is
	 * 0..999. With 3 blocks the same length gives 0..332, 333..665 and 666..999.
	 */
	private void splitRanges(long totalLength) {
		this.store.setTotalLength(totalLength);
		long START = 0L;
		long BLOCK_SZ = totalLength / BLOCK_COUNT;
		// The last block takes the remainder up to the final byte
		for (int i = 0; i < BLOCK_COUNT; i++) {
			long end = i < BLOCK_COUNT - 1 ? START + BLOCK_SZ - 1 : totalLength - 1;
			this.store.addBlock(START, end, i);
			START += BLOCK_SZ;
		}
	}

	private void startChunks() throws IOException {
		String path = this.task.savePath;
		this.file = new File(path);
		if (!this.file.exists() && !this.file.getParentFile().exists()) {
			this.file.getParentFile().mkdirs();
		}

		// Blocks are the store's own objects, so chunks advance the same ranges the store saves; a
		// block whose start has passed its inclusive end gets no downloader.
		int N = this.store.getBlockCount();
		if (N > 0) {
			Vector<ChunkDownloader> downloaders = new Vector<ChunkDownloader>();
			for (int i = 0; i < N; i++) {
				DownloadBlock range = this.store.getBlock(i);
				if (range.end - range.start < 0L) {
					continue;
				}

				String url = this.task.url;
				ChunkDownloader dlr = new ChunkDownloader(url, range, this.file, true);
				dlr.setListener(this);
				downloaders.add(dlr);
			}

			N = downloaders.size();
			for (int i = N - 1; i >= 0; i--) {
				this.executor.execute(downloaders.get(i));
			}

			this.chunks = downloaders;
		}
	}

	@Override
	public synchronized void onProgress(long increment, int index) {
		try {
			if (this.stopped) {
				return;
			}

			DownloadManager.DownloadListener listener = this.task.listener;
			if (this.store != null) {
				this.store.updateBlock(increment, index);
				this.downloadedLength = this.store.getDownloadedBytes();
				long speed = 0L;
				// Persist progress at most once per second
				if (DownloadWorker.lastNotifyTime == 0L) {
					DownloadWorker.lastNotifyTime = System.currentTimeMillis();
				} else if (System.currentTimeMillis() - DownloadWorker.lastNotifyTime >= 1 * 1000L) {
					DownloadWorker.lastNotifyTime = System.currentTimeMillis();
					this.store.save();
				}

				// Speed is bytes this session per second, e.g. 50000 bytes over 2000 ms gives
				// 25000.
				this.sessionBytes += increment;
				if (this.sessionStartTime > 0L) {
					speed = this.sessionBytes * 1000L / Math.max(1L, System.currentTimeMillis() - this.sessionStartTime);
				} else {
					this.sessionStartTime = System.currentTimeMillis();
				}

				if (listener != null) {
					listener.onProgress(this.downloadedLength, this.totalLength, speed);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	protected void notifyError(Exception e, int errorCode) {
		if (this.task != null && this.task.listener != null) {
			this.task.listener.onError(e, errorCode, this.task);
		}
	}

	public boolean isNetworkAvailable() {
		if (this.queue != null) {
			return this.queue.isNetworkAvailable();
		}

		return true;
	}

	public boolean isStopped() {
		return this.stopped;
	}

	protected void destroy() {
		try {
			this.pause();
			this.queue = null;
			this.executor = null;
			this.store = null;
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Continues a stopped worker with its in-memory blocks, without re-splitting; after destroy
	 * the store is gone, so it falls back to start, which rebuilds it from the temp record.
	 * Failures are reported with code 1001.
	 */
	void resume() {
		try {
			this.stopped = false;
			this.errored = false;
			if (this.store != null) {
				if (this.store.isComplete()) {
					this.store.deleteTempFile();
					this.notifyComplete();
					if (this.queue != null) {
						this.queue.startNext();
					}
				} else {
					this.totalLength = this.store.getTotalLength();
					this.downloadedLength = this.store.getDownloadedBytes();
					this.resetSessionTimer();
					this.notifyProgress(this.downloadedLength, this.totalLength, 0);
					this.startChunks();
				}
			} else {
				this.start();
			}
		} catch (Throwable e) {
			e.printStackTrace();
			this.notifyError(new Exception(e), 1001);
		}
	}

	/**
	 * The store's complete flag only means a temp record for this URL was loaded; without one, a
	 * fresh download is split, saved once and started, while a loaded record either finishes at
	 * once or resumes its blocks.
	 */
	void start() {
		this.executor.execute(new Runnable() {
			@Override
			public void run() {
				DownloadWorker.this.stopped = false;
				DownloadWorker.this.errored = false;
				DownloadWorker.this.store = new ProgressStore(DownloadWorker.this.task.url, DownloadWorker.this.task.savePath);
				DownloadWorker.this.downloadedLength = 0;
				if (!DownloadWorker.this.store.complete) {
					try {
						// The length comes from the task, not the server; with 0 the only block is
						// 0..-1 and startChunks launches nothing.
						DownloadWorker.this.totalLength = DownloadWorker.this.task.totalLength;
						DownloadWorker.this.resetSessionTimer();
						DownloadWorker.this.notifyProgress(DownloadWorker.this.downloadedLength, DownloadWorker.this.totalLength, 0);
						DownloadWorker.this.splitRanges(DownloadWorker.this.totalLength);
						DownloadWorker.lastNotifyTime = 0;
						DownloadWorker.this.store.save();
						DownloadWorker.this.startChunks();
					} catch (Throwable e) {
						e.printStackTrace();
						DownloadWorker.this.notifyError(new Exception(e), 1002);
					}
				} else {
					try {
						DownloadWorker.this.totalLength = DownloadWorker.this.store.getTotalLength();
						DownloadWorker.this.downloadedLength = DownloadWorker.this.store.getDownloadedBytes();
						if (DownloadWorker.this.store.isComplete()) {
							DownloadWorker.this.store.deleteTempFile();
							DownloadWorker.this.notifyComplete();
							if (DownloadWorker.this.queue != null) {
								DownloadWorker.this.queue.startNext();
							}
						} else {
							DownloadWorker.this.resetSessionTimer();
							DownloadWorker.this.notifyProgress(DownloadWorker.this.downloadedLength, DownloadWorker.this.totalLength, 0);
							DownloadWorker.this.startChunks();
						}
					} catch (Throwable e) {
						e.printStackTrace();
						DownloadWorker.this.notifyError(new Exception(e), 1002);
					}
				}
			}
		});
	}

	protected void pause() {
		this.stop(false);
	}

	@Override
	public synchronized void onFinished(boolean success, Exception error, int errorCode, DownloadBlock range, long length) {
		if (this.errored) {
			return;
		}

		if (this.stopped) {
			return;
		}

		// A failed task is not requeued: its progress is saved, the listener gets the error with
		// the last HTTP status as code, and the next task starts only if the network is reported
		// available.
		if (!success) {
			this.errored = true;
			this.store.save();
			this.pause();
			this.notifyError(error, errorCode);
			if (this.isNetworkAvailable() && this.queue != null) {
				this.queue.startNext();
			}

			return;
		}

		this.store.isComplete();
		this.errored = true;
		this.store.deleteTempFile();
		this.notifyComplete();
		if (this.queue != null) {
			this.queue.startNext();
		}
	}
}
