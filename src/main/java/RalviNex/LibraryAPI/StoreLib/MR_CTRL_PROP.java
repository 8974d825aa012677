/*
 * Converts a fixed 64-byte controller-property record between a byte array and typed fields, in
 * both directions. The constructor decodes four shorts at offsets 0–7, eleven single bytes at
 * offsets 8–18 and one more byte at offset 28. getByteArray writes the same fields back at the
 * same offsets into a fresh 64-byte array. The only constructor parses a packet, so every instance
 * starts from received bytes. Eight public setters then let a caller change those settings before
 * getByteArray re-encodes them, while the other fields keep their parsed values.
 */
package RalviNex.LibraryAPI.StoreLib;

import Services.NetworkToJavaConverter;

public class MR_CTRL_PROP
{
    
    /**
     * Reads 64 bytes starting at position; the packet must hold at least position + 64 bytes,
     * since the last read is at offset 28 and 35 more bytes follow it in the layout.
     */
    public MR_CTRL_PROP( byte[ ] packet, int position )
    {
     
        // Each short is decoded by the converter's byteArrayToShort, two bytes per field, and the
        // cursor then steps by 2, so seqNum comes from offset 0 and intThrottleTimeUs from offset
        // 6.
        this.setseqNum( NetworkToJavaConverter.byteArrayToShort( packet, position + 0 ) );
        position = position + 2;
        this.setpredFailPollInterval( NetworkToJavaConverter.byteArrayToShort( packet, position + 0 ) );
        position = position + 2;
        this.setintThrottleCount( NetworkToJavaConverter.byteArrayToShort( packet, position + 0 ) );
        position = position + 2;
        this.setintThrottleTimeUs( NetworkToJavaConverter.byteArrayToShort( packet, position + 0 ) );
        position = position + 2;
        
        // Single-byte fields are cast straight to char, which sign-extends, so a byte of 0xC8
        // becomes char 0xFFC8 (65480), not 200. The (byte) cast in getByteArray keeps only the low
        // 8 bits, so the original byte still round-trips.
        rebuildRate = ( char )packet[position+0];
        // Runs on every parse and writes to standard output. The char is widened to int, so the
        // sign-extended case above prints 65480.
        System.out.println("Rebuild Rate = "+ new Integer(rebuildRate) );
        position = position + 1;
        patrolReadRate = ( char )packet[position+0];
        position = position + 1;
        bgiRate = ( char )packet[position+0];
        position = position + 1;
        ccRate = ( char )packet[position+0];
        position = position + 1;
        reconRate = ( char )packet[position+0];
        position = position + 1;
        // Unlike its neighbours, this byte is masked with 0xFF before the cast, so it always lands
        // in 0–255, and 0xC8 reads as 200.
        cacheFlushInterval = ( char )( packet[position+0]&0xFF );
        position = position + 1;
        spinupDriveCount = ( char )packet[position+0];
        position = position + 1;
        spinupDelay = ( char )packet[position+0];
        position = position + 1;
        clusterEnable = ( char )packet[position+0];
        position = position + 1;
        coercionMode = ( char )packet[position+0];
        position = position + 1;
        alarmEnable = ( char )packet[position+0];
        // alarmEnable sits at offset 18. The jump of 2 + 8 moves the cursor to 28, so offsets
        // 19–27 are never read.
        position = position + 2+8;

        abortCCOnError = packet[position+0];
        // position is a by-value parameter, so advancing it to 64 has no effect on the caller,
        // which must step its own offset to reach any record that follows.
        position = position + 1+35;
        
        
    }
    
    /**
     * The constructor keeps no reference to the source packet, so this re-encodes from the fields
     * alone. Bytes the layout skips (19–27 and 29–63) stay zero because Java zero-fills new
     * arrays.
     */
    public byte[ ] getByteArray()
    {
        int position = 0;
        byte[ ] retval = new byte[ 64 ];
        
        // These offsets must match the constructor exactly; moving or adding a field in one method
        // but not the other shifts every later field.
        NetworkToJavaConverter.shortTobyteArray(getseqNum(), retval , position + 0 );
        position = position + 2;
        NetworkToJavaConverter.shortTobyteArray(getpredFailPollInterval(), retval , position + 0 );
        position = position + 2;
        NetworkToJavaConverter.shortTobyteArray(getintThrottleCount(), retval , position + 0 );
        position = position + 2;
        NetworkToJavaConverter.shortTobyteArray(getintThrottleTimeUs(), retval , position + 0 );
        position = position + 2;
        
        // Each (byte) cast keeps only the low 8 bits of the char, so a value of 300 (0x12C) given
        // to a public setter is written as 0x2C (44).
        retval[position+0] = (byte) getrebuildRate();
        position = position + 1;
        retval[position+0] = (byte) getpatrolReadRate();
        position = position + 1;
        retval[position+0] = (byte) getbgiRate();
        position = position + 1;
        retval[position+0] = (byte) getccRate();
        position = position + 1;
        retval[position+0] = (byte) getreconRate();
        position = position + 1;
        retval[position+0] = (byte) getcacheFlushInterval();
        position = position + 1;
        retval[position+0] = (byte) getspinupDriveCount();
        position = position + 1;
        retval[position+0] = (byte) getspinupDelay();
        position = position + 1;
        retval[position+0] = (byte) getclusterEnable();
        position = position + 1;
        retval[position+0] = (byte) getcoercionMode();
        position = position + 1;
        retval[position+0] = (byte) getalarmEnable();
        // The same 2 + 8 jump as in the constructor places abortCCOnError at offset 28.
        position = position + 2+8;
        
        retval[ position+0 ] = getAbortCCOnError();
        position = position + 1+35;
        
        return retval;
    }  
    

    public short getseqNum()
    {
        return this.seqNum;
    }
    
    public short getpredFailPollInterval()
    {
        return this.predFailPollInterval;
    }
    
    public short getintThrottleCount()
    {
        return this.intThrottleCount;
    }
    
    public short getintThrottleTimeUs()
    {
        return this.intThrottleTimeUs;
    }
    
    public char getrebuildRate()
    {
        return this.rebuildRate;
    }
    
    public char getpatrolReadRate()
    {
        return this.patrolReadRate;
    }
    
    public char getbgiRate()
    {
        return this.bgiRate;
    }
    
    public char getccRate()
    {
        return this.ccRate;
    }
    
    public char getreconRate()
    {
        return this.reconRate;
    }
    
    public char getcacheFlushInterval()
    {
        return this.cacheFlushInterval;
    }
    
    public char getspinupDriveCount()
    {
        return this.spinupDriveCount;
    }
    
    public char getspinupDelay()
    {
        return this.spinupDelay;
    }
    
    public char getclusterEnable()
    {
        return this.clusterEnable;
    }
    
    public char getcoercionMode()
    {
        return this.coercionMode;
    }
    
    public char getalarmEnable()
    {
        return this.alarmEnable;
    }
    
    public byte getAbortCCOnError() 
    {
        return abortCCOnError;
    }
    
    public byte[] getreserved()
    {
        return this.reserved;
    }
    
    /**
     * The four shorts and cacheFlushInterval, spinupDriveCount, spinupDelay and coercionMode have
     * only private setters, so they change only by parsing a new packet.
     */
    private void setseqNum( short seqNum ) 
    {
        this.seqNum = seqNum;
    }
    
    private void setpredFailPollInterval( short predFailPollInterval ) 
    {
        this.predFailPollInterval = predFailPollInterval;
    }
    
    private void setintThrottleCount( short intThrottleCount ) 
    {
        this.intThrottleCount = intThrottleCount;
    }
    
    private void setintThrottleTimeUs( short intThrottleTimeUs ) 
    {
        this.intThrottleTimeUs = intThrottleTimeUs;
    }
    
    /**
     * Public setters change only this object's field. The new value reaches bytes when
     * getByteArray is next called.
     */
    public void setrebuildRate( char rebuildRate ) 
    {
        this.rebuildRate = rebuildRate;
    }
    
    public void setpatrolReadRate( char patrolReadRate ) 
    {
        this.patrolReadRate = patrolReadRate;
    }
    
    public void setbgiRate( char bgiRate ) 
    {
        this.bgiRate = bgiRate;
    }
    
    public void setccRate( char ccRate ) 
    {
        this.ccRate = ccRate;
    }
    
    public void setreconRate( char reconRate ) 
    {
        this.reconRate = reconRate;
    }
    
    private void setcacheFlushInterval( char cacheFlushInterval ) 
    {
        this.cacheFlushInterval = cacheFlushInterval;
    }
    
    private void setspinupDriveCount( char spinupDriveCount ) 
    {
        this.spinupDriveCount = spinupDriveCount;
    }
    
    private void setspinupDelay( char spinupDelay ) 
    {
        this.spinupDelay = spinupDelay;
    }
    
    public void setclusterEnable( char clusterEnable ) 
    {
        this.clusterEnable = clusterEnable;
    }
    
    private void setcoercionMode( char coercionMode ) 
    {
        this.coercionMode = coercionMode;
    }
    
    public void setalarmEnable( char alarmEnable ) 
    {
        this.alarmEnable = alarmEnable;
    }
    
    private void setreserved( byte[ ] reserved ) 
    {
        this.reserved = reserved;
    }
    
    public void setAbortCCOnError( byte abortCCOnError ) 
    {
        this.abortCCOnError = abortCCOnError;
    }
    
    /**
     * Java shorts are signed, so any 16-bit pattern with its top bit set reads back negative from
     * these getters.
     */
    private short seqNum;
    private short predFailPollInterval;
    private short intThrottleCount;
    private short intThrottleTimeUs;
    private char rebuildRate;
    private char patrolReadRate;
    private char bgiRate;
    private char ccRate;
    private char reconRate;
    private char cacheFlushInterval;
    private char spinupDriveCount;
    private char spinupDelay;
    private char clusterEnable;
    private char coercionMode;
    private char alarmEnable;
    private byte abortCCOnError;
    
    private byte[ ] reserved = new byte[ 35 ];
    
}
