/*
 * Flat public record of section attributes. Every field except ddz is a String, so flags and
 * numeric text must be parsed by whoever reads them.
 */
package com.dalbevex.hydrology.Model.xsmts;

import com.dalbevex.hydrology.Base.BaseModel;

public class XSInfoModel extends BaseModel {
    public String xsid;
    public String xsnm;
    public String stdesc;//	说明
    public String stcd;//	测站编码
    public String rvnm;//	河流名称
    public String contact;//	联系人
    public String data_type;//	断面类型
    public String xsib;//	断面说明
    public String xstp; //断面类型
    public String sttp;//	断面类型
    public String stbs;
    public String addvnm;//	主管部门
    public String inst;//	测站单位
    public String charge;	//负责人
    public String tel;	//联系电话
    public String mng_unitnm;	//管理单位名称

    public String cons_status;	//建设状况
    public String cons_status_cn;

    /**
     * tp_waxs through tp_bsnd hold 0 or 1 as text, so callers must compare them with string
     * equals, not numerically.
     */
    public String tp_waxs;//	水文断面	是否为水文断面	0否1是
    public String tp_wixs;//	水质断面	是否为水质断面	0否1是
    public String tp_pbxs;//	报汛断面	是否为报汛断面	0否1是
    public String tp_hdeg;//	高程是否改正	0否1是
    public String tp_bsnd;//	是否为基测断面	0否1是
    public String tp_ipct;//	综合评价

    public String freq_fr;//	测次
    public String intro;//	沿革
    /**
     * ddz is a boxed Double, so an absent value stays null and auto-unboxing it would throw.
     */
    public Double ddz;//	基准基面与水文基面的高程差
    public String ctgy;//	断面情势分类

    public String cnmtsd;
}
