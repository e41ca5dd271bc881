/*
 * Keeps one download's byte blocks and byte counters, persisted to a record file at the save path
 * plus ".tmp". The constructor loads that file when it exists and names the same URL; the worker
 * then advances blocks through updateBlock, calls save periodically and on stop, and deletes the
 * file once the download completes.
 */
package app.download;

import android.util.SparseArray;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class ProgressStore {
	private String url;
	private String tempPath;
	private SparseArray<DownloadBlock> blocks;
	private long downloadedBytes;
	private long totalLength;
	protected boolean complete;

	/**
	 * complete holds loadProgress's result: true when a matching record was read, not whether all
	 * bytes arrived.
	 */
	public ProgressStore(String url, String dest) throws IllegalStateException {
		this.downloadedBytes = 0;
		this.url = url;
		this.tempPath = dest + ".tmp";
		this.complete = this.loadProgress(url);
	}

	DownloadBlock getBlock(int index) {
		return this.blocks == null ? null : this.blocks.get(index);
	}

	public void deleteTempFile() {
		try {
			File file = new File(this.tempPath);
			if (file.exists()) {
				file.delete();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	void setTotalLength(long totalLength) {
		this.totalLength = totalLength;
	}

	/**
	 * An unknown index is ignored, so progress for a block not in the store changes nothing.
	 */
	synchronized void updateBlock(long increment, int index) {
		DownloadBlock range = this.blocks.get(index);
		if (range == null) {
			return;
		}

		this.advanceBlock(range, increment);
	}

	void addBlock(long start, long end, int index) {
		if (this.blocks == null) {
			this.blocks = new SparseArray<DownloadBlock>();
		}

		DownloadBlock range = new DownloadBlock();
		range.start = start;
		range.end = end;
		range.index = index;
		this.blocks.append(index, range);
	}

	/**
	 * increment is a byte count, not a position: it moves the block start forward and adds to the
	 * running total.
	 */
	void advanceBlock(DownloadBlock block, long increment) {
		block.start += increment;
		this.downloadedBytes += increment;
	}

	// Temp file layout: url, block count, downloaded bytes, total length, then start/end per block
	boolean loadProgress(String url) {
		FileInputStream fis = null;
		DataInputStream dis = null;

		try {
			this.complete = false;
			File file = new File(this.tempPath);
			if (!file.exists()) {
				return false;
			}

			fis = new FileInputStream(file);
			dis = new DataInputStream(fis);
			this.url = dis.readUTF();
			// A record for another URL is ignored but left on disk until the next save overwrites
			// it.
			if (!url.equals(this.url)) {
				this.url = url;
				return false;
			}

			int count = dis.readInt();
			this.downloadedBytes = dis.readLong();
			this.totalLength = dis.readLong();
			if (this.blocks != null) {
				this.blocks.clear();
			}

			this.blocks = new SparseArray<DownloadBlock>();
			for (int i = 0; i < count; i++) {
				DownloadBlock range = new DownloadBlock();
				range.start = dis.readLong();
				range.end = dis.readLong();
				range.index = i;
				this.blocks.append(i, range);
			}

			return true;
		} catch (Throwable e) {
			e.printStackTrace();
			this.deleteTempFile();
			return false;
		} finally {
			if (dis != null) {
				try {
					dis.close();
				} catch (Throwable e) {
				}
			}

			if (fis != null) {
				try {
					fis.close();
				} catch (Throwable e) {
				}
			}
		}
	}

	long getTotalLength() {
		return this.totalLength;
	}

	int getBlockCount() {
		return this.blocks == null ? 0 : this.blocks.size();
	}

	public long getDownloadedBytes() {
		return this.downloadedBytes;
	}

	/**
	 * A zero-length download is never complete; e.g. 500 of 1000 bytes is not, 1000 of 1000 is.
	 */
	boolean isComplete() {
		return this.downloadedBytes > 0 && this.downloadedBytes == this.totalLength;
	}

	boolean save() {
		FileOutputStream fos = null;
		DataOutputStream dos = null;
		try {
			File file = new File(this.tempPath);
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}

			fos = new FileOutputStream(file);
			dos = new DataOutputStream(fos);
			// Blocks are keyed 0..count-1 in append order, so get(i) by key matches the order
			// loadProgress reads them back. If blocks is still null the exception is caught and
			// save returns false.
			int count = this.blocks.size();
			dos.writeUTF(this.url);
			dos.writeInt(count);
			dos.writeLong(this.downloadedBytes);
			dos.writeLong(this.totalLength);
			for (int i = 0; i < count; i++) {
				DownloadBlock range = this.blocks.get(i);
				dos.writeLong(range.start);
				dos.writeLong(range.end);
			}

			dos.close();
			try {
				fos.close();
			} catch (Throwable e) {
			}
			return true;
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (dos != null) {
				try {
					dos.close();
				} catch (Throwable e) {
				}
			}

			if (fos != null) {
				try {
					fos.close();
				} catch (Throwable e) {
				}
			}
		}

		return false;
	}
}
