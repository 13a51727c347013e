package com.meltelio.sdk.ble.keepfit.service.ota;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

/**
 * Cuts a firmware or dial file into the 20-byte frames written to the band in OTA mode, numbers
 * little-endian:
 * <pre>
 * start frame  F0 size(4) crc32(4) count(2) flags(1)
 * data frames  F1 index(2) 17 bytes of the file, the last one padded with zeros
 * end frame    F2 count(2) crc32(4)
 * apply frame  F3 (written by OtaWorker.finish after a firmware)
 * </pre>
 * count is the number of data frames and crc32 is taken over the whole file.
 */
public class OtaFrameBuilder {
	public static final int FRAME_SIZE = 20;
	public static final int PAYLOAD_SIZE = 17;
	public static final int FLAGS_INDEX = 11;

	public static List<byte[]> loadFrames(String path) throws IOException {
		byte[] data = Files.readAllBytes(new File(path).toPath());
		CRC32 crc32 = new CRC32();
		crc32.update(data);
		int crc = (int) crc32.getValue();
		int count = (data.length + PAYLOAD_SIZE - 1) / PAYLOAD_SIZE;

		List<byte[]> frames = new ArrayList<>();
		byte[] start = new byte[FRAME_SIZE];
		start[0] = (byte) 0xF0;
		putLe(start, 1, data.length, 4);
		putLe(start, 5, crc, 4);
		putLe(start, 9, count, 2);
		frames.add(start);
		for (int i = 0; i < count; i++) {
			byte[] frame = new byte[FRAME_SIZE];
			frame[0] = (byte) 0xF1;
			putLe(frame, 1, i, 2);
			int length = Math.min(PAYLOAD_SIZE, data.length - i * PAYLOAD_SIZE);
			System.arraycopy(data, i * PAYLOAD_SIZE, frame, 3, length);
			frames.add(frame);
		}
		byte[] end = new byte[FRAME_SIZE];
		end[0] = (byte) 0xF2;
		putLe(end, 1, count, 2);
		putLe(end, 3, crc, 4);
		frames.add(end);
		return frames;
	}

	private static void putLe(byte[] frame, int offset, int value, int length) {
		for (int i = 0; i < length; i++) {
			frame[offset + i] = (byte) (value >> (8 * i));
		}
	}
}
