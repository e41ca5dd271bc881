/*
 * Lazily creates a two-thread fixed pool on first use; further runnables, both worker start tasks
 * and chunks, wait in its queue.
 */
package app.download;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {
	private ExecutorService pool = null;

	private void ensurePool() {
		if (this.pool == null) {			
			this.pool = Executors.newFixedThreadPool(2);
		}
	}

	public void execute(Runnable task) {
		this.ensurePool();
		this.pool.execute(task);
	}	
}
