/*
 * Runs download tasks one at a time. Submitted tasks wait in a FIFO vector, and a single current
 * DownloadWorker downloads the head task on a shared two-thread executor. When a worker finishes
 * or fails it calls startNext through DownloadQueue, which drops that worker and starts the next
 * pending task unless the manager is paused. Callers normally use submitAndSchedule, since
 * submitTask alone only queues.
 */
package app.download;

import android.text.TextUtils;

import app.core.AppState;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class DownloadManager implements DownloadQueue {
	public interface DownloadListener {
		void onComplete(DownloadTask task);

		void onError(Exception error, int errorCode, DownloadTask task);

		void onProgress(long downloadedBytes, long totalBytes, long speed);
	}

	private boolean paused;
	private Vector<DownloadTask> pendingTasks = new Vector<DownloadTask>(4);
	private DownloadWorker currentWorker = null;
	private TaskExecutor executor = new TaskExecutor();

	/**
	 * Takes the oldest task; callers check hasPendingTasks first, because removing index 0 from an
	 * empty vector throws.
	 */
	private DownloadTask takeNextTask() {
		synchronized (pendingTasks) {
			return pendingTasks.remove(0);
		}
	}

	/**
	 * A URL already waiting is not queued twice, so a second task for it, with its own listener,
	 * is dropped silently.
	 */
	private void addPendingTask(DownloadTask task) {
		try {
			if (!hasPendingUrl(task.url)) {
				pendingTasks.add(task);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public synchronized boolean isNetworkAvailable() {
		return AppState.getInstance().isNetworkConnected();
	}

	@Override
	public synchronized void startNext() {
		currentWorker = null;
		if (paused) {
			return;
		}

		if (hasPendingTasks()) {
			DownloadWorker worker = new DownloadWorker(takeNextTask());
			currentWorker = worker;
			worker.queue = this;
			worker.executor = this.executor;
			worker.start();
		}
	}

	public synchronized void submitTask(DownloadTask newTask) {
		if (TextUtils.isEmpty(newTask.url) || TextUtils.isEmpty(newTask.savePath)) {
			throw new IllegalArgumentException("The url or savepath is null or empty.");
		}

		if (currentWorker == null || currentWorker.task == null) {
			addPendingTask(newTask);
			return;
		}

		// A task for the URL currently downloading replaces the running task's data
		if (newTask.url.equals(currentWorker.task.url)) {
			// Later progress and completion callbacks go to the new task's listener, while chunks
			// already running keep the old URL and file.
			currentWorker.task = newTask;
			return;
		}

		addPendingTask(newTask);
	}

	public synchronized void cancelTask(String url) {
		try {
			if (pendingTasks.size() > 0) {
				List<DownloadTask> markedTasks = new ArrayList<DownloadTask>(2);
				for (DownloadTask t : pendingTasks) {
					if (t != null && t.url != null && t.url.equals(url)) {
						markedTasks.add(t);
					}
				}

				if (markedTasks.size() > 0) {
					pendingTasks.removeAll(markedTasks);
				}
			}

			// Destroying the running worker saves its progress record and stops its chunks, but no
			// next task is started here; the queue stays idle until scheduleNext or resume.
			if (currentWorker != null) {
				if (currentWorker.task != null && url.equals(currentWorker.task.url)) {
					currentWorker.destroy();
					currentWorker = null;
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public synchronized boolean isDownloading() {
		return currentWorker != null && !currentWorker.isStopped();
	}

	public boolean hasPendingUrl(String url) {
		for (int i = pendingTasks.size() - 1; i >= 0; i--) {
			DownloadTask task = pendingTasks.get(i);
			if (task != null && task.url != null && task.url.equals(url)) {
				return true;
			}
		}
		return false;
	}

	public boolean hasPendingTasks() {
		synchronized (pendingTasks) {
			return pendingTasks.size() > 0;
		}
	}

	public boolean isPaused() {
		return paused;
	}

	public synchronized void pause() {
		if (paused) {
			return;
		}

		paused = true;
		if (currentWorker != null) {
			currentWorker.pause();
		}
	}

	public synchronized void resume() {
		if (!paused && currentWorker != null) {
			return;
		}

		paused = false;
		if (currentWorker != null) {
			currentWorker.start();
		} else {
			scheduleNext();
		}
	}

	/**
	 * Clears the paused flag whenever there is work; a stopped current worker continues from its
	 * in-memory blocks, a running one is left alone, and otherwise the head task gets a new
	 * worker.
	 */
	public synchronized void scheduleNext() {
		int taskCount = 0;
		synchronized (pendingTasks) {
			taskCount = pendingTasks.size();
		}

		if (taskCount > 0 || currentWorker != null) {
			paused = false;
			if (currentWorker != null) {
				if (currentWorker.isStopped()) {
					currentWorker.queue = this;
					currentWorker.executor = executor;
					currentWorker.resume();
				}
			} else if (taskCount > 0) {
				DownloadTask task = takeNextTask();
				DownloadWorker worker = new DownloadWorker(task);
				currentWorker = worker;
				worker.queue = this;
				worker.executor = executor;
				worker.start();
			}
		}
	}

	public void submitAndSchedule(DownloadTask task) {
		submitTask(task);
		scheduleNext();
	}

	/**
	 * Does nothing if already paused, so a paused manager keeps its pending tasks; otherwise it
	 * stops the worker, keeping its progress file, empties the queue and stays paused.
	 */
	public synchronized void cancelAll() {
		if (paused) {
			return;
		}

		paused = true;
		if (currentWorker != null) {
			currentWorker.destroy();
			currentWorker = null;
		}

		pendingTasks.clear();
	}
}
