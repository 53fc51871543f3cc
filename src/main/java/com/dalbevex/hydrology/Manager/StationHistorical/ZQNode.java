/*
 * The values of one day in one year's curve: level Z, flow Q (inflow for reservoirs) and Q2
 * (reservoir outflow). Unset values stay null.
 */
package com.dalbevex.hydrology.Manager.StationHistorical;

public class ZQNode {
    private Double Z;
    private Double Q;
    private Double Q2;

    public Double getZ() {
        return Z;
    }

    public void setZ(Double z) {
        Z = z;
    }

    public Double getQ() {
        return Q;
    }

    public void setQ(Double q) {
        Q = q;
    }

    public Double getQ2() {
        return Q2;
    }

    public void setQ2(Double q2) {
        Q2 = q2;
    }
}
