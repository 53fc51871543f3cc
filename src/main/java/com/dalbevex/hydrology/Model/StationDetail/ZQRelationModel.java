/*
 * Serializable bean for a station's stage–discharge relation: a list of lines, each a dated set
 * of (Z, Q) points.
 */
package com.dalbevex.hydrology.Model.StationDetail;

import com.dalbevex.hydrology.Base.BaseModel;

import java.io.Serializable;
import java.util.List;

public class ZQRelationModel extends BaseModel implements Serializable {
    private List<LineModel> lines;

    public List<LineModel> getLines() {
        return lines;
    }

    public void setLines(List<LineModel> lines) {
        this.lines = lines;
    }
}
