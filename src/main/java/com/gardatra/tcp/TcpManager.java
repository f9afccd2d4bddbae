package com.gardatra.tcp;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The connection to a set-top box. Commands go out as BaseTcpContent, one JSON object a line; each
 * line the box sends is parsed into the class registered for its cmdId and handed to the
 * registered method on the main thread. The last line of each cmdId on this link is kept, and each
 * registration for that cmdId is passed it. The port the caller names can be replaced by the system
 * property ikan.box.tcp.port.
 */
public class TcpManager {

	/**
	 * Read as the screens that offer the box read BoxDialog.BoxCallback: onDisconnected when the
	 * link to the box is up, onConnected when it could not be made or the box dropped it.
	 */
	public interface ConnectionListener {
		void onConnected();

		void onDisconnected();
	}

	private static class Registration {
		String methodName;
		Object target;
		Class<?> contentClass;
	}

	private static TcpManager instance = null;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService sender = Executors.newSingleThreadExecutor();
	private final HashMap<Integer, Registration> registrations = new HashMap<Integer, Registration>();
	private final HashMap<Integer, String> lastLines = new HashMap<Integer, String>();
	private volatile Socket socket = null;
	private volatile boolean connected = false;
	private volatile ConnectionListener connectionListener = null;
	private int generation = 0;

	public static synchronized TcpManager getInstance() {
		if (instance == null) {
			instance = new TcpManager();
		}
		return instance;
	}

	public boolean isConnected() {
		return connected;
	}

	public void setConnectionListener(ConnectionListener listener) {
		this.connectionListener = listener;
	}

	/**
	 * Drops any earlier connection and connects to the box at host. The connection is made on a
	 * thread of its own unless sync is set; the listener learns the outcome on the main thread.
	 */
	public void start3(boolean sync, final String host, int port) {
		final int myGeneration;
		synchronized (this) {
			myGeneration = ++generation;
		}
		stop();
		synchronized (this) {
			lastLines.clear();
		}
		final int boxPort = Integer.getInteger("ikan.box.tcp.port", port);
		Runnable connect = new Runnable() {
			public void run() {
				final Socket s = new Socket();
				try {
					s.connect(new InetSocketAddress(host, boxPort), 10 * 1000);
				} catch (IOException e) {
					e.printStackTrace();
					notifyConnection(false);
					return;
				}
				boolean current;
				synchronized (TcpManager.this) {
					current = myGeneration == generation;
					if (current) {
						socket = s;
						connected = true;
					}
				}
				if (!current) {
					try {
						s.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					return;
				}
				notifyConnection(true);
				new Thread(new Runnable() {
					public void run() {
						receive(s);
					}
				}).start();
			}
		};
		if (sync) {
			connect.run();
		} else {
			new Thread(connect).start();
		}
	}

	/**
	 * Does nothing while no box is connected.
	 */
	public void send(final BaseTcpContent content) {
		final Socket s = socket;
		if (s == null || !connected) {
			return;
		}
		final String line = JSON.toJSONString(content) + "\n";
		sender.execute(new Runnable() {
			public void run() {
				try {
					OutputStream out = s.getOutputStream();
					out.write(line.getBytes("UTF-8"));
					out.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Lines from the box with this cmdId are parsed into contentClass and passed to
	 * target.methodName(content); the last one that came on this link is passed now.
	 */
	public synchronized void register(int cmdId, String methodName, Object target, Class<?> contentClass) {
		Registration registration = new Registration();
		registration.methodName = methodName;
		registration.target = target;
		registration.contentClass = contentClass;
		registrations.put(cmdId, registration);
		String line = lastLines.get(cmdId);
		if (line != null) {
			dispatch(line);
		}
	}

	public synchronized void unregister(int cmdId) {
		registrations.remove(cmdId);
	}

	/**
	 * Commands already queued go out before the socket closes.
	 */
	public void stop() {
		final Socket s = socket;
		socket = null;
		connected = false;
		if (s != null) {
			sender.execute(new Runnable() {
				public void run() {
					try {
						s.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	private void receive(Socket s) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.trim().length() > 0) {
					dispatch(line);
				}
			}
		} catch (IOException e) {
			// the box went away, or stop() closed the socket
		}
		// Only a connection the box dropped is reported; stop() has cleared socket already.
		if (socket == s) {
			socket = null;
			connected = false;
			try {
				s.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			notifyConnection(false);
		}
	}

	private void dispatch(String line) {
		final Registration registration;
		synchronized (this) {
			int cmdId = JSON.parseObject(line).getIntValue("cmdId");
			lastLines.put(cmdId, line);
			registration = registrations.get(cmdId);
			if (registration == null) {
				return;
			}
		}
		final Object content = JSON.parseObject(line, registration.contentClass);
		mainHandler.post(new Runnable() {
			public void run() {
				try {
					Method method = registration.target.getClass().getMethod(registration.methodName, registration.contentClass);
					method.invoke(registration.target, content);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void notifyConnection(final boolean up) {
		mainHandler.post(new Runnable() {
			public void run() {
				ConnectionListener listener = connectionListener;
				if (listener != null) {
					if (up) {
						listener.onDisconnected();
					} else {
						listener.onConnected();
					}
				}
			}
		});
	}
}
