/*
 * Decodes an enclosure record from a byte array into typed fields. The record holds a two-byte
 * deviceId, twelve single-byte fields with two reserved bytes between isFault and enclPosition,
 * and a table of 64 two-byte ids. Decoding happens once, in the constructor. After that, every
 * field has a public getter and setter, and the two array getters hand out the object's own
 * arrays. The class only decodes and never writes a record back to bytes.
 */
package RalviNex.LibraryAPI.StoreLib;

import Services.NetworkToJavaConverter;

public class MR_ENCL_INFO
{
    /**
     * Reads 144 bytes from position: 16 bytes of header fields, then 64 ids of 2 bytes each
     * starting at offset 16. A record takes 146 bytes.
     */
    public MR_ENCL_INFO( byte[ ] packet, int position )
    {
        
        // deviceId comes from offsets 0–1 through the converter, and the eight single-byte fields
        // that follow take offsets 2–9.
        setdeviceId( NetworkToJavaConverter.byteArrayToShort( packet, position + 0 ) );
        position = position + 2;
        
        // These casts do not mask, so a byte of 0x80 or above sign-extends. A slotCount byte of
        // 0x90 becomes char 0xFF90 (65424) instead of 144.
        index = ( char )packet[ position + 0 ];
        position = position + 1;
        slotCount = ( char )packet[ position + 0 ];
        position = position + 1;
        psCount = ( char )packet[ position + 0 ];
        position = position + 1;
        fanCount = ( char )packet[ position + 0 ];
        position = position + 1;
        tempSensorCount = ( char )packet[ position + 0 ];
        position = position + 1;
        alarmCount = ( char )packet[ position + 0 ];
        position = position + 1;
        SIMCount = ( char )packet[ position + 0 ];
        position = position + 1;
        isFault = ( char )packet[ position + 0 ];
        position = position + 1;
        
        // Offsets 10 and 11 are copied raw into the two-byte reserved array, which already exists
        // because field initializers run before the constructor body.
        reserved[ 0 ] = packet[ position + 0 ];
        reserved[ 1 ] = packet[ position + 1 ];
        position = position + 2;
        // enclPosition, enclConnectorIndex, slotOffset and pdCount take offsets 12–15, leaving the
        // cursor at 16 for the id table.
        enclPosition = ( char )packet[ position + 0 ];
        position = position + 1;
        enclConnectorIndex = ( char )packet[ position + 0 ];
        position = position + 1;
        slotOffset = ( char )packet[ position + 0 ];
        position = position + 1;
        pdCount = ( char )packet[ position + 0 ];
        position = position + 1;
        
        // The table is read at fixed offsets from the cursor, entry i at position + 2*i. For
        // example, pdId[10] comes from record offset 16 + 20 = 36.
        pdId[ 0 ] = NetworkToJavaConverter.byteArrayToShort( packet, position + 0 );
        pdId[ 1 ] = NetworkToJavaConverter.byteArrayToShort( packet, position + 2 );
        pdId[ 2 ] = NetworkToJavaConverter.byteArrayToShort( packet, position + 4 );
        pdId[ 3 ] = NetworkToJavaConverter.byteArrayToShort( packet, position + 6 );
        pdId[ 4 ] = NetworkToJavaConverter.byteArrayToShort( packet, position + 8 );
        pdId[ 5 ] = NetworkToJavaConverter.byteArrayToShort( packet, position + 10 );
        pdId[ 6 ] = NetworkToJavaConverter.byteArrayToShort( packet, position + 12 );
        pdId[ 7 ] = NetworkToJavaConverter.byteArrayToShort( packet, position + 14 );
        pdId[ 8 ] = NetworkToJavaConverter.byteArrayToShort( packet, position + 16 );
        pdId[ 9 ] = NetworkToJavaConverter.byteArrayToShort( packet, position + 18 );
        
        // All 64 entries are filled whatever pdCount says. With pdCount 3, pdId[3] through
        // pdId[63] still take the bytes at record offsets 22–143.
        pdId[ 10 ] = NetworkToJavaConverter.byteArrayToShort( packet, position + 20 );
        pdId[ 11 ] = NetworkToJavaConverter.byteArrayToShort( packet, position + 22 );
        pdId[ 12 ] = NetworkToJavaConverter.byteArrayToShort( packet, position + 24 );
        pdId[ 13 ] = NetworkToJavaConverter.byteArrayToShort( packet, position + 26 );
        pdId[ 14 ] = NetworkToJavaConverter.byteArrayToShort( packet, position + 28 );
        pdId[ 15 ] = NetworkToJavaConverter.byteArrayToShort( packet, position + 30 );
        pdId[ 16 ] = NetworkToJavaConverter.byteArrayToShort( packet, position + 32 );
        pdId[ 17 ] = NetworkToJavaConverter.byteArrayToShort( packet, position + 34 );
        pdId[ 18 ] = NetworkToJavaConverter.byteArrayToShort( packet, position + 36 );
        pdId[ 19 ] = NetworkToJavaConverter.byteArrayToShort( packet, position + 38 );
        
        pdId[ 20 ] = NetworkToJavaConverter.byteArrayToShort( packet, position + 40 );
        pdId[ 21 ] = NetworkToJavaConverter.byteArrayToShort( packet, position + 42 );
        pdId[ 22 ] = NetworkToJavaConverter.byteArrayToShort( packet, position + 44 );
        pdId[ 23 ] = NetworkToJavaConverter.byteArrayToShort( packet, position + 46 );
        pdId[ 24 ] = NetworkToJavaConverter.byteArrayToShort( packet, position + 48 );
        pdId[ 25 ] = NetworkToJavaConverter.byteArrayToShort( packet, position + 50 );
        pdId[ 26 ] = NetworkToJavaConverter.byteArrayToShort( packet, position + 52 );
        pdId[ 27 ] = NetworkToJavaConverter.byteArrayToShort( packet, position + 54 );
        pdId[ 28 ] = NetworkToJavaConverter.byteArrayToShort( packet, position + 56 );
        pdId[ 29 ] = NetworkToJavaConverter.byteArrayToShort( packet, position + 58 );
        
        pdId[ 30 ] = NetworkToJavaConverter.byteArrayToShort( packet, position + 60 );
        pdId[ 31 ] = NetworkToJavaConverter.byteArrayToShort( packet, position + 62 );
        pdId[ 32 ] = NetworkToJavaConverter.byteArrayToShort( packet, position + 64 );
        pdId[ 33 ] = NetworkToJavaConverter.byteArrayToShort( packet, position + 66 );
        pdId[ 34 ] = NetworkToJavaConverter.byteArrayToShort( packet, position + 68 );
        pdId[ 35 ] = NetworkToJavaConverter.byteArrayToShort( packet, position + 70 );
        pdId[ 36 ] = NetworkToJavaConverter.byteArrayToShort( packet, position + 72 );
        pdId[ 37 ] = NetworkToJavaConverter.byteArrayToShort( packet, position + 74 );
        pdId[ 38 ] = NetworkToJavaConverter.byteArrayToShort( packet, position + 76 );
        pdId[ 39 ] = NetworkToJavaConverter.byteArrayToShort( packet, position + 78 );
        
        pdId[ 40 ] = NetworkToJavaConverter.byteArrayToShort( packet, position + 80 );
        pdId[ 41 ] = NetworkToJavaConverter.byteArrayToShort( packet, position + 82 );
        pdId[ 42 ] = NetworkToJavaConverter.byteArrayToShort( packet, position + 84 );
        pdId[ 43 ] = NetworkToJavaConverter.byteArrayToShort( packet, position + 86 );
        pdId[ 44 ] = NetworkToJavaConverter.byteArrayToShort( packet, position + 88 );
        pdId[ 45 ] = NetworkToJavaConverter.byteArrayToShort( packet, position + 90 );
        pdId[ 46 ] = NetworkToJavaConverter.byteArrayToShort( packet, position + 92 );
        pdId[ 47 ] = NetworkToJavaConverter.byteArrayToShort( packet, position + 94 );
        pdId[ 48 ] = NetworkToJavaConverter.byteArrayToShort( packet, position + 96 );
        pdId[ 49 ] = NetworkToJavaConverter.byteArrayToShort( packet, position + 98 );
        
        pdId[ 50 ] = NetworkToJavaConverter.byteArrayToShort( packet, position + 100 );
        pdId[ 51 ] = NetworkToJavaConverter.byteArrayToShort( packet, position + 102 );
        pdId[ 52 ] = NetworkToJavaConverter.byteArrayToShort( packet, position + 104 );
        pdId[ 53 ] = NetworkToJavaConverter.byteArrayToShort( packet, position + 106 );
        pdId[ 54 ] = NetworkToJavaConverter.byteArrayToShort( packet, position + 108 );
        pdId[ 55 ] = NetworkToJavaConverter.byteArrayToShort( packet, position + 110 );
        pdId[ 56 ] = NetworkToJavaConverter.byteArrayToShort( packet, position + 112 );
        pdId[ 57 ] = NetworkToJavaConverter.byteArrayToShort( packet, position + 114 );
        pdId[ 58 ] = NetworkToJavaConverter.byteArrayToShort( packet, position + 116 );
        pdId[ 59 ] = NetworkToJavaConverter.byteArrayToShort( packet, position + 118 );
        
        pdId[ 60 ] = NetworkToJavaConverter.byteArrayToShort( packet, position + 120 );
        pdId[ 61 ] = NetworkToJavaConverter.byteArrayToShort( packet, position + 122 );
        pdId[ 62 ] = NetworkToJavaConverter.byteArrayToShort( packet, position + 124 );
        // pdId[63] takes record offsets 142–143, the last bytes the constructor touches.
        pdId[ 63 ] = NetworkToJavaConverter.byteArrayToShort( packet, position + 126 );
        
        // This advance is local only, because position is passed by value. A caller parsing
        // records one after another must step its own offset.
        position = position + 128;
    }
    
    public short getdeviceId()
    {
        return this.deviceId;
    }
    
    public char getindex()
    {
        return this.index;
    }
    
    public char getslotCount()
    {
        return this.slotCount;
    }
    
    public char getpsCount()
    {
        return this.psCount;
    }
    
    public char getfanCount()
    {
        return this.fanCount;
    }
    
    public char gettempSensorCount()
    {
        return this.tempSensorCount;
    }
    
    public char getalarmCount()
    {
        return this.alarmCount;
    }
    
    public char getSIMCount()
    {
        return this.SIMCount;
    }
    
    public char getisFault()
    {
        return this.isFault;
    }
    
    /**
     * Returns the object's own array rather than a copy, so writing into the result changes this
     * record. getpdId behaves the same way.
     */
    public byte[ ] getreserved()
    {
        return this.reserved;
    }
    
    public char getenclPosition()
    {
        return this.enclPosition;
    }
    
    public char getenclConnectorIndex()
    {
        return this.enclConnectorIndex;
    }
    
    public char getslotOffset()
    {
        return this.slotOffset;
    }
    
    /**
     * pdCount is returned as read, with no check against the 64-entry table or against sign
     * extension.
     */
    public char getpdCount()
    {
        return this.pdCount;
    }
    
    public short[ ] getpdId()
    {
        return this.pdId;
    }
    
    
    /**
     * Public, and also called by the constructor for deviceId. The other fields are assigned
     * directly there, not through their setters.
     */
    public void setdeviceId( short deviceId ) 
    {
        this.deviceId = deviceId;
    }
    
    public void setindex( char index ) 
    {
        this.index = index;
    }
    
    public void setslotCount( char slotCount ) 
    {
        this.slotCount = slotCount;
    }
    
    public void setpsCount( char psCount ) 
    {
        this.psCount = psCount;
    }
    
    public void setfanCount( char fanCount ) 
    {
        this.fanCount = fanCount;
    }
    
    public void settempSensorCount( char tempSensorCount ) 
    {
        this.tempSensorCount = tempSensorCount;
    }
    
    public void setalarmCount( char alarmCount ) 
    {
        this.alarmCount = alarmCount;
    }
    
    public void setSIMCount( char SIMCount ) 
    {
        this.SIMCount = SIMCount;
    }
    
    public void setisFault( char isFault ) 
    {
        this.isFault = isFault;
    }
    
    /**
     * Replaces the array reference without copying or checking its length, so a later getreserved
     * returns the caller's array itself.
     */
    public void setreserved( byte[ ] reserved ) 
    {
        this.reserved = reserved;
    }
    
    public void setenclPosition( char enclPosition ) 
    {
        this.enclPosition = enclPosition;
    }
    
    public void setenclConnectorIndex( char enclConnectorIndex ) 
    {
        this.enclConnectorIndex = enclConnectorIndex;
    }
    
    public void setslotOffset( char slotOffset ) 
    {
        this.slotOffset = slotOffset;
    }
    
    public void setpdCount( char pdCount ) 
    {
        this.pdCount = pdCount;
    }
    
    /**
     * Stores the given array as is, so its length may differ from 64, and later changes the caller
     * makes to it show through getpdId.
     */
    public void setpdId( short[ ] pdId ) 
    {
        this.pdId = pdId;
    }
    
    private short deviceId;
    private char index;
    private char slotCount;
    private char psCount;
    private char fanCount;
    private char tempSensorCount;
    private char alarmCount;
    private char SIMCount;
    private char isFault;
    /**
     * This initializer runs before the constructor body, so the array exists when the constructor
     * writes reserved[0] and reserved[1]. The same holds for pdId.
     */
    private byte[ ] reserved = new byte[ 2 ];
    private char enclPosition;
    private char enclConnectorIndex;
    private char slotOffset;
    private char pdCount;
    /**
     * The size of 64 matches the 64 fixed reads in the constructor. A shorter array would make
     * those assignments throw ArrayIndexOutOfBoundsException.
     */
    private short[ ] pdId = new short[ 64 ];
}
