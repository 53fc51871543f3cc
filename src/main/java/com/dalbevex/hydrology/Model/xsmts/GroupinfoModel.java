/*
 * Four public string fields for one group, with no parsing or checks.
 */
package com.dalbevex.hydrology.Model.xsmts;

public class GroupinfoModel {
    public String gnm;
    public String xsnmts;
    public String mtsrate;
    public String xstotal;
}
