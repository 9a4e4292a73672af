package com.lanmenex.util.server;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.apache.commons.logging.impl.SimpleLog;
import org.junit.Test;

public class LoggerWrapperTest {
	private static String capture( Object logger, boolean err ) throws Exception {
		PrintStream old = err ? System.err : System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if ( err ) System.setErr( new PrintStream( out, true ) ); else System.setOut( new PrintStream( out, true ) );
		try {
			LoggerWrapper w = new LoggerWrapper( logger );
			Exception e = new Exception( "cause" );
			w.debug( "d1" ); w.debug( "d2", e );
			w.info( "i1" ); w.info( "i2", e );
			w.warn( "w1" ); w.warn( "w2", e );
			w.error( "e1" ); w.error( "e2", e );
			w.fatal( "f1" ); w.fatal( "f2", e );
		} finally {
			if ( err ) System.setErr( old ); else System.setOut( old );
		}
		return out.toString();
	}

	@Test
	public void handsEachLevelToTheLogger() throws Exception {
		SimpleLog log = new SimpleLog( "test" );
		log.setLevel( SimpleLog.LOG_LEVEL_ALL );
		String out = capture( log, true );
		for ( String s : new String[] { "[DEBUG] test - d1", "[DEBUG] test - d2", "[INFO] test - i2", "[WARN] test - w1",
				"[WARN] test - w2", "[ERROR] test - e2", "[FATAL] test - f1", "[FATAL] test - f2", "cause" } ) {
			assertTrue( s, out.contains( s ) );
		}
	}

	@Test
	public void printsToStdoutWithoutLogger() throws Exception {
		String out = capture( null, false );
		for ( String s : new String[] { " DEBUG: d1", " DEBUG: d2 cause", " INFO: i1", " WARN: w2 cause", " ERROR: e1", " FATAL: f2 cause" } ) {
			assertTrue( s, out.contains( s ) );
		}
	}
}
