/*
 * Exercises SecureRequest parameter access: defaults, rejection, the trimming and escaping of the
 * charset forms, multi-value and name listing, and the re-decoding of values a container delivered
 * as ISO-8859-1.
 */
package com.lanmenex.util.server.web;

import static org.junit.Assert.*;

import java.util.Collections;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class SecureRequestTest {
	/**
	 * Wraps a GET mock for /app/page.jsp holding one parameter with one or more values.
	 */
	private static SecureRequest request( String name, String... values ) {
		MockHttpServletRequest req = new MockHttpServletRequest( "GET", "/app/page.jsp" );
		req.addParameter( name, values );
		return new SecureRequest( req );
	}

	@Test
	public void validatesParameterString() {
		SecureRequest req = request( "name", "Tom Lee" );
		assertEquals( "Tom Lee", req.getParameterString( "name", "x" ) );
		// The default is returned only when the parameter is absent.
		assertEquals( "x", req.getParameterString( "absent", "x" ) );
		try {
			request( "name", "<script>" ).getParameterString( "name", "" );
			fail();
		} catch ( RuntimeException e ) {
			// The message starts with the parameter name, and the test checks only that prefix.
			assertTrue( e.getMessage().startsWith( "Error get request parameter: name." ) );
		}
	}

	@Test
	public void charsetFormsTrimAndEscape() {
		SecureRequest req = request( "p", " a&b<c>% " );
		assertEquals( "a&#38;b&#60;c&#62;&#37;", req.getParameterString( "p", "x", "UTF-8" ) );
		// Same decimal escaping as the plain form, but the spaces are kept.
		assertEquals( " a&#38;b&#60;c&#62;&#37; ", req.getParameterStringNoTrim( "p", "x", "UTF-8" ) );
		// The password form neither trims nor escapes.
		assertEquals( " a&b<c>% ", req.getParameterPassword( "p", "x", "UTF-8" ) );
		assertEquals( "x", req.getParameterString( "absent", "x", "UTF-8" ) );
	}

	@Test
	public void valuesAndUri() {
		SecureRequest req = request( "id", "1", "2" );
		assertArrayEquals( new String[] { "1", "2" }, req.getParameterValues( "id" ) );
		// An absent name gives null, not an empty array.
		assertNull( req.getParameterValues( "absent" ) );
		assertEquals( "/app/page.jsp", req.getURI() );
		( ( MockHttpServletRequest ) req.getReq() ).addParameter( "bad name!", "3" );
		// "bad name!" is left out of the names list, so names are filtered when read.
		assertEquals( Collections.singletonList( "id" ), Collections.list( req.getParameterNames() ) );
	}

	@Test
	public void tomcatValuesAreDecodedFromIso88591() throws Exception {
		// Tomcat 默认以ISO8859_1解码参数
		SecureRequest req = request( "city", new String( "台北".getBytes( "UTF-8" ), "ISO8859_1" ) );
		assertEquals( "台北", req.getParameterString( "city", "", "UTF-8" ) );
		// The form without a charset also recovers 台北.
		assertEquals( "台北", req.getParameterString( "city", "" ) );
		req.setJSPServet( "Jetty" );
		// Once "Jetty" is set, the value comes back exactly as delivered, with no re-decoding.
		assertEquals( new String( "台北".getBytes( "UTF-8" ), "ISO8859_1" ), req.getParameterPassword( "city", "", "UTF-8" ) );
	}
}
