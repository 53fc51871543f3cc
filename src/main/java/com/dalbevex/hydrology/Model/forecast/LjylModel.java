/*
 * A public string pair with no logic; both stay null until assigned.
 */
package com.dalbevex.hydrology.Model.forecast;

import com.dalbevex.hydrology.Base.BaseModel;

public class LjylModel extends BaseModel {
    public String d;
    public String ys;
}
