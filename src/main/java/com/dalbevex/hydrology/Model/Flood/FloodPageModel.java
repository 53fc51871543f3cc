/*
 * Gathers the figures shown on one flood summary page for one gid over the window from startTime
 * to endTime. It holds rainfall station counts, per-level rainfall counts, the station with the
 * highest rainfall, river station counts at historic, warning and guarantee levels, and reservoir
 * counts over the flood-control level. Each of those level counts has a station list beside it.
 * Values go in and out through plain accessors, apart from two public fields. Only getDateStart
 * and getDateEnd compute anything: they turn the stored time strings into Date objects, or build a
 * fallback from the current clock when a string cannot be parsed.
 */
package com.dalbevex.hydrology.Model.Flood;

import com.dalbevex.hydrology.Base.BaseModel;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * 总页面 model
 */
public class FloodPageModel extends BaseModel implements Serializable {
    /**
     * Kept fixed so serialized instances still deserialize after changes that leave the field set
     * compatible.
     */
    private static final long serialVersionUID = 8103008376056164307L;
    private Integer gid;//组织id
    private String countTime;//yyyy-MM-dd HH:mm:ss	String	统计时间
    private String startTime;//yyyy-MM-dd HH:mm:ss
    private String endTime;//yyyy-MM-dd HH:mm:ss
    private Integer yCount;//雨量站数量
    private Integer yRainCount;//产生降雨数量
    private List<FloodPrecipitationLevelCountModel> rs;//降雨等级数量
    private String yRainMaxStcd;//最大降雨站编号
    private String yRainMaxStnm;//最大降雨站名
    private String yRainMaxBsnm;//最大降雨流域
    private String yRainMaxHnnm;
    private String yRainMaxRvnm;
    private Double yRainMaxDrp;
    private Integer sRiverCount;//水位站的数量
    private Integer aCount;
    /**
     * Each level count is stored apart from its station list, and nothing in this class checks
     * that a count equals the size of the list next to it.
     */
    private Integer sRiverHighestCount;//创历史及以上洪水数量
    private List<FloodStationModel> rh;//创历史及以上洪水水位站列表
    private Integer sRiverWarningCount;//超警戒洪水
    private List<FloodStationModel> rw;//超警戒洪水水位站列表
    private Integer sRiverGuaranteeCount;//超保证洪水
    private List<FloodStationModel> rg;//超保证洪水水位站列表
    private Integer sRsvrCount;//水库水位站数量
    private Integer sRsvrControlCount;//超汛限水数量
    /**
     * This field and the list below are public and have no getter or setter, so they are read and
     * written directly and are kept apart from sRsvrControlCount and its list.
     */
    public Integer sRsvrControlCountF;//调度界面使用，写另一个值
    public List<FloodStationModel> rcF;//调度界面使用，写另一个值
    private List<FloodStationModel> rc;//超汛线站点列表

    public Integer getGid() {
        return gid;
    }

    public void setGid(Integer gid) {
        this.gid = gid;
    }

    public String getCountTime() {
        return countTime;
    }

    public void setCountTime(String countTime) {
        this.countTime = countTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public Integer getyCount() {
        return yCount;
    }

    public void setyCount(Integer yCount) {
        this.yCount = yCount;
    }

    public Integer getyRainCount() {
        return yRainCount;
    }

    public void setyRainCount(Integer yRainCount) {
        this.yRainCount = yRainCount;
    }

    public List<FloodPrecipitationLevelCountModel> getRs() {
        return rs;
    }

    public void setRs(List<FloodPrecipitationLevelCountModel> rs) {
        this.rs = rs;
    }

    public String getyRainMaxStcd() {
        return yRainMaxStcd;
    }

    public void setyRainMaxStcd(String yRainMaxStcd) {
        this.yRainMaxStcd = yRainMaxStcd;
    }

    public Double getyRainMaxDrp() {
        return yRainMaxDrp;
    }

    public void setyRainMaxDrp(Double yRainMaxDrp) {
        this.yRainMaxDrp = yRainMaxDrp;
    }

    public Integer getsRiverCount() {
        return sRiverCount;
    }

    public void setsRiverCount(Integer sRiverCount) {
        this.sRiverCount = sRiverCount;
    }

    public Integer getsRiverHighestCount() {
        return sRiverHighestCount;
    }

    public void setsRiverHighestCount(Integer sRiverHighestCount) {
        this.sRiverHighestCount = sRiverHighestCount;
    }

    public List<FloodStationModel> getRh() {
        return rh;
    }

    public void setRh(List<FloodStationModel> rh) {
        this.rh = rh;
    }

    public Integer getsRiverWarningCount() {
        return sRiverWarningCount;
    }

    public void setsRiverWarningCount(Integer sRiverWarningCount) {
        this.sRiverWarningCount = sRiverWarningCount;
    }

    public List<FloodStationModel> getRw() {
        return rw;
    }

    public void setRw(List<FloodStationModel> rw) {
        this.rw = rw;
    }

    public Integer getsRiverGuaranteeCount() {
        return sRiverGuaranteeCount;
    }

    public void setsRiverGuaranteeCount(Integer sRiverGuaranteeCount) {
        this.sRiverGuaranteeCount = sRiverGuaranteeCount;
    }

    public List<FloodStationModel> getRg() {
        return rg;
    }

    public void setRg(List<FloodStationModel> rg) {
        this.rg = rg;
    }

    public Integer getsRsvrCount() {
        return sRsvrCount;
    }

    public void setsRsvrCount(Integer sRsvrCount) {
        this.sRsvrCount = sRsvrCount;
    }

    public Integer getsRsvrControlCount() {
        return sRsvrControlCount;
    }

    public void setsRsvrControlCount(Integer sRsvrControlCount) {
        this.sRsvrControlCount = sRsvrControlCount;
    }

    public List<FloodStationModel> getRc() {
        return rc;
    }

    public void setRc(List<FloodStationModel> rc) {
        this.rc = rc;
    }

    public String getyRainMaxStnm() {
        return yRainMaxStnm;
    }

    public void setyRainMaxStnm(String yRainMaxStnm) {
        this.yRainMaxStnm = yRainMaxStnm;
    }

    public String getyRainMaxBsnm() {
        return yRainMaxBsnm;
    }

    public String getyRainMaxHnnm() {
        return yRainMaxHnnm;
    }

    public void setyRainMaxHnnm(String yRainMaxHnnm) {
        this.yRainMaxHnnm = yRainMaxHnnm;
    }

    public void setyRainMaxBsnm(String yRainMaxBsnm) {
        this.yRainMaxBsnm = yRainMaxBsnm;
    }

    public String getyRainMaxRvnm() {
        return yRainMaxRvnm;
    }

    public void setyRainMaxRvnm(String yRainMaxRvnm) {
        this.yRainMaxRvnm = yRainMaxRvnm;
    }

    public Integer getaCount() {
        return aCount;
    }

    public void setaCount(Integer aCount) {
        this.aCount = aCount;
    }

    /**
     * Both date getters use this pattern, so startTime and endTime must hold text in exactly this
     * layout for parsing to succeed.
     */
    String dateFormatStr = "yyyy-MM-dd HH:mm:ss";
    /**
     * startTime is parsed again on every call and nothing is cached, so a later setStartTime takes
     * effect on the next call.
     */
    public Date getDateStart(){
        Date dateStart;
        // A new formatter is built on each call, so no formatter state is shared between calls; it
        // parses in the JVM default time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormatStr);
        try {
            dateStart = simpleDateFormat.parse(startTime == null ? "" : startTime);
        } catch (ParseException e) {
            // A parse failure is only logged, and the method still returns a Date, so callers
            // never receive the exception.
            e.printStackTrace();
            // The fallback fields below are set in GMT+8, while a parsed value uses the default
            // zone, so the two paths agree only when the default zone is GMT+8.
            Calendar c = Calendar.getInstance();
            //获取系统当前时间
            c.setTimeZone(TimeZone.getTimeZone("GMT+8")); //set GMT+8
            c.set(Calendar.MINUTE, 00);//把分钟设置为00
            c.set(Calendar.SECOND, 00);//把秒设置为00
            // Worked example: at 15:37:12 GMT+8 the steps give minute 0, second 0, the previous
            // day, then hour 8, so the fallback start is 08:00:00 yesterday. Calendar.add also
            // handles month and year changes. Milliseconds are never cleared, so the current
            // millisecond carries over.
            c.add(Calendar.DAY_OF_MONTH, -1);
            c.set(Calendar.HOUR_OF_DAY, 8);//把小时设置为8
            dateStart = c.getTime();
        }
        return dateStart;
    }
    public Date getDateEnd(){
        Date dateEnd;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormatStr);
        try {
            // As in getDateStart, endTime is parsed again on every call.
            dateEnd = simpleDateFormat.parse(endTime == null ? "" : endTime);
        } catch (ParseException e) {
            e.printStackTrace();
            Calendar c = Calendar.getInstance();
            //获取系统当前时间
            c.setTimeZone(TimeZone.getTimeZone("GMT+8")); //set GMT+8
            c.set(Calendar.MINUTE, 00);//把分钟设置为00
            c.set(Calendar.SECOND, 00);//把秒设置为00
            // dateEnd is read here, after the minute and second are cleared and before the day and
            // hour changes. So at 15:37:12 GMT+8 the fallback end is 15:00:00 today, which is one
            // day and seven hours after the fallback start.
            dateEnd = c.getTime();
            c.add(Calendar.DAY_OF_MONTH, -1);
            c.set(Calendar.HOUR_OF_DAY, 8);//把小时设置为8
        }
        return dateEnd;
    }

}
