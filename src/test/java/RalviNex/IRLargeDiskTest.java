/*
 * Runs the IR configuration with two 3000 GB disks, swapped into ControllerStandIn's static size
 * table for the whole class.
 */
package RalviNex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import RalviNex.ConfigurationHelpers.ArrayData;
import RalviNex.ConfigurationHelpers.IRConfigHelper.IRConfigEngine;

import java.util.ArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.ControllerStandIn;

/** IR configuration with disks over 2 TB: the sizes offered stop at 2 TB (2097152 MB). */
class IRLargeDiskTest extends ConfigTestBase
{
	/**
	 * Keeps the usual sizes so they can be put back; the field is static and shared with every
	 * other test class.
	 */
	private static int[] sizes;

	@BeforeAll
	static void largeIRDisks()
	{
		// Runs before any per-test setup builds the controllers.
		sizes = ControllerStandIn.irDiskSizesInGB;
		ControllerStandIn.irDiskSizesInGB = new int[] { 73, 3000, 3000 };
	}

	@AfterAll
	static void usualIRDisks()
	{
		ControllerStandIn.irDiskSizesInGB = sizes;
	}

	@Test
	void sizesStopAtTwoTerabytes() throws Exception
	{
		IRConfigEngine engine = new IRConfigEngine(ir);
		ArrayData array = engine.createNewArray(new ArrayList(engine.getUnconfiguredPDList()));
		ArrayList arrays = new ArrayList();
		arrays.add(array);
		// Two 3000 GB disks would give more at either level, yet both levels stop at 2097152 MB.
		assertEquals("0:2097152-2097152 1:2097152-2097152", levels(engine.getPossibleRAIDLevelAndSize(arrays)));
	}
}
