/*
 * Subclasses read the running server's recorded follows, locations and check-ins through server,
 * and may stop or replace it mid-test; @After stops whichever server the field holds at that
 * point.
 */
package com.norrozo.ncs3;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ApiServer;

/** Tests that need the API stand-in: it answers from before each test until after it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest
{
	ApiServer server;

	@Before
	public void startServer() throws Exception
	{
		server = App.server();
	}

	@After
	public void stopServer()
	{
		server.stop();
	}
}
