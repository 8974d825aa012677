/*
 * Decodes a 160-byte schedule-properties record from a byte array at a given position into fields,
 * and getByteArray encodes it back in the same layout. The layout is four single bytes, 64 16-bit
 * excluded entries, two 64-bit maps and three 32-bit values. The constructor and getByteArray must
 * keep the same field order, with execFreq stored before nextExec, so that a parsed record
 * re-encodes to the same offsets. Multi-byte values go through NetworkToJavaConverter in both
 * directions.
 */
package RalviNex.LibraryAPI.StoreLib;

import Services.NetworkToJavaConverter;

public class MR_CC_SCHEDULE_PROPERTIES {

    private byte opMode;
    private byte maxLds;
    private byte reserved;                        // Explicit alignment
    private byte excludeLdCount;

    /**
     * data must hold at least position + 160 bytes.
     */
    public MR_CC_SCHEDULE_PROPERTIES(byte[] data, int position) {
        // offset is relative to position and grows by each field's size, ending at 160 (4 + 128 +
        // 16 + 12).
        int offset = 0;
        opMode = data[position + offset];
        offset += Byte.SIZE / 8;
        maxLds = data[position + offset];
        offset += Byte.SIZE / 8;
        reserved = data[position + offset];
        offset += Byte.SIZE / 8;
        excludeLdCount = data[position + offset];
        offset += Byte.SIZE / 8;
        // excludedLD is already a 64-element array here, because field initializers run before the
        // constructor body even though the field is declared further down. Entry i is read at
        // position + 4 + 2*i.
        for (int i = 0; i < excludedLD.length; i++) {
          excludedLD [i] = NetworkToJavaConverter.byteArrayToShort(data, position + offset + i * Short.SIZE/8);
 
        }
        // The offset advances by a fixed 64 shorts (128 bytes), whatever the array length, so
        // curLdMap sits at 132 and lastLdMap at 140.
        offset += 64 * Short.SIZE / 8;
        setcurLdMap(NetworkToJavaConverter.byteArrayToLong(data, position + offset));
        offset += Long.SIZE / 8;
        setlastLdMap(NetworkToJavaConverter.byteArrayToLong(data, position + offset));
        offset += Long.SIZE / 8;
        // execFreq is read at 148 before nextExec at 152, and clearFreq at 156; getByteArray
        // writes them in that same order.
        setexecFreq(NetworkToJavaConverter.byteArrayToInt(data, position + offset));
        offset += Integer.SIZE / 8;
        setnextExec(NetworkToJavaConverter.byteArrayToInt(data, position + offset));
        offset += Integer.SIZE / 8;
        setclearFreq(NetworkToJavaConverter.byteArrayToInt(data, position + offset));
        offset += Integer.SIZE / 8;
    }
    
    
    public byte getopMode() {
        return opMode;
    }

    public byte getmaxPD() {
        return maxLds;
    }
    
    public byte getexcludePdCount() {
        return excludeLdCount;
    }
    
    public short[] getexcludedLD() {
        return excludedLD;
    }
    
    public long getcurLdMap() {
        return curLdMap;
    }
    
    public long getlastLdMap() {
        return lastLdMap;
    }
    
    public int getnextExec() {
        return nextExec;
    }
    
    public int getexecFreq() {
        return execFreq;
    }
    
    public int getclearFreq() {
        return clearFreq;
    }

    public byte[] getByteArray() {
        // The size matches the 160 bytes the constructor reads; any byte not written, such as the
        // reserved one, stays zero.
        byte[] retval = new byte[160];
        int position = 0;
        retval[position] = this.getopMode();
        position ++;
        retval[position] = this.getmaxPD();
        position ++;
        // reserved byte is left zero
        position ++;
        retval[position] = this.getexcludePdCount();
        position ++;
        // Each entry takes two bytes starting at offset 4, mirroring the constructor's read loop.
        for (int i = 0; i < excludedLD.length; i++) 
            NetworkToJavaConverter.shortTobyteArray(excludedLD[i], retval, position + i * (Short.SIZE	/ 8));
        position += 64 * (Short.SIZE	/ 8);
        NetworkToJavaConverter.LongToByteArray(curLdMap, retval, position);
        position += Long.SIZE / 8;
        NetworkToJavaConverter.LongToByteArray(lastLdMap, retval, position);
        position += Long.SIZE / 8;
        NetworkToJavaConverter.intToByteArray(this.getexecFreq(), retval, position);
        position += Integer.SIZE / 8;
        NetworkToJavaConverter.intToByteArray(this.getnextExec(), retval, position);
        position += Integer.SIZE / 8;
        NetworkToJavaConverter.intToByteArray(this.getclearFreq(), retval, position);
        position += Integer.SIZE / 8;

        return retval;
    }
    
    public void setopMode(byte opMode) {
        this.opMode = opMode;
    }

    public void setmaxLds(byte maxLds) {
        this.maxLds = maxLds;
    }

    public void setexcludeLdCount(byte excludeLdCount) {
        this.excludeLdCount = excludeLdCount;
    }

    public void setexcludedLD(short[] excludedLD) {
        this.excludedLD = excludedLD;
    }

    public void setcurLdMap(long curLdMap) {
        this.curLdMap = curLdMap;
    }

    public void setlastLdMap(long lastLdMap) {
        this.lastLdMap = lastLdMap;
    }

    public void setnextExec(int nextExec) {
        this.nextExec = nextExec;
    }

    public void setexecFreq(int execFreq) {
        this.execFreq = execFreq;
    }

    public void setclearFreq(int clearFreq) {
        this.clearFreq = clearFreq;
    }

    /**
     * setexcludedLD stores the given array itself and getexcludedLD returns this same array, so
     * changes made through either reference show up in getByteArray.
     */
    private short[] excludedLD = new short[64];    
    private long curLdMap;
    private long lastLdMap;
    private int nextExec;
    private int execFreq;
    private int clearFreq;
    
}
