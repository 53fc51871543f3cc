/*
 * Manages a comparison of several stations: it builds a time-ordered list of DateValueNodeSTCD
 * slots from the start to the end date, tracks up to four selected station codes, and turns one
 * station's stored readings into a LineNode series for drawing. setStartEndDate must run before
 * getLineNodeList, because it creates dateValueList and clears queriedSTCD so that stations are
 * fetched again for the new range.
 */
package com.dalbevex.hydrology.Manager.MultiStationCompare;

import com.dalbevex.hydrology.Manager.StationHistorical.LineNode;
import com.dalbevex.hydrology.Manager.StationManager;
import com.galbenia.Base.BaseManager;
import com.galbenia.Utils.DateTimeUtil;
import com.galbenia.Utils.connection.callback.ViewCallBack;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

/*
多站比较管理
 */
public class MultiStationCompareManager extends BaseManager {
    // 最多的站点数量
    private final int MAX_STATION_SUPPORTED = 4;

    /**
     * Null until setStartEndDate runs; replaced, with all loaded readings, on each range change.
     */
    public List<DateValueNodeSTCD> dateValueList;
    List<String> selectedSTCD = new ArrayList<>();
    /**
     * Station codes whose data is already loaded for the current range.
     */
    HashSet<String> queriedSTCD = new HashSet<>();

    // 当前的显示模式
    public final static int DISPLAY_MODE_Z = 0;
    public final static int DISPLAY_MODE_INQ = 1;
    public final static int DISPLAY_MODE_OTQ = 2;
    /**
     * Public and mutable; getLineNodeList reads it on every call to pick the plotted value.
     */
    public int displayMode = DISPLAY_MODE_Z;


    StationManager sm = new StationManager();

    private Date startDate, endDate;
    public void setStartEndDate(Date startDate, Date endDate, ViewCallBack viewCallBack) {
        this.startDate = startDate;
        this.endDate = endDate;
        initDataConatiner();
        queryData(viewCallBack);
    }

    public void setStartEndDate(Date startDate, Date endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
        initDataConatiner();
    }

    /**
     * Returns false, without calling the callback, when the code is already selected or four are
     * selected; a code loaded earlier in this range succeeds at once without a query.
     */
    public Boolean addSTCD(String STCD, ViewCallBack callBack) {
        Boolean success = false;

        // 如果正在查看的站点小于 MAX_STATION_SUPPORTED, 并且 STCD 不能重复
        if (! selectedSTCD.contains(STCD) && selectedSTCD.size() < MAX_STATION_SUPPORTED) {
            selectedSTCD.add(STCD);

            if (!queriedSTCD.contains(STCD))             // 只能查询一次
                queryData(callBack);
            else {
                callBack.onSuccess();
            }
            success = true;
        }

        return success;
    }

    public Boolean removeSTCD(String STCD, ViewCallBack viewCallBack) {
        Boolean success = false;

        if (selectedSTCD.contains(STCD) ) {
            // The station's readings stay in dateValueList and queriedSTCD, so adding it back
            // needs no new query.
            selectedSTCD.remove(STCD);
            viewCallBack.onSuccess();

            success = true;
        }

        return success;
    }

    public void setSTCDList(ArrayList<String> listDataSTCD, ViewCallBack callBack) {
        // Keeps the caller's list itself, not a copy, and skips the four-station limit that
        // addSTCD applies.
        this.selectedSTCD = listDataSTCD;
        queryData(callBack);
    }

    private void initDataConatiner() {
        dateValueList = new ArrayList<DateValueNodeSTCD>();
        // The first slot starts at getEightAM(startDate) and each later one advances with
        // getNextHour; the do-while makes at least one slot even when endDate precedes it.
        Date cursorDate = DateTimeUtil.getEightAM(startDate);
        do {
            DateValueNodeSTCD dvn = new DateValueNodeSTCD();
            dvn.setDate(DateTimeUtil.getDateString(cursorDate));

            dateValueList.add(dvn);

            cursorDate = DateTimeUtil.getNextHour(cursorDate);
        } while (cursorDate.getTime() <= endDate.getTime());

        queriedSTCD.clear();
    }

    // 每个站点用与接口绘图，用一个list描述曲线
    public List<LineNode> getLineNodeList(String STCD) {
        List<LineNode> result = new ArrayList<>();

        for (DateValueNodeSTCD dvn: dateValueList) {
            LineNode ln = new LineNode();
            ln.setDate(dvn.getDate());

            MultiZQModel zqn = dvn.getZQNodeBySTCD(STCD);
            // A slot with no reading gets an empty MultiZQModel whose getters return null, so
            // every slot still yields a point.
            if (zqn == null)
                zqn = new MultiZQModel();

            // A displayMode outside the three constants leaves the point's value unset.
            if (displayMode == DISPLAY_MODE_Z) {
                ln.setValue(zqn.getAnyZ());
            } else if (displayMode == DISPLAY_MODE_INQ) {
                ln.setValue(zqn.getAnyQ());
            } else if (displayMode == DISPLAY_MODE_OTQ) {
                ln.setValue(zqn.getAnyOtQ());
            }

            result.add(ln);
        }

        return result;
    }

    public void queryData(ViewCallBack viewCallBack) {
    }

    private Integer getLocationInDateValueList(String tm) {
        for(int i=0; i<dateValueList.size(); i++) {
            if (dateValueList.get(i).getDate().equals(tm))
                return i;
        }

        return null;
    }
}
