/*
 * Downloads one file over HTTP into a local file and can resume it from byte counts stored through
 * DownloadDao. start2 launches a ProbeTask that reads the content length, preallocates the file
 * and starts the piece threads. Each DownloadThread writes chunks, persists its block's progress
 * and posts messages to the Handler, which turns them into listener callbacks. Running threads
 * read the shared paused and cancelled flags and the generation counter, so pause, resume, cancel
 * and a newer start2 call take effect between chunks.
 */
package com.gardatra.download;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader {
	private int totalBytes;
	private int downloadedBytes;
	private Handler handler;
	private boolean paused = false;
	private boolean cancelled = false;
	private DownloadListener listener = null;
	private DownloadDao dao;
	private ProbeTask probeTask = null;
	/**
	 * Incremented by each start2 call; probes and threads keep the value from their start and stop
	 * once it moves on.
	 */
	private volatile int generation = 0;

	public FileDownloader(Context context, DownloadListener listener) {
		this.dao = new DownloadDao(context);
		this.listener = listener;
		// The no-argument Handler binds to the constructing thread's Looper, so listener callbacks
		// run there. what 0 carries the length, 1 progress, 2 an error and 3 completion, and every
		// message is dropped once cancel() has been called.
		this.handler = new Handler() {
			public void handleMessage(android.os.Message message) {
				if (!cancelled) {				
					if (message.what == 0) {
						int fileLen = message.getData().getInt("fileLen", 0);

						if (FileDownloader.this.listener != null) {
							FileDownloader.this.listener.onFileLength(fileLen);
						}
					} else if (message.what == 1) {
						int done = message.getData().getInt("done", 0);
						float progress = 0;

						if (totalBytes != 0) {
							// Progress is a fraction from 0 to 1: done 5120 of total 10240 gives
							// 0.5, and with an unknown length it stays 0.
							progress = done / (float) totalBytes;
						}

						if (FileDownloader.this.listener != null) {
							FileDownloader.this.listener.onProgress(progress);
						}
					} else if (message.what == 2) {
						Exception e = (Exception) message.obj;
						if (FileDownloader.this.listener != null) {
							FileDownloader.this.listener.onError(e);
						}
					} else if (message.what == 3) {
						if (FileDownloader.this.listener != null) {
							FileDownloader.this.listener.onComplete();
						}
					}
				}
			}
		};
	}

	public void start2(String name, String urlpath, String localpath, boolean resumed) {
		// A new call replaces any probe or download that is still running.
		generation++;
		downloadedBytes = 0;
		if (probeTask != null) {
			probeTask.cancel(true);
			probeTask = null;
		}

		probeTask = new ProbeTask(name, urlpath, localpath, resumed);
		probeTask.execute();
	}

	public void cancel() {
		this.cancelled = true;
		synchronized (dao) {
			dao.notifyAll();
		}
	}

	/**
	 * Threads block on the dao monitor after their next read, until resume() or cancel() wakes
	 * them.
	 */
	public void pause() {
		this.paused = true;
	}

	public void resume() {
		this.paused = false;
		synchronized (dao) {
			dao.notifyAll();
		}
	}

	public interface DownloadListener {
		public void onError(Exception e);

		public void onProgress(float progressBar);

		public void onFileLength(int fileLen);

		public void onComplete();
	}

	private final class DownloadThread extends Thread {
		private String url;
		private URL fileUrl;
		private File file;
		private int pieceSize;
		private int index;
		private boolean resume;
		private int session;

		public DownloadThread(String url, URL fileUrl, File file, int pieceSize, int index, boolean resume) {
			this.url = url;
			this.fileUrl = fileUrl;
			this.file = file;
			this.pieceSize = pieceSize;
			this.index = index;
			this.resume = resume;
		}

		@Override
		public void run() {
			// A stored block means an earlier run wrote part of this piece, so its bytes count
			// toward progress; otherwise a zero record is inserted so that later updates have a
			// row.
			DownloadBlock block = dao.getBlock(url, index);
			if (block != null) {
				downloadedBytes += block.getDownloaded();
			} else {
				block = new DownloadBlock(url, index, 0);
				dao.insertBlock(block);
			}

			// The byte range of the piece is shifted past what is already stored: with one
			// 1000-byte piece and 400 bytes written, the request asks for bytes=400-999.
			int start = index * pieceSize;
			int end = (index + 1) * pieceSize - 1;
			start += block.getDownloaded();

			RandomAccessFile ras = null;
			InputStream ins = null;
			HttpURLConnection conn = null;
			try {
				ras = new RandomAccessFile(file, "rws");
				conn = (HttpURLConnection) fileUrl.openConnection();
				conn.addRequestProperty("User-Agent", "AppleCoreMedia/1.0.0.9B206 (iPod; U; CPU OS 5_1_1 like Mac OS X; zh_cn)");
				conn.setReadTimeout(30 * 1000);
				if (resume) {
					// An unknown length makes pieceSize 0 and leaves the range open-ended.
					conn.setRequestProperty("Range", "bytes=" + start + "-" + (pieceSize > 0 ? String.valueOf(end) : ""));
					ras.seek(start);
				} else {
					// A fresh download discards the stored progress for this block and rewrites
					// the file from its start.
					downloadedBytes = 0;
					block.setDownloaded(0);
					dao.updateBlock(block);
					ras.seek(0);
				}

				ins = conn.getInputStream();
				byte[] buffer = new byte[1024 * 10];
				int len = 0;
				while ((len = ins.read(buffer)) != -1) {
					// This is checked before writing, so a cancelled or superseded thread drops
					// the chunk it just read and posts nothing more.
					if (cancelled || session != generation) {
						ins.close();
						ras.close();
						return;
					}

					// Waits on the dao monitor until resume() or cancel() calls notifyAll; the
					// chunk read before the pause is then written.
					if (paused) {
						synchronized (dao) {
							try {
								dao.wait();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}

					ras.write(buffer, 0, len);
					downloadedBytes += len;
					block.setDownloaded(block.getDownloaded() + len);

					dao.updateBlock(block);
					Message message = new Message();
					message.what = 1;
					message.getData().putInt("done", downloadedBytes);
					handler.sendMessage(message);
				}

				ins.close();
				ras.close();

				Message message = new Message();
				message.what = 3;
				handler.sendMessage(message);

				dao.saveFileLength(block.getUrl(), totalBytes);
			} catch (Exception e) {
				Message message = new Message();
				message.what = 2;
				message.obj = e;
				handler.sendMessage(message);

				e.printStackTrace();
			} finally {
				closeAll(ins, ras, conn);
			}
		}

		private void closeAll(InputStream ins, RandomAccessFile ras, HttpURLConnection conn) {
			try {
				if (ins != null) {
					ins.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (ras != null) {
					ras.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private class ProbeTask extends AsyncTask<Void, Void, Void> {
		String name;
		String url;
		String path;
		boolean resume;
		/**
		 * Captured when start2 constructs the task, which happens right after it increments
		 * generation.
		 */
		int session = generation;

		public ProbeTask(String name, String url, String path, boolean resume) {
			this.name = name;
			this.url = url;
			this.path = path;
			this.resume = resume;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				URL fileUrl = new URL(this.url);
				HttpURLConnection conn = (HttpURLConnection) fileUrl.openConnection();
				conn.addRequestProperty("User-Agent", "AppleCoreMedia/1.0.0.9B206 (iPod; U; CPU OS 5_1_1 like Mac OS X; zh_cn)");
				conn.setConnectTimeout(30 * 1000);
				if (conn.getResponseCode() == 200) {
					// getContentLength returns -1 for an unknown length, which is mapped to 0
					// below.
					totalBytes = conn.getContentLength();
					conn.disconnect();

					File file = new File(this.path);
					if (!file.exists()) {
						dao.saveFileLength(this.name, totalBytes);
					}

					RandomAccessFile ras = new RandomAccessFile(file, "rws");
					if (totalBytes > 0) {
						// Preallocates the file at full size so that piece threads can write at
						// any offset.
						ras.setLength(totalBytes);
					} else {
						totalBytes = 0;
					}
					ras.close();

					Message msg = new Message();
					msg.what = 0;
					msg.getData().putInt("fileLen", totalBytes);
					handler.sendMessage(msg);

					if (!cancelled) {
						int threadCount = 1;
						// With one thread, the single piece spans the whole file from byte 0.
						int pieceSize = (totalBytes + 1 - 1) / threadCount;
						for (int i = 0; i < threadCount; i++) {
							DownloadThread thread = new DownloadThread(this.name, fileUrl, file, pieceSize, i, this.resume);
							thread.session = this.session;
							thread.start();
						}
					}
				} else if (conn.getResponseCode() == 404) {
					// A 404 or any other status besides 200 is thrown and posted below as a what 2
					// error.
					throw new FileNotFoundException("404 path: " + this.url);
				} else {
					throw new IllegalArgumentException(conn.getResponseCode() + " path: " + this.url);
				}
			} catch (Exception e) {
				Message msg = new Message();
				msg.what = 2;
				msg.obj = e;
				handler.sendMessage(msg);
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			probeTask = null;
		}
	}
}
