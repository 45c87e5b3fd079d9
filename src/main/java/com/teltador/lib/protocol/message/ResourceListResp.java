/*
 * Resource list response, code 200003; url and resList start as an empty string and an empty list
 * rather than null.
 */
package com.teltador.lib.protocol.message;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class ResourceListResp.
 */
@ProtocolMessage(code = 200003)
public class ResourceListResp extends BaseResp {
    public int                rv      = 0;
    public String             url     = "";
    public List<ResourceInfo> resList = new ArrayList<ResourceInfo>();
}
