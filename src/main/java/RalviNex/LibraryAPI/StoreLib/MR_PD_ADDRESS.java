/*
 * Decodes a 24-byte address record: two shorts, three single-byte fields, a port bitmap byte and
 * two 8-byte sasAddr values. It then derives a port number, one nibble of the bitmap, for each
 * sasAddr that is non-zero. Every setter is private, so the object cannot be changed once it is
 * built.
 */
package RalviNex.LibraryAPI.StoreLib;

import Services.NetworkToJavaConverter;

public class MR_PD_ADDRESS
{
    
    public MR_PD_ADDRESS(byte[] packet, int position)
    {
        
        this.setdeviceId( NetworkToJavaConverter.byteArrayToShort( packet , position + 0 ) );
        position = position + 2;
        this.setenclDeviceId( NetworkToJavaConverter.byteArrayToShort( packet , position + 0 ) );
        position = position + 2;
        
        enclIndex = ( char )packet[ position + 0 ];
        position = position + 1;
        slotNumber = ( char )packet[ position + 0 ];
        position = position + 1;
        scsiDevType = ( char )packet[ position + 0 ];
        position = position + 1;
        // Masked to 0–255, so both nibbles can be split out below without sign bits leaking into
        // the high one.
        connectedPortBitmap = 0xFF & packet[ position + 0 ]; //connected Port
        position = position + 1;
        
        // sasAddr[0] comes from offsets 8–15 and sasAddr[1] from offsets 16–23, leaving the cursor
        // at 24.
        sasAddr[ 0 ] = NetworkToJavaConverter.byteArrayToLong( packet , position + 0 );
        sasAddr[ 1 ] = NetworkToJavaConverter.byteArrayToLong( packet , position + 8 );
        position = position + 8 + 8;
        
        // A port number is taken only when its address is non-zero, and otherwise stays -1. With
        // bitmap 0x31 and both addresses set, lower becomes 1 and upper becomes 3; if sasAddr[1]
        // is zero, upper stays -1.
        if( sasAddr[ 0 ] != 0 )
        {
            lowerPortNumber = connectedPortBitmap & 0xF;
        }
        if( sasAddr[ 1 ] != 0 )
        {
            // Shifting by 4 and masking with 0xF keeps bits 4–7, giving a value of 0–15.
            upperPortNumber = ( connectedPortBitmap >> 4 )  & 0xF ;
        }
    }
    
    public short getdeviceId()
    {
        return this.deviceId;
    }
    
    public short getenclDeviceId()
    {
        return this.enclDeviceId;
    }
    
    public char getenclIndex()
    {
        return this.enclIndex;
    }
    
    public char getslotNumber()
    {
        return this.slotNumber;
    }
    
    public char getscsiDevType()
    {
        return this.scsiDevType;
    }
    
    public int getConnectedPortBitmap()
    {
        return this.connectedPortBitmap;
    }
    
    /**
     * Returns the internal two-element array rather than a copy, so writes through it change this
     * record.
     */
    public long[ ] getsasAddr()
    {
        return this.sasAddr;
    }
    
    public int getLowerPortNumber()
    {
        return lowerPortNumber;
    }

    public int getUpperPortNumber()
    {
        return upperPortNumber;
    }
    
    private void setdeviceId( short deviceId ) 
    {
        this.deviceId = deviceId;
    }
    
    private void setenclDeviceId( short enclDeviceId ) 
    {
        this.enclDeviceId = enclDeviceId;
    }
    
    private void setenclIndex( char enclIndex ) 
    {
        this.enclIndex = enclIndex;
    }
    
    private void setslotNumber( char slotNumber ) 
    {
        this.slotNumber = slotNumber;
    }
    
    private void setscsiDevType( char scsiDevType ) 
    {
        this.scsiDevType = scsiDevType;
    }
    
    private void setConnectedPortBitmap( int connectedPortBitmap ) 
    {
        this.connectedPortBitmap = connectedPortBitmap;
    }
    
    private void setsasAddr( long[ ] sasAddr ) 
    {
        this.sasAddr = sasAddr;
    }
    
    private short deviceId;
    private short enclDeviceId;
    private char enclIndex;
    private char slotNumber;
    private char scsiDevType;
    private int connectedPortBitmap;
    private long[ ] sasAddr = new long[ 2 ];
    /**
     * The initial -1 stays when the matching sasAddr is zero; otherwise the constructor stores a
     * nibble from 0 to 15.
     */
    private int lowerPortNumber = -1;
    private int upperPortNumber = -1;
}
