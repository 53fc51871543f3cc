/*
 * Serializable bean for one stage–discharge line: its start time BGTM and its points.
 */
package com.dalbevex.hydrology.Model.StationDetail;

import com.dalbevex.hydrology.Base.BaseModel;

import java.io.Serializable;
import java.util.List;

public class LineModel extends BaseModel implements Serializable {
    private String BGTM;//启用时间
    private List<LineNodeModel> nodes;

    public String getBGTM() {
        return BGTM;
    }

    public void setBGTM(String BGTM) {
        this.BGTM = BGTM;
    }

    public List<LineNodeModel> getNodes() {
        return nodes;
    }

    public void setNodes(List<LineNodeModel> nodes) {
        this.nodes = nodes;
    }
}
