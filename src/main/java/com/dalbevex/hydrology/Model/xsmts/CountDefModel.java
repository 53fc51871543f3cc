/*
 * Three counts and a total as strings; each count pairs by suffix with an XsmtsCountModel in a
 * list_ field.
 */
package com.dalbevex.hydrology.Model.xsmts;

public class CountDefModel {

    public String xsnmts_rw;
    public String xsnmts_da;
    public String xsnmts_null;
    public String xstotal;
    public XsmtsCountModel list_rw;
    public XsmtsCountModel list_da;
    public XsmtsCountModel list_null;

}
