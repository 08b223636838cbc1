/*
 * Holds a server response: a list of ServerModel entries, an md5 string and an UpgradeModel, with
 * toString printing all three.
 */
package com.quavatro.ingkee.entity.serviceinfo;

import com.quavatro.ingkee.entity.BaseModel;

import java.util.ArrayList;

/**
 * 服务器下行接口
 */
public class ServiceInfoModel extends BaseModel {
	public ArrayList<ServerModel> server;
	
	public String md5;
	public UpgradeModel upgrade;

    @Override
    public String toString() {
        return "ServiceInfoModel [server=" + server + ", md5=" + md5 + ", upgrade=" + upgrade + "]";
    }


}
