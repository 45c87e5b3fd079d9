package com.teltador.lib.resource;

import com.teltador.GameTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The copied assets' resource list: a line that can't be read fails the list, instead of leaving it short.
 */
public class ResCopierTest extends GameTestBase {

	@Test(expected = ArrayIndexOutOfBoundsException.class)
	public void listLineWithoutColumnsFailsTheList() throws Exception {
		// premessable.txt under res must hold a line without the expected columns; reading it
		// throws instead of skipping the line.
		ResCopier copier = new ResCopier();
		copier.context = RuntimeEnvironment.getApplication();
		copier.readResList("premessable.txt", "res");
	}
}
