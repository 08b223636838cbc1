package com.quavatro.infrastructure.socketio.http;

import android.os.Handler;
import android.os.Looper;

import com.quavatro.infrastructure.socketio.RequestOptions;
import com.quavatro.infrastructure.socketio.SocketState;
import com.quavatro.infrastructure.socketio.callback.ErrorHandler;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.security.SecureRandom;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * An upgraded (websocket) HTTP connection that stays open both ways: a reader thread turns text
 * frames into messages on the main thread; sends are written in order on a writer thread.
 */
public class HttpConnection {
	public interface HttpListener {
		void onMessage(String msg);
	}

	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	private final Socket socket;
	private final DataInputStream in;
	private final OutputStream out;
	// One writer thread at most, keeps frames in order and ends itself when idle.
	private final ThreadPoolExecutor writer = new ThreadPoolExecutor(0, 1, 30, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>());
	private final SecureRandom random = new SecureRandom();
	private volatile HttpListener listener;
	private volatile ErrorHandler errorHandler;
	private volatile SocketState state = SocketState.CONNECTED;

	HttpConnection(Socket socket, DataInputStream in) throws IOException {
		this.socket = socket;
		this.in = in;
		this.out = socket.getOutputStream();
	}

	/** Starts reading; HttpClient2 calls it once the new owner has set its listener. */
	void start() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				read();
			}
		}, "HttpConnection").start();
	}

	/** The options' timeout becomes the longest wait for the next frame. */
	public void setRequestOptions(RequestOptions options) {
		try {
			socket.setSoTimeout(options.getTimeout());
		} catch (SocketException e) {
			fail(e);
		}
	}

	public void setListener(HttpListener listener) {
		this.listener = listener;
	}

	public void setErrorHandler(ErrorHandler errorHandler) {
		this.errorHandler = errorHandler;
	}

	public SocketState getState() {
		return state;
	}

	public boolean isConnected() {
		return state == SocketState.CONNECTED;
	}

	public void send(final String msg) {
		writer.execute(new Runnable() {
			@Override
			public void run() {
				try {
					writeFrame(0x1, msg.getBytes("UTF-8"));
				} catch (IOException e) {
					fail(e);
				}
			}
		});
	}

	/** Sends a close frame after what is queued, then drops the socket; no error is reported. */
	public void close() {
		synchronized (this) {
			if (state == SocketState.DISCONNECTED) {
				return;
			}
			state = SocketState.DISCONNECTED;
		}
		writer.execute(new Runnable() {
			@Override
			public void run() {
				try {
					writeFrame(0x8, new byte[0]);
				} catch (IOException ignored) {
				}
				closeSocket();
			}
		});
	}

	private void read() {
		ByteArrayOutputStream message = new ByteArrayOutputStream();
		try {
			while (true) {
				int head = in.readUnsignedByte();
				int second = in.readUnsignedByte();
				long length = second & 0x7f;
				if (length == 126) {
					length = in.readUnsignedShort();
				} else if (length == 127) {
					length = in.readLong();
				}
				byte[] mask = new byte[4];
				if ((second & 0x80) != 0) {
					in.readFully(mask);
				}
				byte[] payload = new byte[(int) length];
				in.readFully(payload);
				for (int i = 0; i < payload.length; i++) {
					payload[i] ^= mask[i % 4];
				}
				int opcode = head & 0x0f;
				if (opcode == 0x8) {
					throw new EOFException("closed by server");
				} else if (opcode == 0x9) {
					final byte[] ping = payload;
					writer.execute(new Runnable() {
						@Override
						public void run() {
							try {
								writeFrame(0xA, ping);
							} catch (IOException e) {
								fail(e);
							}
						}
					});
				} else if (opcode == 0x0 || opcode == 0x1) {
					// A text message may come in fragments; the last one has the FIN bit.
					message.write(payload);
					if ((head & 0x80) != 0) {
						deliver(message.toString("UTF-8"));
						message.reset();
					}
				}
			}
		} catch (Exception e) {
			fail(e);
		}
	}

	private void deliver(final String msg) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				HttpListener l = listener;
				if (l != null) {
					l.onMessage(msg);
				}
			}
		});
	}

	/** Reports the first failure of an open connection on the main thread; later ones are dropped. */
	private void fail(final Exception e) {
		synchronized (this) {
			if (state == SocketState.DISCONNECTED) {
				return;
			}
			state = SocketState.DISCONNECTED;
		}
		closeSocket();
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				ErrorHandler handler = errorHandler;
				if (handler != null) {
					handler.onError(e);
				}
			}
		});
	}

	private void closeSocket() {
		try {
			socket.close();
		} catch (IOException ignored) {
		}
	}

	/** Client frames are always masked (RFC 6455 5.3). */
	private void writeFrame(int opcode, byte[] data) throws IOException {
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		frame.write(0x80 | opcode);
		if (data.length < 126) {
			frame.write(0x80 | data.length);
		} else if (data.length < 65536) {
			frame.write(0x80 | 126);
			frame.write(data.length >> 8);
			frame.write(data.length);
		} else {
			frame.write(0x80 | 127);
			for (int shift = 56; shift >= 0; shift -= 8) {
				frame.write((int) ((long) data.length >> shift));
			}
		}
		byte[] mask = new byte[4];
		random.nextBytes(mask);
		frame.write(mask);
		for (int i = 0; i < data.length; i++) {
			frame.write(data[i] ^ mask[i % 4]);
		}
		out.write(frame.toByteArray());
		out.flush();
	}
}
