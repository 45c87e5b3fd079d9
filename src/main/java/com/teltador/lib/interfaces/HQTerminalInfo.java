/*
 * Public-field record of device and app information that HQJniGameLib converts to JSON with
 * MessageUtils.toJson and returns to native code.
 */
package com.teltador.lib.interfaces;

public class HQTerminalInfo {
	public String	appId;
	public String	ch;
	public String	imei;
	public String	num;
	public String	imsi;
	public String	mac;
	public String	os;
	public String	mod;
	public String	uid;
	public String	pn;
	public String	vn;
	public int		vc;
	public int		rv;
	public int		gv;
	public int		net;
	public int		sh;
	public int		sw;
	public int		sdk;
	public int		ram;
	public String	ip;
}
