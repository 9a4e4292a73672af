/*
 * Feeds every level of LoggerWrapper, each with and without an exception, and checks where the
 * output goes. One test uses a capturing SimpleLog; the other passes null and captures System.out.
 */
package com.lanmenex.util.server;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.apache.commons.logging.impl.SimpleLog;
import org.junit.Test;

public class LoggerWrapperTest {
	/**
	 * Each level gets one message alone and one with an exception whose message is "cause".
	 */
	private static void logAll( LoggerWrapper w ) throws Exception {
		Exception e = new Exception( "cause" );
		w.debug( "d1" ); w.debug( "d2", e );
		w.info( "i1" ); w.info( "i2", e );
		w.warn( "w1" ); w.warn( "w2", e );
		w.error( "e1" ); w.error( "e2", e );
		w.fatal( "f1" ); w.fatal( "f2", e );
	}

	@Test
	public void handsEachLevelToTheLogger() throws Exception {
		final StringBuffer logged = new StringBuffer();
		SimpleLog log = new SimpleLog( "test" ) {
			protected void log( int type, Object message, Throwable t ) {
				logged.append( type ).append( message ).append( t == null ? "" : t.getMessage() ).append( ' ' );
			}
		};
		// SimpleLog filters below info by default, so ALL is needed for the debug calls to arrive.
		log.setLevel( SimpleLog.LOG_LEVEL_ALL );
		logAll( new LoggerWrapper( log ) );
		// The leading digits are SimpleLog level constants, debug 2 through fatal 6, so each
		// wrapper method must map to its own level.
		assertEquals( "2d1 2d2cause 3i1 3i2cause 4w1 4w2cause 5e1 5e2cause 6f1 6f2cause ", logged.toString() );
	}

	@Test
	public void printsToStdoutWithoutLogger() throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut( new PrintStream( out, true ) );
		try {
			logAll( new LoggerWrapper( null ) );
		} finally {
			// Restored in finally so a failure here does not leave later tests writing into the
			// buffer.
			System.setOut( old );
		}
		// Without a logger, each line shows the level name and the message, then the exception
		// message after a space.
		for ( String s : new String[] { " DEBUG: d1", " DEBUG: d2 cause", " INFO: i1", " WARN: w2 cause", " ERROR: e1", " FATAL: f2 cause" } ) {
			assertTrue( s, out.toString().contains( s ) );
		}
	}
}
