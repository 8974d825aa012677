package RalviNex;

import RalviNex.SASAdapter.SASAdapter;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import standin.FrameworkStandIn;

/**
 * Base of the tests: each test gets a fresh stand-in on 127.0.0.1:3071 and a kernel registered
 * with it, logged in to its server with full access, with the MR and the IR adapter loaded.
 */
public abstract class StandInTest
{
	protected FrameworkStandIn standIn;
	protected RalviNex_2 kernel;
	protected SASServer server;
	protected SASAdapter mr;
	protected SASAdapter ir;

	@BeforeEach
	void startStandIn() throws Exception
	{
		standIn = new FrameworkStandIn();
		standIn.start();
		kernel = RalviNex_2.getInstance("127.0.0.1");
		server = (SASServer) kernel.queryServerArrayList().get(0);
		kernel.updateSasServerArrayListFromCache();
		login("admin");
	}

	/** Logs in again as the given user (its password is the same as the name). */
	protected void login(String user) throws Exception
	{
		server.login(user, user);
		// Adapters are re-read after each login, so mr and ir always hold those of the latest
		// session.
		mr = (SASAdapter) server.getSASAdapterArrayList().get(0);
		ir = (SASAdapter) server.getSASAdapterArrayList().get(1);
	}

	@AfterEach
	void stopStandIn() throws Exception
	{
		kernel.destroyKernel();
		standIn.stop();
	}
}
