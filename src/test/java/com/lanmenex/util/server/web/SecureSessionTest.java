/*
 * Checks that SecureSession returns session attributes as typed values, with a default for absent
 * names.
 */
package com.lanmenex.util.server.web;

import static org.junit.Assert.*;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

public class SecureSessionTest {
	@Test
	public void readsTypedAttributes() {
		MockHttpSession session = new MockHttpSession();
		session.setAttribute( "user", "tom" );
		session.setAttribute( "visits", Integer.valueOf( 3 ) );
		SecureSession secure = new SecureSession( session );
		assertEquals( "tom", secure.getString( "user" ) );
		assertEquals( Integer.valueOf( 3 ), secure.getInteger( "visits" ) );
		assertEquals( "tom", secure.getString( "user", "none" ) );
		// The default is used only when the attribute is absent.
		assertEquals( "none", secure.getString( "absent", "none" ) );
	}
}
