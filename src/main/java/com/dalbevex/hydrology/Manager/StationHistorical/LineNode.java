/*
 * One point of a drawn curve: its date label and its value, null where there is no reading.
 */
package com.dalbevex.hydrology.Manager.StationHistorical;

public class LineNode {
    String date;
    Double value;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Double getValue() {
        return value;
    }

    public void setValue(Double value) {
        this.value = value;
    }
}
