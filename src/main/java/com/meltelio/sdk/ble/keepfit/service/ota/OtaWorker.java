package com.meltelio.sdk.ble.keepfit.service.ota;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.util.Log;

import com.meltelio.sdk.ble.keepfit.service.Ota;

import java.util.List;

/**
 * Sends the frames of one OTA file to the band, one write at a time: each write waits up to
 * timeoutMs for its confirmation (onFrameWritten) and is tried again up to retryCount times. After
 * every packetSize frames it pauses delay ms, and after every windowSize packets it reports the
 * progress. The transfer starts when an armed worker (startTransfer) receives step 1.
 */
public abstract class OtaWorker {
	private static final String TAG = "OtaWorker";

	protected BluetoothDevice device;
	protected List<byte[]> frames;
	protected int retryCount;
	protected int timeoutMs;
	protected int packetSize = 1;
	protected int windowSize = 1;
	protected int delay;
	protected int flags;

	private volatile boolean running;
	private volatile boolean armed;
	private Thread sender;
	private final Object writeLock = new Object();
	private boolean written;
	private int writeStatus;

	/** Writes one frame to the band; false when the write could not be started. */
	protected abstract boolean writeFrame(byte[] frame);

	protected abstract void onProgress(int percent);

	protected abstract void onError(int error);

	public void setDevice(BluetoothDevice device) {
		this.device = device;
	}

	public void setFrames(List<byte[]> frames) {
		this.frames = frames;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	public void setTimeoutMs(int timeoutMs) {
		this.timeoutMs = timeoutMs;
	}

	public void setPacketSize(int packetSize) {
		this.packetSize = Math.max(1, packetSize);
	}

	public void setWindowSize(int windowSize) {
		this.windowSize = Math.max(1, windowSize);
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public void prepare() {
		running = true;
	}

	public void startTransfer() {
		armed = true;
	}

	public void reset() {
		armed = false;
		frames = null;
	}

	public void release() {
		running = false;
		if (sender != null) {
			sender.interrupt();
			sender = null;
		}
	}

	/** After a firmware: tells the band to apply the file it received. */
	public void finish() {
		byte[] apply = new byte[OtaFrameBuilder.FRAME_SIZE];
		apply[0] = (byte) 0xF3;
		writeWithRetry(apply);
	}

	public void dispatch(Intent intent) {
		if (!OtaBroadcast.ACTION.equals(intent.getAction()) || intent.getIntExtra("step", 0) != 1) {
			return;
		}
		if (!running || !armed || frames == null || sender != null) {
			Log.w(TAG, "dispatch ignored, running " + running + " armed " + armed);
			return;
		}
		sender = new Thread(new Runnable() {
			@Override
			public void run() {
				send();
			}
		});
		sender.start();
	}

	public boolean isSending() {
		Thread thread = sender;
		return thread != null && thread.isAlive();
	}

	/** The band confirmed (status 0) or refused the last write. */
	public void onFrameWritten(int status) {
		synchronized (writeLock) {
			written = true;
			writeStatus = status;
			writeLock.notifyAll();
		}
	}

	private void send() {
		List<byte[]> list = frames;
		list.get(0)[OtaFrameBuilder.FLAGS_INDEX] = (byte) flags;
		int packets = 0;
		for (int i = 0; i < list.size(); i++) {
			if (!running) {
				return;
			}
			if (!writeWithRetry(list.get(i))) {
				Log.w(TAG, "frame " + i + " not confirmed");
				onError(Ota.ERROR_DEVICE_DISCONNECTED);
				return;
			}
			if ((i + 1) % packetSize == 0) {
				packets++;
				pause(delay);
				if (packets % windowSize == 0) {
					onProgress((i + 1) * 100 / list.size());
				}
			}
		}
		onProgress(100);
	}

	private boolean writeWithRetry(byte[] frame) {
		for (int attempt = 0; attempt <= retryCount && running; attempt++) {
			synchronized (writeLock) {
				written = false;
			}
			if (writeFrame(frame)) {
				synchronized (writeLock) {
					if (!written) {
						try {
							writeLock.wait(timeoutMs);
						} catch (InterruptedException e) {
							return false;
						}
					}
					if (written && writeStatus == 0) {
						return true;
					}
				}
			}
			pause(timeoutMs);
		}
		return false;
	}

	private static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
