package com.cyvaren.klapp.app;

import com.cyvaren.klapp.backend.Backend;

import java.net.URI;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;

/** A job's test: each runs against a fresh backend stand-in at the klapp.server setting. */
public abstract class JobTest {

	protected Backend backend;

	@Before
	public void startBackend() throws Exception {
		// The backend listens on the port of the klapp.server URL, which is where the app
		// connects. Each test gets a new one, stopped after it.
		backend = Backend.start(URI.create(System.getProperty("klapp.server")).getPort(), Paths.get(System.getProperty("klapp.backend.data")));
	}

	@After
	public void stopBackend() {
		backend.stop();
	}
}
