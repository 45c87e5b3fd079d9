/*
 * Configuration response, code 200005, carrying a time window and JSON text.
 */
package com.teltador.lib.protocol.message;

@ProtocolMessage(code = 200005)
public class ConfigResp extends BaseResp{
		public long begin_time;
		public long end_time;
		public String configJsonStr;
}
