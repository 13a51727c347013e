package com.meltelio.sdk.ble.keepfit.service.utils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * @Description: BLE 广播包解析. A record is a run of [length][type][data] structures, ended by a
 * zero length or its end.
 */
public class ScanRecordParser {

	private static final long BASE_UUID_LSB = 0x800000805F9B34FBL;

	/**
	 * True when the record holds at least one structure and none runs past its end. With service
	 * UUIDs given, it must also advertise all of them (matchAll) or at least one of them.
	 */
	public static boolean isValidRecord(byte[] scanRecord, UUID[] serviceUuids, boolean matchAll) {
		List<byte[]> fields = parse(scanRecord);
		if (fields == null || fields.isEmpty()) {
			return false;
		}
		if (serviceUuids == null) {
			return true;
		}
		List<UUID> advertised = new ArrayList<>();
		for (byte[] field : fields) {
			int type = field[0] & 0xff;
			int size = type <= 0x03 ? 2 : type <= 0x05 ? 4 : 16;
			if (type < 0x02 || type > 0x07) {
				continue;
			}
			for (int i = 1; i + size <= field.length; i += size) {
				advertised.add(toUuid(field, i, size));
			}
		}
		for (UUID uuid : serviceUuids) {
			boolean found = advertised.contains(uuid);
			if (found != matchAll) {
				return found;
			}
		}
		return matchAll;
	}

	/**
	 * The complete local name (type 0x09), else the shortened one (0x08), else null.
	 */
	public static String parseName(byte[] scanRecord) {
		List<byte[]> fields = parse(scanRecord);
		String shortName = null;
		if (fields != null) {
			for (byte[] field : fields) {
				String name = new String(field, 1, field.length - 1, StandardCharsets.UTF_8);
				if (field[0] == 0x09) {
					return name;
				} else if (field[0] == 0x08) {
					shortName = name;
				}
			}
		}
		return shortName;
	}

	/**
	 * Each structure as {type, data...}, or null when the record is null or a structure runs past
	 * its end.
	 */
	private static List<byte[]> parse(byte[] scanRecord) {
		if (scanRecord == null) {
			return null;
		}
		List<byte[]> fields = new ArrayList<>();
		int i = 0;
		while (i < scanRecord.length) {
			int length = scanRecord[i] & 0xff;
			if (length == 0) {
				break;
			}
			if (i + length >= scanRecord.length) {
				return null;
			}
			byte[] field = new byte[length];
			System.arraycopy(scanRecord, i + 1, field, 0, length);
			fields.add(field);
			i += length + 1;
		}
		return fields;
	}

	/**
	 * A 16- or 32-bit UUID is put into the Bluetooth base UUID; all are little-endian on air.
	 */
	private static UUID toUuid(byte[] data, int offset, int size) {
		long msb = 0;
		long lsb = 0;
		for (int i = size - 1; i >= 0; i--) {
			long b = data[offset + i] & 0xff;
			if (size == 16 && i < 8) {
				lsb = (lsb << 8) | b;
			} else {
				msb = (msb << 8) | b;
			}
		}
		if (size < 16) {
			return new UUID((msb << 32) | 0x1000L, BASE_UUID_LSB);
		}
		return new UUID(msb, lsb);
	}
}
