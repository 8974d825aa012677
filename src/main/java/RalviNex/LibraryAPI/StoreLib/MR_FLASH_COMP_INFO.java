package RalviNex.LibraryAPI.StoreLib;

/**
 * One flash image component of the controller info (72 bytes); no field of it is read.
 */
public class MR_FLASH_COMP_INFO {

	/**
	 * Nothing is read; the packet and position are ignored.
	 */
	public MR_FLASH_COMP_INFO(byte[] packet, int position) {
	}
}
