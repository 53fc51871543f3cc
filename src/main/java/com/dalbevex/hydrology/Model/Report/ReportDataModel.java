/*
 * Holds one report data row for a station at time tm. Every quantity, even numeric ones such as
 * drp, rz or q, is kept as a String, so users of the row must parse values themselves.
 */
package com.dalbevex.hydrology.Model.Report;

import com.dalbevex.hydrology.Base.BaseModel;

/**
 * 报表数据
 */

public class ReportDataModel extends BaseModel {
    /**
     * All fields are plain public Strings with no accessors or checks, so a value that is never
     * set stays null rather than zero or empty.
     */
    public String atmp;//气温
    public String blrz;//库底高程
    public String drp;//降雨量
    public String dwz;//下游水位
    public String dyp;//气压
    public String eqpno;//设备号
    public String eqptp;//设备类型

    public String flwchrcd;//流量特征
    public String gtophgt;//闸孔高度
    public String gtq;//下泄流量
    public String gtopnum;//开启孔数

    public String otq;//出库流量
    public String inq;//入库流量
    public String inqdr;//入库历时
    public String intv;//间隔
    public String msamt;
    public String ompwr;//泵功率
    public String msqmt;
    public String msvmt;
    public String omcn;
    public String pdchcd;//排洪特征
    public String pdr;//排洪历时
    public String pmpq;//抽水流量
    public String ppupz;//闸上水位
    public String ppupwptn;//闸上水势
    public String ppdwz;//闸下水位
    public String ppdwwptn;//闸下水势
    public String ppwchrcd;//闸门特征
    public String q;//流量
    public String rpid;
    public String rz;//水位
    public String rwchrcd;//特征
    public String rwptn;//水势
    public String smt;
    public String supwptn;//上游水势
    public String sdwwptn;//下游水势
    /**
     * stcd and tm identify the row; this class does nothing to keep them present or unique.
     */
    public String stcd;//测站id
    public String s;//水深 m
    public String schrcd;//特征
    public String swchrcd;//泄水特征
    public String w;//蓄量
    public String z;//水位
    /**
     * tm is free text; no time format is parsed or enforced here.
     */
    public String tm;//时间
    public String tgtq;//目标下泄量
    public String upz;//上游水位
    public String wth;//天气
    public String wtmp;//水温
    public String wptn;//水势
    public String xsavv;
    public String xsa;
    public String xsmxv;

}
