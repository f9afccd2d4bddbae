package com.solmevia.service;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;

/**
 * Serves the files under wwwroot over HTTP on the loopback address, one thread per connection.
 * GET and HEAD are answered; a Range header gives a 206 with the requested bytes, so a player can
 * seek in a file it reads from here.
 */
public class BaseHttpServer {

	public ServerSocket serverSocket;
	public Thread serverThread;
	protected File wwwroot;

	/**
	 * Binds at once and starts the accept thread. Port 0 takes any free port.
	 */
	public BaseHttpServer(int port, File wwwroot) throws IOException {
		this.wwwroot = wwwroot;
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		serverThread = new Thread(new Runnable() {
			public void run() {
				while (!serverSocket.isClosed()) {
					try {
						final Socket socket = serverSocket.accept();
						Thread worker = new Thread(new Runnable() {
							public void run() {
								serve(socket);
							}
						});
						worker.setDaemon(true);
						worker.start();
					} catch (IOException e) {
						// stop() closes the socket, which ends the loop.
					}
				}
			}
		});
		serverThread.setDaemon(true);
		serverThread.start();
	}

	/**
	 * Closes the listening socket, which ends the accept thread. Connections being served finish
	 * on their own.
	 */
	public void stop() {
		try {
			serverSocket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		serverThread.interrupt();
	}

	private void serve(Socket socket) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
			OutputStream out = socket.getOutputStream();
			String requestLine = in.readLine();
			String range = null;
			String line;
			while ((line = in.readLine()) != null && line.length() > 0) {
				if (line.toLowerCase().startsWith("range:")) {
					range = line.substring(6).trim();
				}
			}
			String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
			if (parts.length < 2 || !(parts[0].equals("GET") || parts[0].equals("HEAD"))) {
				writeStatus(out, "405 Method Not Allowed", "text/plain", 0, null);
				return;
			}
			String path = parts[1];
			int query = path.indexOf('?');
			if (query >= 0) {
				path = path.substring(0, query);
			}
			File file = new File(wwwroot, URLDecoder.decode(path, "UTF-8"));
			// A path that leaves wwwroot, or names a folder, is not served.
			if (!file.getCanonicalPath().startsWith(wwwroot.getCanonicalPath()) || !file.isFile()) {
				writeStatus(out, "404 Not Found", "text/plain", 0, null);
				return;
			}
			long length = file.length();
			long start = 0;
			long end = length - 1;
			String status = "200 OK";
			String contentRange = null;
			// Forms: bytes=a-b, bytes=a- and bytes=-n (the last n bytes).
			if (range != null && range.startsWith("bytes=") && range.indexOf(',') < 0) {
				String spec = range.substring(6);
				int dash = spec.indexOf('-');
				String first = spec.substring(0, dash).trim();
				String last = spec.substring(dash + 1).trim();
				if (first.length() == 0) {
					start = Math.max(0, length - Long.parseLong(last));
				} else {
					start = Long.parseLong(first);
					if (last.length() > 0) {
						end = Math.min(end, Long.parseLong(last));
					}
				}
				if (start > end) {
					writeStatus(out, "416 Range Not Satisfiable", "text/plain", 0, "bytes */" + length);
					return;
				}
				status = "206 Partial Content";
				contentRange = "bytes " + start + "-" + end + "/" + length;
			}
			writeStatus(out, status, contentType(file.getName()), end - start + 1, contentRange);
			if (parts[0].equals("GET")) {
				RandomAccessFile raf = new RandomAccessFile(file, "r");
				try {
					raf.seek(start);
					byte[] buffer = new byte[16 * 1024];
					long left = end - start + 1;
					while (left > 0) {
						int read = raf.read(buffer, 0, (int) Math.min(buffer.length, left));
						if (read < 0) {
							break;
						}
						out.write(buffer, 0, read);
						left -= read;
					}
				} finally {
					raf.close();
				}
			}
			out.flush();
		} catch (IOException e) {
			// The player closed the connection, as it does when it seeks.
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static void writeStatus(OutputStream out, String status, String type, long length, String contentRange) throws IOException {
		StringBuilder head = new StringBuilder();
		head.append("HTTP/1.1 ").append(status).append("\r\n");
		head.append("Content-Type: ").append(type).append("\r\n");
		head.append("Content-Length: ").append(length).append("\r\n");
		head.append("Accept-Ranges: bytes\r\n");
		if (contentRange != null) {
			head.append("Content-Range: ").append(contentRange).append("\r\n");
		}
		head.append("Connection: close\r\n\r\n");
		out.write(head.toString().getBytes("ISO-8859-1"));
	}

	private static String contentType(String name) {
		String lower = name.toLowerCase();
		if (lower.endsWith(".m3u8")) {
			return "application/vnd.apple.mpegurl";
		} else if (lower.endsWith(".ts")) {
			return "video/mp2t";
		} else if (lower.endsWith(".mp4")) {
			return "video/mp4";
		} else if (lower.endsWith(".flv")) {
			return "video/x-flv";
		}
		return "application/octet-stream";
	}
}
