/*
 * The kernel instance is obtained first and destroyKernel is called only after every server has
 * been handled. Each server is logged into before its adapters are read. For each adapter, its
 * disks are printed first, then a RAID 1 drive is made on MR adapters only, and then its logical
 * drives are printed.
 */
import RalviNex.ConfigurationHelpers.ArrayData;
import RalviNex.ConfigurationHelpers.ArrayHoleData;
import RalviNex.ConfigurationHelpers.ConfigEngine;
import RalviNex.ConfigurationHelpers.LDData;
import RalviNex.ConfigurationHelpers.RAIDLevelAndSize;
import RalviNex.RalviNex_2;
import RalviNex.SASAdapter.SASAdapter;
import RalviNex.SASLogical.SASLogicalDrive;
import RalviNex.SASPhysical.SASPhysicalDrive;
import RalviNex.SASServer;

import Services.KernelConstants;

import java.util.ArrayList;

/**
 * What a caller of the kernel does: discover the servers of the framework at 127.0.0.1, log in,
 * list the adapters and their disks, create one redundant logical drive on free disks of the MR
 * adapter and list the logical drives.
 */
public class Example
{
	public static void main(String[] args) throws Exception
	{
		RalviNex_2 kernel = RalviNex_2.getInstance("127.0.0.1");

		ArrayList servers = kernel.queryServerArrayList();
		kernel.updateSasServerArrayListFromCache();

		for (Object s : servers)
		{
			SASServer server = (SASServer) s;
			System.out.println("Server " + server.getWWN());
			server.login("admin", "admin");

			for (Object a : server.getSASAdapterArrayList())
			{
				SASAdapter adapter = (SASAdapter) a;
				// Every adapter whose type is not the MR constant is labelled IR, and
				// createRedundantLD is not called for it.
				boolean mr = adapter.getAdapterType() == SASAdapter.ADAPTER_SAS_MEGARAID;
				System.out.println(" Adapter " + adapter.getID() + (mr ? " (MR)" : " (IR)")
					+ ", controller id 0x" + Integer.toHexString(adapter.getCtrlID()));

				for (Object d : adapter.getSASObjectsArrayList(SASAdapter.SAS_OBJECT_PHYSICAL_DISKS))
				{
					SASPhysicalDrive disk = (SASPhysicalDrive) d;
					// getSize is passed through KernelConstants.BLK2MB before being printed with
					// the MB label.
					System.out.println("  Disk " + disk.getDeviceId() + ": " + disk.getVendorInfo() + " "
						+ disk.getProductInfo() + ", " + KernelConstants.BLK2MB(disk.getSize()) + " MB, state " + disk.getState());
				}

				if (mr)
					createRedundantLD(adapter);

				for (Object l : adapter.getSASObjectsArrayList(SASAdapter.SAS_OBJECT_LOGICAL_DEVICE))
				{
					SASLogicalDrive ld = (SASLogicalDrive) l;
					System.out.println("  Logical drive " + ld.getID() + ": RAID "
						+ (int) ld.getInformation().getldConfig().getparams().getPRL() + ", "
						+ ld.getArrayCount() + " array(s)");
				}
			}
		}

		kernel.destroyKernel();
	}

	/** A RAID 1 over the first two free disks, of the largest size offered. */
	private static void createRedundantLD(SASAdapter adapter) throws Exception
	{
		ConfigEngine engine = new ConfigEngine(adapter);
		// This is the engine's own pool of unconfigured good disks; with fewer than two, nothing
		// is created.
		ArrayList free = engine.getUnconfiguredPDList();
		if (free.size() < 2)
			return;

		// The disks are copied out of the subList view, because createNewArray takes them out of
		// the backing pool, which would invalidate the view.
		ArrayList disks = new ArrayList(free.subList(0, 2));
		ArrayData array = engine.createNewArray(disks);
		ArrayList holes = new ArrayList();
		// Hole 0 of the new array is the only hole offered for the drive.
		holes.add(new ArrayHoleData(array, 0));

		for (Object o : engine.getPossibleRAIDLevelAndSize(holes))
		{
			RAIDLevelAndSize level = (RAIDLevelAndSize) o;
			// Only GUI level 1 is taken: 17 (1E) and 65 (10) are skipped too.
			if (level.getGUIRAIDLevel() != 1)
				continue;

			byte[] taken = engine.getOccupiedLDIDList();
			byte id = 0;
			// The scan picks the lowest free id: with taken = {1, 1, 0, …} it stops at id 2.
			while (taken[id] != 0)
				id++;

			LDData ld = new LDData(holes, level.getGUIRAIDLevel(), level.getMaxSize(), engine, id);
			ld.setName("example");
			// addNewLD only changes the engine's working lists and marks the id as taken, so
			// writeConfiguration must follow it.
			engine.addNewLD(ld);
			engine.writeConfiguration();
			System.out.println("  Created logical drive " + id + ": RAID 1, " + level.getMaxSize() + " MB");
			adapter.refresh();
			// The method returns after the first match, so at most one drive is made per adapter.
			return;
		}
	}
}
