/*
 * Checks the address allow list built by AllowAddrUtil.loadData and then queried by validateAddr.
 * loadData returns three parts: data[0] holds host names, data[1] holds address patterns, and
 * data[2] is a host-name-to-IP cache that validateAddr fills in. The tests cover exact addresses,
 * wildcards, CIDR ranges, host names and the cap on how many entries load.
 */
package com.lanmenex.util.server;

import static org.junit.Assert.*;

import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import org.apache.commons.logging.impl.SimpleLog;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class AllowAddrUtilTest {
	/**
	 * Numbers the keys AllowIP_0, AllowIP_1 and so on, and passes no logger. The first test loads
	 * five entries with limit 0 and all of them take effect, so 0 does not cap the list.
	 */
	private static Object[] load( int limit, String... ips ) throws Exception {
		Properties settings = new Properties();
		for ( int i = 0; i < ips.length; i++ ) {
			settings.put( "AllowIP_" + i, ips[i] );
		}
		// This key lacks the AllowIP_ prefix, and the last assertion of the first test expects its
		// address to stay refused.
		settings.put( "Other_1", "10.7.7.7" );
		return AllowAddrUtil.loadData( settings, limit, null );
	}

	/**
	 * Unpacks the three parts in the order loadData returns them, and sets a remote host name so
	 * host-name entries can be tested too.
	 */
	private static boolean allowed( Object[] data, String addr, String host ) {
		MockHttpServletRequest req = new MockHttpServletRequest();
		req.setRemoteAddr( addr );
		req.setRemoteHost( host );
		return AllowAddrUtil.validateAddr( ( Vector ) data[0], ( Vector ) data[1], ( Hashtable ) data[2], req );
	}

	@Test
	public void allowsListedAddressesAndRefusesOthers() throws Exception {
		Object[] data = load( 0, "10.1.2.3", "10.2.3.*", "10.3.4.1??", "172.16.0.0/12", "localhost" );
		assertTrue( allowed( data, "127.0.0.1", "x" ) );
		assertTrue( allowed( data, "10.1.2.3", "x" ) );
		assertTrue( allowed( data, "10.2.3.99", "x" ) );
		assertTrue( allowed( data, "10.3.4.123", "x" ) );
		// '1??' admits 123 but not 23, which fits each ? taking exactly one character.
		assertFalse( allowed( data, "10.3.4.23", "x" ) );
		assertTrue( allowed( data, "172.31.255.1", "x" ) );
		assertFalse( allowed( data, "172.32.0.1", "x" ) );
		assertFalse( allowed( data, "10.7.7.7", "x" ) );
	}

	@Test
	public void allowsHostNameOnlyFromAnAddressItResolvesTo() {
		Vector addrs = new Vector();
		addrs.add( "LOCALHOST" );
		Hashtable hosts = new Hashtable();
		Object[] data = new Object[] { addrs, new Vector(), hosts };
		// The name matches, but the request comes from an address the name does not resolve to, so
		// it is refused.
		assertFalse( allowed( data, "10.9.0.1", "localhost" ) );
		// 允许的主机名从新IP访问，更新IP cache
		assertTrue( allowed( data, "127.0.0.1", "localhost" ) );
		// The cache is keyed by the name exactly as listed (upper case) and now holds the address
		// that was accepted.
		assertEquals( "127.0.0.1", hosts.get( "LOCALHOST" ) );
		assertTrue( allowed( data, "127.0.0.1", "x" ) );
	}

	@Test
	public void cidr32AllowsOnlyItsAddress() throws Exception {
		Object[] data = load( 0, "10.9.9.9/32" );
		assertTrue( allowed( data, "10.9.9.9", "x" ) );
		assertFalse( allowed( data, "10.9.9.8", "x" ) );
		// Besides a neighbouring IPv4 address, an IPv6 address is also kept outside a /32.
		assertFalse( allowed( data, "2001:db8:0:0:0:0:0:1", "x" ) );
	}

	@Test
	public void loadsNoMoreThanTheLimit() throws Exception {
		final StringBuffer warnings = new StringBuffer();
		// Overrides log so messages are captured instead of printed.
		SimpleLog logger = new SimpleLog( "test" ) {
			protected void log( int type, Object message, Throwable t ) {
				warnings.append( message );
			}
		};
		Properties settings = new Properties();
		settings.put( "AllowIP_1", "10.0.0.1" );
		settings.put( "AllowIP_2", "10.0.0.2" );
		settings.put( "AllowIP_3", "10.0.0.3" );
		Object[] data = AllowAddrUtil.loadData( settings, 2, logger );
		// load(0) with no entries gives the baseline size of data[1]. With limit 2, only two of
		// the three entries are added on top of it.
		assertEquals( ( ( Vector ) load( 0 )[1] ).size() + 2, ( ( Vector ) data[1] ).size() );
		assertTrue( warnings.toString(), warnings.toString().contains( "The IP number 3 is over the limit 2" ) );
	}
}
