/*
 * Runs DownloadManager against a RangeServer that serves one body and records each requested path
 * and Range header. Listener callbacks are collected as text in a shared events list. Tasks are
 * queued with submitAndSchedule and run one at a time. Tests poll events with await or
 * awaitProgress and compare the written files with server.body. ProgressStore is the on-disk
 * record of a task's blocks: pause saves it, and a later run resumes from its offset.
 */
package app.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;

import app.core.AppState;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    @Rule
    public final TemporaryFolder dir = new TemporaryFolder();
    /**
     * JUnit creates a new test instance for each test, so each test gets its own server, which
     * stop shuts down afterwards.
     */
    private final RangeServer server = new RangeServer();
    /**
     * A Vector is used because callbacks arrive from other threads while the test thread polls.
     */
    private final List<String> events = new Vector<>();

    public DownloadManagerTest() throws Exception {
    }

    @After
    public void stop() {
        server.stop();
    }

    private DownloadTask task(String name) {
        DownloadTask task = new DownloadTask();
        task.url = server.url(name);
        task.savePath = new File(dir.getRoot(), name).getPath();
        // totalLength is preset to the body's length, the value the final progress event and the
        // saved files are checked against.
        task.totalLength = server.body.length;
        task.listener = new DownloadManager.DownloadListener() {
            public void onComplete(DownloadTask t) {
                events.add("done " + t.url);
            }

            public void onError(Exception error, int errorCode, DownloadTask t) {
                events.add("error " + errorCode);
            }

            public void onProgress(long downloadedBytes, long totalBytes, long speed) {
                events.add("progress " + downloadedBytes);
            }
        };
        return task;
    }

    private void await(String event) throws InterruptedException {
        // Polls up to 200 times at 50 ms, about 10 s, then fails and shows the events seen so far.
        for (int i = 0; i < 200 && !events.contains(event); i++) Thread.sleep(50);
        assertTrue(event + " in " + events, events.contains(event));
    }

    private void awaitProgress() throws InterruptedException {
        // Waits for at least five events, about 4 s at most, without failing. Pause and cancel are
        // then called and checked to have stopped the file short.
        for (int i = 0; i < 200 && events.size() < 5; i++) Thread.sleep(20);
    }

    @Test
    public void downloadsTasksOneAfterTheOther() throws Exception {
        DownloadManager manager = new DownloadManager();
        DownloadTask a = task("a.bin");
        DownloadTask b = task("b.bin");
        DownloadTask chunked = task("chunked.bin");
        manager.submitAndSchedule(a);
        manager.submitAndSchedule(b);
        // A second task for b.bin is queued while one is already queued, yet only one b.bin
        // request reaches the server.
        manager.submitAndSchedule(task("b.bin"));
        manager.submitAndSchedule(chunked);
        await("done " + chunked.url);
        assertArrayEquals(server.body, Files.readAllBytes(new File(chunked.savePath).toPath()));
        // a is done before the last progress 0 event, which shows the tasks run one after another.
        assertTrue(events.indexOf("done " + a.url) < events.lastIndexOf("progress 0"));
        assertTrue(events.contains("progress " + server.body.length));
        assertArrayEquals(server.body, Files.readAllBytes(new File(a.savePath).toPath()));
        assertArrayEquals(server.body, Files.readAllBytes(new File(b.savePath).toPath()));
        Thread.sleep(300);
        assertEquals(1, server.ranges.stream().filter(r -> r.startsWith("/b.bin")).count());
        // No .tmp file is left beside b's finished file.
        assertFalse(new File(b.savePath + ".tmp").exists());
        DownloadTask noPath = task("c.bin");
        noPath.savePath = "";
        // The bare task has no url and noPath has an empty savePath; both must be refused with
        // IllegalArgumentException.
        for (DownloadTask bad : new DownloadTask[]{new DownloadTask(), noPath}) {
            try {
                manager.submitAndSchedule(bad);
                throw new AssertionError("an empty url or savePath must be refused");
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void pauseSavesProgressAndResumeContinuesFromIt() throws Exception {
        DownloadManager manager = new DownloadManager();
        DownloadTask a = task("a.bin");
        manager.submitAndSchedule(a);
        awaitProgress();
        manager.pause();
        Thread.sleep(100);
        ProgressStore saved = new ProgressStore(a.url, a.savePath);
        // Pausing saves a record that reopens as complete, with an offset strictly between 0 and
        // the body length.
        assertTrue(saved.complete);
        long offset = saved.getDownloadedBytes();
        assertTrue(offset > 0 && offset < server.body.length);

        manager.resume();
        await("done " + a.url);
        // Resume requests the rest of the file with a Range that starts at the saved offset.
        assertTrue(server.ranges.toString(), server.ranges.contains("/a.bin bytes=" + offset + "-"));
        assertArrayEquals(server.body, Files.readAllBytes(new File(a.savePath).toPath()));

        // a new manager picks up a record left by an earlier run
        events.clear();
        DownloadTask b = task("b.bin");
        ProgressStore record = new ProgressStore(b.url, b.savePath);
        record.setTotalLength(server.body.length);
        // One block covering the whole body, advanced by 1000 bytes, plus the first 1000 bytes
        // already on disk, make a fresh manager request bytes=1000-.
        record.addBlock(0, server.body.length - 1, 0);
        record.updateBlock(1000, 0);
        record.save();
        Files.write(new File(b.savePath).toPath(), java.util.Arrays.copyOf(server.body, 1000));
        new DownloadManager().submitAndSchedule(b);
        await("done " + b.url);
        assertTrue(server.ranges.contains("/b.bin bytes=1000-"));
        assertArrayEquals(server.body, Files.readAllBytes(new File(b.savePath).toPath()));
    }

    @Test
    public void cancelStopsTheRunningTaskAndCancelAllEmptiesTheQueue() throws Exception {
        DownloadManager manager = new DownloadManager();
        DownloadTask a = task("a.bin");
        manager.submitAndSchedule(a);
        manager.submitAndSchedule(task("b.bin"));
        awaitProgress();
        manager.cancelTask(a.url);
        assertFalse(manager.isDownloading());
        // Cancelling the running task leaves b.bin pending. cancelAll then empties the queue and
        // leaves the manager paused.
        assertTrue(manager.hasPendingTasks());
        manager.cancelAll();
        assertFalse(manager.hasPendingTasks());
        assertTrue(manager.isPaused());
        Thread.sleep(1000);
        // After a second, a's file is still shorter than the body, so the cancelled download did
        // not continue.
        assertTrue(new File(a.savePath).length() < server.body.length);

        // after cancelAll a new task runs and the cancelled one stays stopped
        DownloadTask d = task("d.bin");
        events.clear();
        manager.submitAndSchedule(task("x.bin"));
        awaitProgress();
        manager.cancelAll();
        manager.submitAndSchedule(d);
        await("done " + d.url);
        // x.bin was requested only once, so submitting d after cancelAll does not restart x.
        assertEquals(1, server.ranges.stream().filter(r -> r.startsWith("/x.bin")).count());

        // after a failure the next task starts while AppState reports the network
        AppState.getInstance().init(RuntimeEnvironment.getApplication(), "p");
        manager = new DownloadManager();
        DownloadTask c = task("c.bin");
        manager.submitAndSchedule(task("missing.bin"));
        manager.submitAndSchedule(c);
        await("error 404");
        await("done " + c.url);
    }

    @Test
    public void progressRecordRoundTrip() {
        String path = new File(dir.getRoot(), "r.bin").getPath();
        ProgressStore store = new ProgressStore("http://h/r.bin", path);
        assertFalse(store.complete);
        store.setTotalLength(3000);
        store.addBlock(0, 1499, 0);
        store.addBlock(1500, 2999, 1);
        // Block 1 spans 1500 to 2999, and adding 700 moves its start to 2200, with 700 bytes
        // downloaded. updateBlock(5, 7) names a block that does not exist, and the total stays
        // 700.
        store.updateBlock(700, 1);
        store.updateBlock(5, 7);
        assertTrue(store.save());

        ProgressStore loaded = new ProgressStore("http://h/r.bin", path);
        assertTrue(loaded.complete);
        assertEquals(700, loaded.getDownloadedBytes());
        assertEquals(3000, loaded.getTotalLength());
        assertEquals(2200, loaded.getBlock(1).start);
        assertEquals(2999, loaded.getBlock(1).end);
        // With only 700 of 3000 bytes done, isComplete is false. A record for another url at the
        // same path does not load.
        assertFalse(loaded.isComplete());
        assertFalse(new ProgressStore("http://h/other.bin", path).complete);
    }
}
