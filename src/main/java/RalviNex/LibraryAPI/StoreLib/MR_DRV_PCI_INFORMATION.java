/*
 * Decodes a PCI location from a byte record. It reads a four-byte bus number at offset 0, then
 * device, function and interrupt-vector bytes at offsets 4, 5 and 6. Every setter is private, so
 * values come only from the packet.
 */
package RalviNex.LibraryAPI.StoreLib;

import Services.NetworkToJavaConverter;

public class MR_DRV_PCI_INFORMATION
{
    public MR_DRV_PCI_INFORMATION( byte[ ] packet, int position )
    {
        this.setbusNumber( NetworkToJavaConverter.byteArrayToInt( packet, position + 0 ) );
        position = position + 4;
        
        // The device and function casts sign-extend, so bytes of 0x80 or above would read as chars
        // from 0xFF80 up (PCI numbers them below 0x20); the interrupt vector is read unsigned.
        deviceNumber = ( char )packet[ position + 0 ];
        position = position + 1;
        
        functionNumber = ( char )packet[ position + 0 ];
        position = position + 1;
        
        // Masked to 0–255, so a byte of 0xF0 reads as 240.
        interruptVector = ( char )( packet[ position + 0 ] & 0xFF );
        // The cursor ends 112 bytes past the start. As a by-value parameter, it does not advance
        // the caller's offset.
        position = position + 2+104;
        
        
    }
    
    public int getbusNumber()
    {
        return this.busNumber;
    }
    
    public char getdeviceNumber()
    {
        return this.deviceNumber;
    }
    
    public char getfunctionNumber()
    {
        return this.functionNumber;
    }
    
    public char getinterruptVector()
    {
        return this.interruptVector;
    }
    
    private void setbusNumber( int busNumber ) 
    {
        this.busNumber = busNumber;
    }
    
    private void setdeviceNumber( char deviceNumber ) 
    {
        this.deviceNumber = deviceNumber;
    }
    
    private void setfunctionNumber( char functionNumber ) 
    {
        this.functionNumber = functionNumber;
    }
    
    private void setinterruptVector( char interruptVector ) 
    {
        this.interruptVector = interruptVector;
    }
    private int busNumber;
    private char deviceNumber;
    private char functionNumber;
    private char interruptVector;
    private char reserved;
    private byte[ ] reserved2 = new byte[ 32 ];
}
