/*
 * Loads a firmware image from a file into memory and cuts it into blocks of fixed-size chunks for
 * sending in order. getByFileName opens the stream and records its available length, setType then
 * reads the bytes (type 1 appends a one-byte XOR checksum), and setFileBlockSize last works out
 * the counts and, for type 1, fills the arrays that getBlock returns. Static helpers list and
 * create the "jyoupro" folder under the app's external files directory.
 */
package com.lanratra.ibraceletplus.aigoband.ota;

import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class File {
    /**
     * Default chunk length of 20 bytes, replaced by each setFileBlockSize call.
     */
    private int fileChunkSize = 20;
    private int fileBlockSize = 0;
    private InputStream in;
    private byte[] bytes;
    /**
     * Taken once from available() when the stream opens; it sizes the buffer that setType fills.
     */
    private int bytesAvailable;
    private byte crc;

    private File(InputStream in) throws IOException {
        this.in = in;
        bytesAvailable = in.available();
    }

    /**
     * Indexed as blocks[block][chunk]; the last block and the last chunk of a block may be shorter
     * than the set sizes.
     */
    private byte[][][] blocks;

    /**
     * Stays -1 until setFileBlockSize runs.
     */
    private int numberOfBlocks = -1;
    private int chunksPerBlockCount;
    private int totalChunkCount;
    private int type;

    /**
     * Must run before setFileBlockSize, which reads bytes.length. For type 1 a 100-byte file
     * becomes a 101-byte buffer whose last byte is the checksum.
     */
    public void setType(int type) throws IOException {
        this.type = type;
        if(this.type == 1){
            bytes = new byte[bytesAvailable + 1];
            in.read(bytes);
            // The checksum covers only the first bytesAvailable bytes, so it must come after the
            // read and before the last slot is written.
            crc = calculateCrc();
            bytes[bytesAvailable] = crc;
        }else{
            bytes = new byte[bytesAvailable];
            in.read(bytes);
        }

    }

    public int getFileBlockSize(){
        return this.fileBlockSize;
    }

    public int getNumberOfBytes(){
        return bytes.length;
    }

    /**
     * The block is at least one chunk long and at most the whole buffer. Both counts are ceiling
     * divisions: 101 bytes with block 40 and chunk 20 give 2 chunks per block and 3 blocks.
     */
    public void setFileBlockSize(int fileBlockSize, int fileChunkSize) {
        this.fileBlockSize = Math.max(fileBlockSize, fileChunkSize);
        this.fileChunkSize = fileChunkSize;
        if (this.fileBlockSize > bytes.length) {
            this.fileBlockSize = bytes.length;
            if(fileChunkSize > bytes.length){
                this.fileChunkSize= bytes.length;
            }
        }
        chunksPerBlockCount = (this.fileBlockSize/this.fileChunkSize + ((this.fileBlockSize%this.fileChunkSize != 0) ? 1 : 0));
        numberOfBlocks = (bytes.length/this.fileBlockSize + ((bytes.length%this.fileBlockSize == 0)? 0 : 1));
        initBlocks();
    }

    private void initBlocksSuota(){
        totalChunkCount = 0;
        blocks = new byte[numberOfBlocks][][];
        int a = 0;
        //Se recorre todos los bloques
        for (int i = 0; i < numberOfBlocks; i++) {
            // Only the last block can be partial. With 101 bytes and block 40 it gets 101 % 40 =
            // 21 bytes in 2 chunks (20 and 1). When the length is an exact multiple, the check
            // below never matches.
            int currentFileBlockSize = fileBlockSize;
            int chunksPerBlockCount = this.chunksPerBlockCount;
            if (a + fileBlockSize > bytes.length) {
                currentFileBlockSize = bytes.length%fileBlockSize;
                chunksPerBlockCount = (currentFileBlockSize/fileChunkSize + ((currentFileBlockSize%fileChunkSize != 0) ? 1 : 0));
            }
            blocks[i] = new byte[chunksPerBlockCount][];
            int b = 0, j = 0;

            while (b < currentFileBlockSize) {
                int currentFileChunkSize = fileChunkSize;
                if (b + fileChunkSize > currentFileBlockSize) {
                    // A short final chunk takes the remainder, e.g. 21 % 20 = 1 byte.
                    currentFileChunkSize = currentFileBlockSize%fileChunkSize;
                }
                byte[] tmp = Arrays.copyOfRange(bytes, a, a + currentFileChunkSize);
                blocks[i][j] = tmp;
                j++;
                totalChunkCount++;
                // b steps by the full chunk size to end the loop after a short chunk, while a
                // steps by the bytes actually copied so it stays the offset into the buffer.
                b += fileChunkSize;
                a += currentFileChunkSize;
            }
        }
    }

    /**
     * Puts the whole buffer in one block; the chunk count is a ceiling division and the last chunk
     * takes whatever bytes remain.
     */
    private void initBlocksSpota(){
        numberOfBlocks = 1;
        fileBlockSize = bytes.length;
        totalChunkCount = (bytes.length/fileChunkSize + ((bytes.length%fileChunkSize != 0) ? 1 : 0));
        blocks = new byte[1][totalChunkCount][];
        int a = 0;
        int currentFileChunkSize = fileChunkSize;
        for (int j = 0; j < totalChunkCount; j++) {
            if (a + fileChunkSize > bytes.length) {
                currentFileChunkSize = bytes.length - a;
            }
            byte[] tmp = Arrays.copyOfRange(bytes, a, a + currentFileChunkSize);
            blocks[0][j] = tmp;
            a += fileChunkSize;
        }
    }

    /**
     * Only type 1 fills blocks here.
     */
    private void initBlocks() {
        if(type == 1) {
            initBlocksSuota();
        }
    }

    /**
     * Valid indexes run from 0 to getNumberOfBlocks() - 1.
     */
    public byte[][] getBlock(int blockIndex) {
        return blocks[blockIndex];
    }

    public void close() {
    	if(in != null) {
    		try {
    			in.close();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    	}
    }

    public int getNumberOfBlocks() {
        return numberOfBlocks;
    }

    public int getChunksPerBlockCount() {
        return chunksPerBlockCount;
    }

    public int getTotalChunkCount() {
        return totalChunkCount;
    }

    /**
     * XORs every loaded byte except the appended slot. The cast back to byte keeps the low 8 bits.
     */
    private byte calculateCrc() throws IOException {
        byte crc=0;
        for (int i = 0; i < bytesAvailable; i++) {
            crc = (byte)(crc ^ Byte.valueOf(bytes[i]).intValue());
        }
        // Masking with 0xFF prints the byte as unsigned hex.
        Log.d("crc", String.format(
                "Fimware CRC: %#04x",
                crc&0xFF));
        return crc;
    }

    public byte getCrc(){
        return crc;
    }

    /**
     * The constructor reads available() at once, so the length is fixed when the file opens.
     */
    public static File getByFileName(String fileName) throws IOException {
        InputStream in = new FileInputStream(fileName);
        return new File(in);
    }

    /**
     * Returns the file names sorted by path, ignoring case, or null when listFiles gives null,
     * which happens when the folder is missing or unreadable.
     */
    public static ArrayList<String> list(final Context context){
        java.io.File dir = new java.io.File(context.getExternalFilesDir("jyoupro").getPath());
        java.io.File[] listFile = dir.listFiles();
        if(listFile == null ){
            return null;
        }
        Arrays.sort(listFile, new Comparator<java.io.File>() {
            @Override
            public int compare(java.io.File lhs, java.io.File rhs) {
                return  lhs.getPath().compareToIgnoreCase(rhs.getPath());
            }
        });

        Log.d("Files", "Size: "+ listFile.length);
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < listFile.length; i++)
        {
            Log.d("Files", "FileName: " + listFile[i].getName());
            list.add(listFile[i].getName());
        }

        return list;
    }

    public static boolean createFileDirectories(final Context context){
        String dirStr = context.getExternalFilesDir("jyoupro").getPath();
        java.io.File dir = new java.io.File(dirStr);
        if(!dir.exists()){
            // mkdirs also creates missing parent folders; the result is true when the folder
            // already exists.
            return dir.mkdirs();
        }else{
            return true;
        }
    }
}
