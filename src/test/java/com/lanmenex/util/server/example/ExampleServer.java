/*
 * Runs a one-servlet embedded Jetty server that screens callers with the allow list before doing
 * anything else. It then reads the "name" parameter through SecureRequest, counts visits in the
 * session, and writes an HTML-escaped greeting.
 */
package com.lanmenex.util.server.example;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

import com.lanmenex.util.server.AllowAddrUtil;
import com.lanmenex.util.server.web.SecureOutput;
import com.lanmenex.util.server.web.SecureRequest;
import com.lanmenex.util.server.web.SecureSession;

/**
 * 示例：在嵌入式Jetty中使用本库，端口由-Dport指定，允许IP由-DAllowIP_1=...等指定
 */
public class ExampleServer {
	public static void main( String[] args ) throws Exception {
		// Integer.getInteger reads the system property "port" and falls back to 8080.
		Server server = new Server( Integer.getInteger( "port", 8080 ) );
		// The SESSIONS option enables the session support that req.getSession relies on.
		ServletContextHandler context = new ServletContextHandler( ServletContextHandler.SESSIONS );
		context.addServlet( new ServletHolder( new HelloServlet() ), "/" );
		server.setHandler( context );
		server.start();
		server.join();
	}

	public static class HelloServlet extends HttpServlet {
		/**
		 * Loaded once in init and only read by doGet afterwards.
		 */
		private Object[] allowData;

		@Override
		public void init() throws ServletException {
			try {
				// System properties serve as the settings, so -DAllowIP_n flags become the allow
				// list. Limit 0 and no logger match the tests.
				allowData = AllowAddrUtil.loadData( System.getProperties(), 0, null );
			} catch ( Exception e ) {
				throw new ServletException( e );
			}
		}

		@Override
		protected void doGet( HttpServletRequest req, HttpServletResponse resp ) throws IOException {
			// Refused addresses get a 403 before any parameter is read.
			if ( !AllowAddrUtil.validateAddr( ( Vector ) allowData[0], ( Vector ) allowData[1], ( Hashtable ) allowData[2], req ) ) {
				resp.sendError( HttpServletResponse.SC_FORBIDDEN );
				return;
			}
			SecureRequest secureReq = new SecureRequest( req );
			// Jetty已按UTF-8解码参数
			secureReq.setJSPServet( "Jetty" );
			String name;
			try {
				name = secureReq.getParameterString( "name", "" );
			} catch ( RuntimeException e ) {
				resp.sendError( HttpServletResponse.SC_BAD_REQUEST, e.getMessage() );
				return;
			}
			HttpSession session = req.getSession();
			Integer visits = new SecureSession( session ).getInteger( "visits" );
			// The first visit finds no attribute and counts 1. The count is stored as an Integer
			// so getInteger can read it back.
			int n = visits == null ? 1 : visits.intValue() + 1;
			session.setAttribute( "visits", Integer.valueOf( n ) );
			resp.setContentType( "text/html;charset=UTF-8" );
			// The name came from the request, so it is HTML-encoded before output.
			resp.getWriter().print( "Hello " + SecureOutput.encodeHtml( name ) + ", visit " + n );
		}
	}
}
