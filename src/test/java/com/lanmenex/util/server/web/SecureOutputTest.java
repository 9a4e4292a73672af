/*
 * Pins the exact escaping each SecureOutput method produces for its target context, plus round
 * trips for HTML and URL encoding.
 */
package com.lanmenex.util.server.web;

import static org.junit.Assert.*;

import org.junit.Test;

public class SecureOutputTest {
	@Test
	public void validatesStrings() {
		// Uses decimal numeric entities, with % escaped as well.
		assertEquals( "a&#38;b&#60;c&#62;&#37;", SecureOutput.validString( "a&b<c>%" ) );
		// Quotes, semicolons and < pass through unchanged.
		assertEquals( "O'Brien, \"10%\" off; a<b", SecureOutput.validGetDBString( "O'Brien, \"10%\" off; a<b" ) );
		assertEquals( "/app/page.jsp", SecureOutput.validHttpUriString( "/app/page.jsp" ) );
		try {
			// A javascript: scheme is refused while a plain path passes.
			SecureOutput.validHttpUriString( "javascript:alert(1)" );
			fail();
		} catch ( RuntimeException e ) {
		}
		try {
			SecureOutput.validInt( "12a" );
			fail();
		} catch ( IllegalArgumentException e ) {
			assertEquals( "Illegal Integer: 12a", e.getMessage() );
		}
	}

	@Test
	public void encodesForEachContext() {
		String s = "<a href='x'>&</a>";
		// <, > and & get named entities, while =, ' and / get hex entities.
		assertEquals( "&lt;a href&#x3d;&#x27;x&#x27;&gt;&amp;&lt;&#x2f;a&gt;", SecureOutput.encodeHtml( s ) );
		assertEquals( s, SecureOutput.decodeHtml( SecureOutput.encodeHtml( s ) ) );
		assertEquals( "a&#x20;b&quot;", SecureOutput.encodeHtmlAttr( "a b\"" ) );
		assertEquals( "\\x27\\x3B", SecureOutput.encodeJS( "';" ) );
		// The trailing space ends the CSS hex escape.
		assertEquals( "\\3c ", SecureOutput.encodeCSS( "<" ) );
		assertEquals( "chrw(39)", SecureOutput.encodeVBS( "'" ) );
		assertEquals( "&#x3c;&#x26;", SecureOutput.encodeXML( "<&" ) );
		assertEquals( "a &#x3c;", SecureOutput.encodeXmlAttr( "a <" ) );
		// Space becomes + and 台 becomes its three UTF-8 bytes, E5 8F B0.
		assertEquals( "a+b%26c%3D%E5%8F%B0", SecureOutput.encodeURL( "a b&c=台" ) );
		assertEquals( "a b&c=d", SecureOutput.decodeURL( SecureOutput.encodeURL( "a b&c=d" ) ) );
	}
}
