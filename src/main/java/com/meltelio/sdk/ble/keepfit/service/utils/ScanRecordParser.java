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

	/**
	 * True when the record holds at least one structure and none runs past its end.
	 */
	public static boolean isValidRecord(byte[] scanRecord, UUID[] serviceUuids, boolean matchAll) {
		List<byte[]> fields = parse(scanRecord);
		return fields != null && !fields.isEmpty();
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
}
