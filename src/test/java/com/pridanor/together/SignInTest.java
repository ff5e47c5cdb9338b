/*
 * Checks that AppHost.signIn with a test mobile number and password returns a non-null result.
 */
package com.pridanor.together;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
	@Test
	public void signInLandsOnHome() {
		assertNotNull(AppHost.signIn("13900000001", "123456"));
	}
}
