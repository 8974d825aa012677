package RalviNex.LibraryAPI.StoreLib;

import Services.NetworkToJavaConverter;

/**
 * PCI ids of the controller (32 bytes at 0 of the controller info): unsigned 16-bit vendorId @0,
 * devId @2, subVendorId @4, subDevId @6; the rest is not read.
 */
public class pci_MR_CTRL_INFO {

	public pci_MR_CTRL_INFO(byte[] packet, int position) {
		// Unsigned reads keep ids of 0x8000 and above positive in the int.
		vendorId = NetworkToJavaConverter.byteArrayToUnsignedShort(packet, position);
		devId = NetworkToJavaConverter.byteArrayToUnsignedShort(packet, position + 2);
		subVendorId = NetworkToJavaConverter.byteArrayToUnsignedShort(packet, position + 4);
		subDevId = NetworkToJavaConverter.byteArrayToUnsignedShort(packet, position + 6);
	}

	public int getvendorId() {
		return vendorId;
	}

	public int getdevId() {
		return devId;
	}

	public int getsubVendorId() {
		return subVendorId;
	}

	public int getsubDevId() {
		return subDevId;
	}

	private int vendorId;
	private int devId;
	private int subVendorId;
	private int subDevId;
}
