/*
 * Request carrying a list of MetaData entries under metaDatas.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.ArrayList;

public class MetaDataReq {
    public ArrayList<MetaData> metaDatas;

    public void setMetaDatas(ArrayList<MetaData> metaDatas) {
        this.metaDatas = metaDatas;
    }
}
