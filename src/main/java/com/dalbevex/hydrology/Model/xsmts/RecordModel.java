/*
 * Keeps an id string, an ismts string and an ArrayList of string values.
 */
package com.dalbevex.hydrology.Model.xsmts;

import java.util.ArrayList;

public class RecordModel {
    public String xsid;
    public String ismts;
    public ArrayList<String> data;
}
