/*
 * Pins SecureCheck outputs: SQL quoting per database code, rejection of injection and path
 * traversal, masking of values, CR/LF removal and range checks.
 */
package com.lanmenex.util.server.web;

import static org.junit.Assert.*;

import org.junit.Test;

public class SecureCheckTest {
	private final SecureCheck check = new SecureCheck();

	@Test
	public void encodesSqlStringPerDatabase() {
		// Codes 1 and 4, and code 2 in ANSI mode, double the quote. Code 2 in MySQL mode
		// backslash-escapes it, and code 3 leaves it unchanged.
		assertEquals( "O''Brien", check.getSQLString( "O'Brien", 1, 0 ) );
		assertEquals( "O\\'Brien", check.getSQLString( "O'Brien", 2, SecureCheck.MySQLMode_MYSQL ) );
		assertEquals( "O''Brien", check.getSQLString( "O'Brien", 2, SecureCheck.MySQLMode_ANSI ) );
		assertEquals( "O''Brien", check.getSQLString( "O'Brien", 4, 0 ) );
		assertEquals( "O'Brien", check.getSQLString( "O'Brien", 3, 0 ) );
	}

	@Test
	public void refusesInjectionAndPathTraversal() {
		assertEquals( "abc", check.getSQLParam( "abc" ) );
		assertEquals( "a.txt", check.getValidFilename( "a.txt" ) );
		// "a%2Bb" has no quote yet is still refused, so percent-encoded input is rejected too.
		for ( String bad : new String[] { "a' or 1", "a%2Bb", "XP_1" } ) {
			try {
				check.getSQLParam( bad );
				fail( bad );
			} catch ( IllegalArgumentException e ) {
			}
		}
		// Both slash directions and a trailing ".." are refused.
		for ( String bad : new String[] { "../etc/passwd", "a\\..\\b", "a/.." } ) {
			try {
				check.getValidFilename( bad );
				fail( bad );
			} catch ( IllegalArgumentException e ) {
			}
		}
	}

	@Test
	public void marksAndCleansValues() {
		assertEquals( "***", check.getMarkedString( "abc" ) );
		// Three characters are fully masked. Seven keep the first and last, giving a, five stars,
		// h.
		assertEquals( "a*****h", check.getMarkedString( "abcdefh" ) );
		assertEquals( "null", check.getMarkedString( null ) );
		// CR and LF each become "]".
		assertEquals( "a]]b", SecureCheck.removeCRLF( "a\r\nb" ) );
		// 5 lies within 1..10 and is returned; 11 is above the maximum and throws.
		assertEquals( 5, SecureCheck.getValidLong( 5, 1, 10 ) );
		try {
			SecureCheck.getValidLong( 11, 1, 10 );
			fail();
		} catch ( IllegalArgumentException e ) {
		}
	}
}
