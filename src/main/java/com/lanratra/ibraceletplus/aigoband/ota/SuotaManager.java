/*
 * step holds the step last started, or 0 while idle. processStep maps each broadcast onto the next
 * step, and runStep performs that step's write, whose completion comes back as the following
 * broadcast. A block ends only when its last chunk write has completed and the band has confirmed
 * it, in either order; blockWritten and blockAcked track the two halves. Any failure resets step
 * to 0 and reports through onError, so broadcasts that arrive afterwards are ignored.
 */
package com.lanratra.ibraceletplus.aigoband.ota;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;

/**
 * The SUOTA transfer, one step per "keepfitBluetoothGattUpdate" broadcast: the screen sends step 1,
 * DeviceConnectTask's callback reports each finished write ("characteristic", "descriptor") and
 * each status the band notifies ("suotaStatus").
 * Steps: 1 notifications on; 2 memory type (band answers IMG_STARTED); 3 pin map; 4 block size;
 * 5 the chunks of one block (band answers CMP_OK per block); 6 end signal (band answers CMP_OK).
 */
public class SuotaManager extends BluetoothManager {
    private int step = 0;
    private int blockIndex;
    private int chunkIndex;
    private int chunksSent;
    private int lastProgress;
    private boolean blockWritten;
    private boolean blockAcked;

    public SuotaManager(Context context) {
        super(context);
    }

    @Override
    public void processStep(Intent intent) {
        // Broadcasts without a status extra, such as band notifications, count as success.
        if (intent.getIntExtra("status", BluetoothGatt.GATT_SUCCESS) != BluetoothGatt.GATT_SUCCESS) {
            fail("gatt status " + intent.getIntExtra("status", 0));
            return;
        }
        int next = intent.getIntExtra("step", -1);
        // While idle, only a broadcast carrying an explicit step starts anything.
        if (next < 0 && step == 0) {
            return;
        }
        if (intent.hasExtra("descriptor") && step == 1) {
            next = 2;
        } else if (intent.hasExtra("suotaStatus")) {
            int status = intent.getIntExtra("suotaStatus", 0);
            if (status == STATUS_IMG_STARTED && step == 2) {
                next = 3;
            } else if (status == STATUS_CMP_OK && step == 5) {
                blockAcked = true;
                next = nextBlock();
            } else if (status == STATUS_CMP_OK && step == 6) {
                step = 0;
                sendProgress(100);
                onSuccess();
                return;
            } else {
                // An unexpected status, or an expected one at another step, fails the transfer.
                fail(String.format("band status 0x%02x at step %d", status, step));
                return;
            }
        } else if (intent.hasExtra("characteristic")) {
            String uuid = intent.getStringExtra("characteristic");
            if (step == 3 && Uuid.SPOTA_GPIO_MAP_UUID.toString().equals(uuid)) {
                next = 4;
            } else if (step == 4 && Uuid.SPOTA_PATCH_LEN_UUID.toString().equals(uuid)) {
                next = 5;
            } else if (step == 5 && Uuid.SPOTA_PATCH_DATA_UUID.toString().equals(uuid)) {
                // getBlock returns the block's chunks. A 240-byte block of 20-byte chunks takes 12
                // writes, and the 12th write's broadcast finds chunkIndex at 12 and marks the
                // block written.
                if (chunkIndex < file.getBlock(blockIndex).length) {
                    if (!sendChunk()) {
                        fail("write failed at step " + step);
                        return;
                    }
                } else {
                    blockWritten = true;
                    next = nextBlock();
                }
            }
        }
        // next stays -1 for broadcasts that do not move the transfer, such as the memory-device
        // write at step 2 or 6.
        if (next > 0) {
            runStep(next);
        }
    }

    /** After a block is both written and taken: the next block (step 4 when its size differs), or the end (6). */
    private int nextBlock() {
        // Waits for the other half; whichever comes second, the write broadcast or CMP_OK, moves
        // on.
        if (!blockWritten || !blockAcked) {
            return -1;
        }
        int previousSize = blockSize(blockIndex);
        blockIndex++;
        chunkIndex = 0;
        blockWritten = blockAcked = false;
        if (blockIndex >= file.getNumberOfBlocks()) {
            return 6;
        }
        // Block sizes 240, 240, 100 give step 5 after the first block, step 4 after the second so
        // the new length is written, and step 6 after the third.
        return blockSize(blockIndex) == previousSize ? 5 : 4;
    }

    private void runStep(int next) {
        // Set before writing so that the write's broadcast is matched against this step.
        step = next;
        boolean ok = true;
        switch (step) {
            case 1:
                if (file == null || file.getNumberOfBlocks() <= 0) {
                    fail("no firmware file");
                    return;
                }
                // Counters are reset here, so step 1 always starts from the first block.
                blockIndex = chunkIndex = chunksSent = 0;
                blockWritten = blockAcked = false;
                lastProgress = 0;
                sendProgress(0);
                ok = setNotifications(true);
                break;
            case 2:
                // The top byte is 0x10 ORed with the memory type and the low bytes are the image
                // bank: type 3 with bank 0 gives 0x13000000.
                ok = writeInt(Uuid.SPOTA_MEM_DEV_UUID, ((0x10 | memoryType) << 24) | imageBank, 4);
                break;
            case 3:
                // One pin number per byte, sent little-endian so sck goes first: pins 5, 6, 3, 0
                // give 0x05060300.
                ok = writeInt(Uuid.SPOTA_GPIO_MAP_UUID, (misoGpio << 24) | (mosiGpio << 16) | (csGpio << 8) | sckGpio, 4);
                break;
            case 4:
                // Two bytes, so only the low 16 bits of the size are sent.
                ok = writeInt(Uuid.SPOTA_PATCH_LEN_UUID, blockSize(blockIndex), 2);
                break;
            case 5:
                ok = sendChunk();
                break;
            case 6:
                ok = writeInt(Uuid.SPOTA_MEM_DEV_UUID, END_SIGNAL, 4);
                break;
            default:
                break;
        }
        if (!ok) {
            fail("write failed at step " + step);
        }
    }

    private boolean sendChunk() {
        // After this line, chunkIndex points at the next chunk.
        byte[] chunk = file.getBlock(blockIndex)[chunkIndex++];
        chunksSent++;
        // Whole percent over all chunks, broadcast only when it changes: with 450 chunks, chunk 4
        // gives 0 and chunk 5 gives 1.
        int progress = chunksSent * 100 / file.getTotalChunkCount();
        if (progress != lastProgress) {
            lastProgress = progress;
            sendProgress(progress);
        }
        // Written without response; the next chunk is sent from the matching write broadcast.
        return write(Uuid.SPOTA_PATCH_DATA_UUID, chunk, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
    }

    private int blockSize(int index) {
        int size = 0;
        // Sums the chunk lengths rather than assuming the chunks are equal.
        for (byte[] chunk : file.getBlock(index)) {
            size += chunk.length;
        }
        return size;
    }

    private void fail(String reason) {
        // With step at 0, later broadcasts without a step extra are ignored.
        step = 0;
        onError(reason);
    }

    @Override
    public void reset() {
        step = 0;
        super.reset();
    }
}
