/*
 * Links a station code to a favourite id with an optional sort value. All three are boxed or
 * object types, so unset fields read as null.
 */
package com.dalbevex.hydrology.Model;

import com.dalbevex.hydrology.Base.BaseModel;

import java.io.Serializable;

public class FavoriteObject extends BaseModel implements Serializable {
    /**
     * Pins the serialized form of this class.
     */
    private static final long serialVersionUID = 3932090672485657970L;
    String stcd;
    Integer fid;
    Double orderNumber;

    /**
     * Leaves every field null, for callers that fill the object through the setters.
     */
    public FavoriteObject() {
        super();
    }

    /**
     * Autoboxes fid to Integer and leaves orderNumber null, so code that sorts by orderNumber must
     * handle null.
     */
    public FavoriteObject(int fid, String stcd) {
        this.fid = fid;
        this.stcd = stcd;
    }

    /**
     * @return the stcd
     */
    public String getStcd() {
        return stcd;
    }

    /**
     * @param stcd
     *            the stcd to set
     */
    public void setStcd(String stcd) {
        this.stcd = stcd;
    }

    /**
     * @return the fid
     */
    public Integer getFid() {
        return fid;
    }

    /**
     * @param fid
     *            the fid to set
     */
    public void setFid(Integer fid) {
        this.fid = fid;
    }

    public Double getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(Double orderNumber) {
        this.orderNumber = orderNumber;
    }
}
