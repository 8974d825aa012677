package RalviNex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class KernelTest extends StandInTest
{
	@Test
	void findsLoggedInServer()
	{
		assertEquals(server, kernel.getLoggedinServer());
	}
}
