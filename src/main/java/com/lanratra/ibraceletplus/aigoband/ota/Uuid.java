package com.lanratra.ibraceletplus.aigoband.ota;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The GATT profile of the band's firmware transfer (SUOTA: software update over the air), and the
 * parser of the service UUIDs a device advertises.
 */
public class Uuid {
    public static final UUID SPOTA_SERVICE_UUID = UUID.fromString("0000fef5-0000-1000-8000-00805f9b34fb");
    /** Write, 32 bits little-endian: memory type in the top byte and image bank below; also the end and reboot signals. */
    public static final UUID SPOTA_MEM_DEV_UUID = UUID.fromString("8082caa8-41a6-4021-91c6-56f9b954cc34");
    /** Write, 32 bits little-endian: MISO, MOSI, CS and SCK pins of the SPI flash, high byte first. */
    public static final UUID SPOTA_GPIO_MAP_UUID = UUID.fromString("724249f0-5ec3-4b5f-8804-42345af08651");
    public static final UUID SPOTA_MEM_INFO_UUID = UUID.fromString("6c53db25-47a1-45fe-a022-7c92fb334fd4");
    /** Write, 16 bits little-endian: the size of the blocks that follow. */
    public static final UUID SPOTA_PATCH_LEN_UUID = UUID.fromString("9d84b9a3-000c-49d8-9183-855b673fda31");
    /** Write without response: the chunks of a block. */
    public static final UUID SPOTA_PATCH_DATA_UUID = UUID.fromString("457871e8-d516-4ca1-9116-57d0b17b9cb2");
    /** Notify, one byte: the band's status (see BluetoothManager.STATUS_*). */
    public static final UUID SPOTA_SERV_STATUS_UUID = UUID.fromString("5f78df94-798c-46f5-990a-b3eb6a065c88");
    public static final UUID CLIENT_CONFIG_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final String BASE_UUID = "-0000-1000-8000-00805f9b34fb";

    /**
     * The service UUIDs listed in an advertisement (AD types 0x02-0x07: 16-, 32- and 128-bit,
     * little-endian). A truncated entry ends the parse.
     */
    public static List<UUID> parseFromAdvertisementData(byte[] advertisedData) {
        List<UUID> uuids = new ArrayList<>();
        if (advertisedData == null) {
            return uuids;
        }
        int offset = 0;
        while (offset + 1 < advertisedData.length) {
            int length = advertisedData[offset] & 0xff;
            if (length == 0 || offset + 1 + length > advertisedData.length) {
                break;
            }
            int type = advertisedData[offset + 1] & 0xff;
            int size = type == 0x02 || type == 0x03 ? 2 : type == 0x04 || type == 0x05 ? 4 : type == 0x06 || type == 0x07 ? 16 : 0;
            for (int pos = offset + 2; size > 0 && pos + size <= offset + 1 + length; pos += size) {
                if (size == 16) {
                    long lsb = 0, msb = 0;
                    for (int i = 7; i >= 0; i--) {
                        lsb = (lsb << 8) | (advertisedData[pos + i] & 0xff);
                        msb = (msb << 8) | (advertisedData[pos + 8 + i] & 0xff);
                    }
                    uuids.add(new UUID(msb, lsb));
                } else {
                    long value = 0;
                    for (int i = size - 1; i >= 0; i--) {
                        value = (value << 8) | (advertisedData[pos + i] & 0xff);
                    }
                    uuids.add(UUID.fromString(String.format("%08x", value) + BASE_UUID));
                }
            }
            offset += 1 + length;
        }
        return uuids;
    }
}
