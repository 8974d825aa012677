/*
 * Checks ReconstructionEngine's allowed RAID levels for an LD that is written through writeLD or
 * the IR engine and then read back from the adapter. It also checks
 * RAIDParameters.getDefaultParams for both adapters, using the controller's own MFC defaults and a
 * set built by hand.
 */
package RalviNex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import RalviNex.ConfigurationHelpers.ConfigEngine;
import RalviNex.ConfigurationHelpers.IRConfigHelper.IRConfigEngine;
import RalviNex.ConfigurationHelpers.LDData;
import RalviNex.ConfigurationHelpers.RAIDParameters;
import RalviNex.ConfigurationHelpers.ReconstructionEngine;
import RalviNex.LibraryAPI.StoreLib.MR_MFC_DEFAULTS;
import RalviNex.SASAdapter.SASAdapter;
import RalviNex.SASLogical.SASLogicalDrive;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

/** Reconstruction (allowed RAID levels of an existing LD) and default LD parameters. */
class ReconstructionAndDefaultsTest extends ConfigTestBase
{
	/**
	 * The adapter's first logical device; each test writes one LD and refreshes before calling
	 * this.
	 */
	static SASLogicalDrive firstLD(SASAdapter adapter) throws Exception
	{
		return (SASLogicalDrive) adapter.getSASObjectsArrayList(SASAdapter.SAS_OBJECT_LOGICAL_DEVICE).get(0);
	}

	/**
	 * Asks for the levels allowed from level with the given current and new drive counts, passing
	 * an empty list as the last argument.
	 */
	static byte[] allowed(ReconstructionEngine engine, int level, int drives, int newDrives)
	{
		return engine.getAllowedRaidLevels((byte) level, (short) drives, (short) newDrives, new ArrayList());
	}

	@Test
	void levelsAllowedForAnExistingLD() throws Exception
	{
		// RAID 5 of 10000 MB on three free disks, written and refreshed.
		writeLD(5, 10000, 0, 1, 2);
		SASLogicalDrive ld = firstLD(mr);
		// Level and drive count come from the written LD rather than being assumed.
		byte level = (byte) ld.getInformation().getldConfig().getparams().getPRL();
		short drives = (short) ld.getInformation().getldConfig().getparams().getnumDrives();
		assertEquals(5, level);
		ReconstructionEngine engine = new ReconstructionEngine(ld);
		// Going from three drives to four allows 0 and 5, and also 6.
		assertArrayEquals(new byte[] { 0, 5, 6 }, engine.getAllowedRaidLevels(level, drives, (short) (drives + 1), new ArrayList()));
	}

	@Test
	void reconstructionModes() throws Exception
	{
		writeLD(0, 1000, 0);
		// The engine is built on a one-disk LD, yet the level and counts passed in decide each
		// answer below.
		ReconstructionEngine engine = new ReconstructionEngine(firstLD(mr));
		// At level 0, one to two drives allows 0 and 1; from two drives, three allow 0 and 5 and
		// four add 6, while the same count keeps only 0.
		assertArrayEquals(new byte[] { 0, 1 }, allowed(engine, 0, 1, 2));
		assertArrayEquals(new byte[] { 0, 5 }, allowed(engine, 0, 2, 3));
		assertArrayEquals(new byte[] { 0, 5, 6 }, allowed(engine, 0, 2, 4));
		assertArrayEquals(new byte[] { 0 }, allowed(engine, 0, 2, 2));
		// Fewer drives at level 0, and level 1 with zero new drives, give null rather than an
		// empty array.
		assertNull(allowed(engine, 0, 3, 2));
		assertNull(allowed(engine, 1, 2, 0));
		// From level 6: four to three allows 0 and 5, three to two allows 0 and 1, four to two
		// allows only 0, and four to four allows 0 and 5.
		assertArrayEquals(new byte[] { 0, 5 }, allowed(engine, 6, 4, 3));
		assertArrayEquals(new byte[] { 0, 1 }, allowed(engine, 6, 3, 2));
		assertArrayEquals(new byte[] { 0 }, allowed(engine, 6, 4, 2));
		assertArrayEquals(new byte[] { 0, 5 }, allowed(engine, 6, 4, 4));
		// Level 17 gives null here.
		assertNull(allowed(engine, 17, 3, 4));

		// the IR controller has no RAID 6, so it is not offered for its LD
		IRConfigEngine irEngine = new IRConfigEngine(ir);
		// A level 1 LD of 1000 MB on both free IR disks, written and refreshed.
		irEngine.addNewLD(new LDData(holes(irEngine.createNewArray(new ArrayList(irEngine.getUnconfiguredPDList()))), (byte) 1, 1000, irEngine, (byte) 0));
		irEngine.writeConfiguration();
		ir.refresh();
		// The request that gives 0, 5 and 6 on MR (two to four drives) gives only 0 and 5 on this
		// LD.
		assertArrayEquals(new byte[] { 0, 5 }, allowed(new ReconstructionEngine(firstLD(ir)), 1, 2, 4));
	}

	@Test
	void defaultParametersFromTheMfcDefaults() throws Exception
	{
		MR_MFC_DEFAULTS defaults = new ConfigEngine(mr).getmfcDefaults();	// 64 KB stripe, write back, read ahead
		RAIDParameters withBBU = RAIDParameters.getDefaultParams(RalviNex_2.getOemType(), defaults, mr, 5);
		// Each value is what getDefaultParams derives from the MR controller's own defaults with
		// the MR adapter.
		assertEquals(7, withBBU.getStripeSize());
		assertEquals(4, withBBU.getReadPolicy());
		assertEquals(1, withBBU.getWritePolicy());
		assertEquals(0, withBBU.getIoPolicy());
		// the IR controller has no BBU: write through
		assertEquals(0, RAIDParameters.getDefaultParams(RalviNex_2.getOemType(), defaults, ir, 5).getWritePolicy());
	}

	@Test
	void defaultParametersByOemAndCacheSettings() throws Exception
	{
		// adaptive read ahead, cached IO, write back kept when the BBU is bad or missing
		MR_MFC_DEFAULTS defaults = new MR_MFC_DEFAULTS(new byte[] { 8, 1, 2, 1, 1, 0 }, 0);
		// Even on the IR adapter without a BBU, these defaults keep write policy 1, where the
		// controller's defaults gave 0.
		RAIDParameters noBBU = RAIDParameters.getDefaultParams(RalviNex_2.getOemType(), defaults, ir, 0);
		assertEquals(8, noBBU.getStripeSize());
		assertEquals(12, noBBU.getReadPolicy());
		assertEquals(96, noBBU.getIoPolicy());
		assertEquals(1, noBBU.getWritePolicy());
		// this OEM's rules depend on the system type; the stand-in's (1) has none, so the default ones apply
		assertEquals(0, RAIDParameters.getDefaultParams(2561, new ConfigEngine(mr).getmfcDefaults(), ir, 0).getWritePolicy());
	}
}
