/*
 * JSON data model that ServiceInfoJson serializes and ServiceInfoCache merges. Its non-null
 * defaults mean a fresh instance has no content.
 */
package com.quavatro.cyvozo.serviceinfo.model;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

import java.util.ArrayList;

/**
 * The service info config: server URLs by key and switches by name, with the md5 and log id of
 * this version. The lists keep these exact ArrayList types: ServiceInfoJson's adapters are
 * registered for them. A payload without a list gets an empty one.
 */
public class ServiceInfoModel implements ProguardKeep {
    /**
     * ServiceInfoCache drops an update whose md5 equals the stored one.
     */
    public String md5 = "";
    public String logId = "";
    public ArrayList<ServerUrlModel> servers = new ArrayList<>();
    public ArrayList<SwitchModel> switchs = new ArrayList<>();
}
