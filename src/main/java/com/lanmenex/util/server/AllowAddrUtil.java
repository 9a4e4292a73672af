/*
 * Builds an allow-list of client addresses from settings and checks servlet requests against it.
 * loadData reads the "AllowIP_" settings and returns three collections: the addresses to match,
 * the entries taken straight from settings, and a map from host name to its last seen IP.
 * validateAddr takes those same three back and accepts a request whose IP matches exactly, by '?'
 * or '*' wildcard, or by a "/bits" prefix entry. Failing that, it accepts a listed host name whose
 * lookup includes the client IP, and then updates the address list and map in place, so callers
 * must keep passing the same instances.
 */
package com.lanmenex.util.server;

import com.lanmenex.util.tools.StringUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class AllowAddrUtil {
	/**
	 * Loopback in IPv4 and IPv6 is always allowed, and so is the local host's address when it
	 * resolves. A limit of zero or less means no limit; otherwise only that many AllowIP_ keys are
	 * read. Hashtable order is not key order, so which keys are kept is not fixed. Example: limit
	 * 2 with three AllowIP_ keys stops with a warning on the third. Values are upper-cased so host
	 * names line up with the upper-cased lookups in validateAddr.
	 */
	public static Object[] loadData(Hashtable hSetting, int limit, Object logger) throws Exception {
        Vector vAgentAddrs = new Vector(); //允许IP或主机名 Vector
        Vector vAgentIPs = new Vector(); //允许IP Vector
        Hashtable hHostAddrs = new Hashtable(); //主机名转IP  Hashtable
        vAgentAddrs.add("127.0.0.1");
        vAgentAddrs.add("0:0:0:0:0:0:0:1");
        vAgentIPs.add("127.0.0.1");
        vAgentIPs.add("0:0:0:0:0:0:0:1");

        try {
            vAgentAddrs.add(InetAddress.getLocalHost().getHostAddress());
            vAgentIPs.add(InetAddress.getLocalHost().getHostAddress());
        }
        catch (UnknownHostException e) {
            // A failed local lookup only logs; the loopback entries still stand.
            new LoggerWrapper(logger).warn("Unable to get localhost ip. " + e);
        }

        Iterator names = hSetting.keySet().iterator();
        String tempName;
        int i = 0;
        while (names.hasNext()) {
            tempName = (String) names.next();
            if (!tempName.startsWith("AllowIP_")) {
                continue;
            }
            if (limit > 0 && ++i > limit) {
            	new LoggerWrapper(logger).warn("[loadSetting] The IP number " + i + " is over the limit " + limit);
                break;
            }
            String ip = hSetting.get(tempName).toString().toUpperCase();

            // Only a '*' or '?' after the first character counts. Wildcard entries go to both
            // lists and are matched by checkAddrOrWildcard.
            if (ip.indexOf("*") > 0 || ip.indexOf("?") > 0) { //允许通配符
                vAgentAddrs.add(ip);
                vAgentIPs.add(ip);
            }
            else if (!isIPAddr(ip)) { //如果不是IP地址则当作主机名
                vAgentAddrs.add(ip);
                // When the name can't be resolved, resolveHostname returns it unchanged, so no IP
                // is added or mapped.
                String sHostIP = resolveHostname(ip, logger);
                if (!sHostIP.equals(ip)) {
                    vAgentAddrs.add(sHostIP);
                    hHostAddrs.put(ip, sHostIP);
                }
            }
            else {
                // A literal IP goes through resolveHostname so it is stored in InetAddress's
                // textual form, e.g. "::1" becomes "0:0:0:0:0:0:0:1".
                vAgentAddrs.add(resolveHostname(ip, logger).
                                toUpperCase());
                vAgentIPs.add(resolveHostname(ip, logger).
                              toUpperCase());
            }
        }
        return new Object[] {vAgentAddrs, vAgentIPs, hHostAddrs};
	}
	
	public static boolean validateAddr(Vector vAgentAddrs, Vector vAgentIPs, Hashtable hHostAddrs, HttpServletRequest req) {
		String remoteIP = req.getRemoteAddr();
        if (checkAddrOrWildcard(vAgentAddrs, remoteIP) ||
                checkBitAddr(vAgentAddrs, remoteIP)) {
        }
        else {
            // hostHasIP forward-resolves the reported name, so a name is accepted only if it
            // really maps back to this client IP.
            String remoteHost = req.getRemoteHost();
            if (vAgentAddrs.contains(remoteHost.toUpperCase()) && hostHasIP(remoteHost, remoteIP)) { //在白名单中
                String oldIP = (String) hHostAddrs.get(remoteHost.
                        toUpperCase()); //取得前次的IP
                // The IP cached for this host on an earlier request is dropped, unless it is also
                // an explicit entry in vAgentIPs.
                if (oldIP != null) {
                    if (!vAgentIPs.contains(oldIP)) { //非白名单数据
                        vAgentAddrs.remove(oldIP);
                    }
                }
                // With the IP cached, the next request from it passes the first exact check
                // without any DNS lookup.
                vAgentAddrs.add(remoteIP); //更新IP cache
                hHostAddrs.put(remoteHost.toUpperCase(), remoteIP);
            }
            else {
                return false;
            }
        }
        return true;
	}

    /**
     * Accepts only if one of the host's resolved addresses equals the client IP; any lookup
     * failure yields false.
     */
    private static boolean hostHasIP(String host, String ip) {
        try {
            InetAddress remote = InetAddress.getByName(ip);
            InetAddress[] addrs = InetAddress.getAllByName(host);
            for (int i = 0; i < addrs.length; i++) {
                if (addrs[i].equals(remote)) {
                    return true;
                }
            }
        }
        catch (UnknownHostException e) {
        }
        return false;
    }

    private static boolean checkAddrOrWildcard(Vector vAgentAddrs, String ip) {
        if (vAgentAddrs.contains(ip)) {
            return true;
        }
        String[] sIP = StringUtils.split(ip, ".");
        if (sIP.length != 4) {
            return false;
        }
        String tempIP = sIP[0] + "." + sIP[1] + "." + sIP[2] + ".";
        if (vAgentAddrs.contains(tempIP + "*")) {
            return true;
        }
        int iLen = sIP[3].length();
        String wildcards = "";
        String tmp = "";
        for (int i = 1; i < iLen; i++) {
            wildcards += "?";
            tmp = sIP[3].substring(0, iLen - i) + wildcards;
            if (vAgentAddrs.contains(tempIP + tmp)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 将主机名转换为IP
     * @param name String
     * @return String
     * @throws Exception
     */
    private static String resolveHostname(String name, Object logger) throws Exception {
        try {
            InetAddress ia = InetAddress.getByName(name);
            return ia.getHostAddress();
        }
        catch (UnknownHostException e) {
        	new LoggerWrapper(logger).warn("Resolve failed. " + e);
        }
        // Returning the input lets loadData spot a failed lookup by comparing the result with the
        // name.
        return name;
    }

    /**
     * 判断是否是IP
     * @param addrs String
     * @return boolean
     */
    private static boolean isIPAddr(String addrs) {
        return addrs.indexOf(':') != -1 ||
                addrs.matches("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}");
    }

    private static boolean checkBitAddr(Vector vAgentAddrs, String ipCheck) {
        Iterator iter = vAgentAddrs.iterator();
        while (iter.hasNext()) {
            String ip = (String) iter.next();
            if (ip.contains("/")) {
                int nBit = Integer.parseInt(ip.substring(ip.indexOf("/") + 1)); //取得IP位数
                int nAddr = nBit / 8; //取得IP具体数字位
                int nModBit = nBit % 8; //取位移位数
                String[] sIP = StringUtils.split(ip, "./"); //拆分IP各组及位数
                String[] sIPcheck = StringUtils.split(ipCheck, ".");
                if (sIPcheck.length != 4) {
                    continue;
                }
                String composeIp = "";
                String composeIpCheck = "";
                for (int i = 0; i < nAddr; i++) { //循环判断指定IP具体数字位是否相等
                    composeIp += sIP[i] + ".";
                    composeIpCheck += sIPcheck[i] + ".";
                }
                if (!composeIp.equals(composeIpCheck)) {
                    continue;
                }
                // The shift distance is 8 - nModBit because '-' binds tighter than '>>'. With a
                // multiple of 8, such as /24, no partial octet is compared. A non-numeric prefix
                // length makes parseInt throw NumberFormatException out of validateAddr.
                if (nModBit == 0 || Integer.parseInt(sIP[nAddr]) >> 8 - nModBit ==
                		Integer.parseInt(sIPcheck[nAddr]) >> 8 - nModBit) {
                    return true;
                }
            }
        }
        return false;
    }
}
