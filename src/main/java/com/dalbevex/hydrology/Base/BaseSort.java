/*
 * Sorts station, rainfall, product and consultation-file lists in place with Collections.sort.
 * Each public method pairs one list type with one comparator. Most sort ascending by a code or
 * name string, while rainfall and date lists sort descending. Station ranking compares each
 * reading Z with the warning levels from getRiverFcchb, either through the ranks getLevel assigns
 * or, in aboveWarningByZcomparator, through the raw excess over each level. Most comparators
 * dereference their keys directly, so every key they use must be non-null.
 */
package com.dalbevex.hydrology.Base;

import com.alibaba.fastjson.JSONObject;
import com.dalbevex.hydrology.Manager.GraphicProduct.GraphicCount;
import com.dalbevex.hydrology.Manager.GraphicProduct.GraphicProduct;
import com.dalbevex.hydrology.Model.ConsultFileModel;
import com.dalbevex.hydrology.Model.Flood.FloodStationModel;
import com.dalbevex.hydrology.Model.IndexFragmentItemModel;
import com.dalbevex.hydrology.Model.RainStationListModel;
import com.galbenia.Utils.DateTimeUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BaseSort {
    /**
     * 对station排序
     */
    public static void sortStatinsOnIndexOrHotSpot(List<IndexFragmentItemModel> list) {
        // Sorts ascending by STCD string order. Collections.sort is stable, so stations with equal
        // codes keep their input order.
        Collections.sort(list, indexFragmentItemComparator);
    }

    public static void sortStationsByStcd(List<JSONObject> list) {
        Collections.sort(list, stationModelComparator);
    }

    private static Comparator<IndexFragmentItemModel> indexFragmentItemComparator = new Comparator<IndexFragmentItemModel>() {
        @Override
        public int compare(IndexFragmentItemModel s1, IndexFragmentItemModel s2) {
            String stcd1 = s1.getSTCD();
            String stcd2 = s2.getSTCD();
            return stcd1.compareTo(stcd2);
        }
    };
    private static Comparator<JSONObject> stationModelComparator = new Comparator<JSONObject>() {
        @Override
        public int compare(JSONObject s1, JSONObject s2) {
            // Keys are read with getString("stcd"). An object without that key yields null, and
            // the compareTo call then throws.
            return s1.getString("stcd").compareTo(s2.getString("stcd"));
        }
    };
    /**
     * Stands in for the level difference when a warning level is missing. A station without that
     * level therefore ranks below any station whose real difference is above -3000.
     */
    private static Double NEGATIVE_DOUBLE = -3000.0;
    /**
     * Ranks stations by how far Z exceeds the warning levels, largest excess first. The OBHTZ
     * difference decides whenever either station has reached that level. GRZ decides only when
     * both stations are below OBHTZ, and WRZ only when both are below GRZ as well. Example: Z1=10
     * and OBHTZ1=9 give DHTZ1=1, while a missing OBHTZ2 gives -3000, so s1 sorts first. Z must be
     * non-null wherever a level exists, because the subtraction unboxes it.
     */
    private static Comparator<IndexFragmentItemModel> aboveWarningByZcomparator = new Comparator<IndexFragmentItemModel>() {
        @Override
        public int compare(IndexFragmentItemModel s1, IndexFragmentItemModel s2) {
            Double Z1 = s1.getZ();
            Double Z2 = s2.getZ();
            Double HTZ1 = s1.getRiverFcchb().getOBHTZ();
            Double DHTZ1 = HTZ1 == null ? NEGATIVE_DOUBLE : Z1 - HTZ1;
            Double HTZ2 = s2.getRiverFcchb().getOBHTZ();
            Double DHTZ2 = HTZ2 == null ? NEGATIVE_DOUBLE : Z2 - HTZ2;

            int compareTo;
            if (DHTZ1 < 0 && DHTZ2 < 0) {
                Double GRZ1 = s1.getRiverFcchb().getGRZ();
                Double DGRZ1 = GRZ1 == null ? NEGATIVE_DOUBLE : Z1 - GRZ1;
                Double GRZ2 = s2.getRiverFcchb().getGRZ();
                Double DGRZ2 = GRZ2 == null ? NEGATIVE_DOUBLE : Z2 - GRZ2;

                if (DGRZ1 < 0 && DGRZ2 < 0) {
                    Double WRZ1 = s1.getRiverFcchb().getWRZ();
                    Double DWRZ1 = WRZ1 == null ? NEGATIVE_DOUBLE : Z1 - WRZ1;
                    Double WRZ2 = s2.getRiverFcchb().getWRZ();
                    Double DWRZ2 = WRZ2 == null ? NEGATIVE_DOUBLE : Z2 - WRZ2;

                    compareTo = DWRZ2.compareTo(DWRZ1);
                } else {
                    compareTo = DGRZ2.compareTo(DGRZ1);
                }
            } else {
                compareTo = DHTZ2.compareTo(DHTZ1);
            }
            return compareTo;
        }
    };

    /**
     * 按超警戒程度排序，程度相同时按站码排序
     *
     * @param stationList
     */
    public static void sortStations(List<IndexFragmentItemModel> stationList) {
        // Higher level sorts first, and equal levels fall back to ascending STCD. The == test
        // compares boxed Integers, which holds because getLevel yields only 0 to 3 and autoboxing
        // returns cached instances for those values.
        Comparator<IndexFragmentItemModel> comparator = new Comparator<IndexFragmentItemModel>() {
            @Override
            public int compare(IndexFragmentItemModel s1, IndexFragmentItemModel s2) {
                return getLevel(s1) == getLevel(s2) ? s1.getSTCD().compareTo(s2.getSTCD()) : getLevel(s2).compareTo(getLevel(s1));
            }
        };

        Collections.sort(stationList, comparator);

    }

    /**
     * Yields 3 when Z has reached OBHTZ, 2 when it has reached GRZ but not OBHTZ, 1 when it has
     * reached WRZ but not GRZ, and 0 otherwise.
     * A null level counts as not reached. Example: Z=12.3 with OBHTZ=13 and GRZ=12 gives 2.
     */
    private static Integer getLevel(IndexFragmentItemModel station) {
        //根据站点的Z值和各级特征水位比较确定超警戒程度的高低

        Double Z = station.getZ();
        Double HTZ = station.getRiverFcchb().getOBHTZ();
        Integer integer;
        if (HTZ == null || Z - HTZ < 0) {
            Double GRZ = station.getRiverFcchb().getGRZ();
            if (GRZ == null || Z - GRZ < 0) {
                Double WRZ = station.getRiverFcchb().getWRZ();
                if (WRZ == null || Z - WRZ < 0) {
                    integer = 0;
                } else {
                    integer = 1;
                }
            } else {
                integer = 2;
            }
        } else {
            integer = 3;
        }
        return integer;
    }

    /**
     * 按日降雨量P从大到小排序station列表
     */
    public static void sortStationsOnRainByP(List<RainStationListModel> stationList) {
        Comparator<RainStationListModel> comparator = new Comparator<RainStationListModel>() {
            @Override
            public int compare(RainStationListModel s1, RainStationListModel s2) {
                // Swapping the arguments gives descending Dp, so the largest rainfall comes first.
                // A null Dp throws during the sort.
                return s2.getDp().compareTo(s1.getDp());
            }
        };
        Collections.sort(stationList, comparator);
    }

    /**
     * 日期字符串的倒叙排列
     */
    public static void sortString(List<String> stringList) {
        Comparator<String> comparator = new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                // Both strings are parsed through DateTimeUtil.getDateByString and compared in
                // reverse, so the latest value comes first.
                return DateTimeUtil.getDateByString(rhs).compareTo(DateTimeUtil.getDateByString(lhs));
            }
        };
        Collections.sort(stringList, comparator);
    }

    /**
     * 图片产品按名称排列
     */
    public static void sortGraphicProductOnDailyFirst(List<GraphicProduct> graphicProductList) {
        Comparator<GraphicProduct> comparator = new Comparator<GraphicProduct>() {
            @Override
            public int compare(GraphicProduct lhs, GraphicProduct rhs) {
                // Uses plain String order, which compares digits character by character, so "10"
                // sorts before "9".
                return lhs.getName().compareTo(rhs.getName());
            }
        };
        Collections.sort(graphicProductList, comparator);
    }


    /**
     * 会商文件按节点名称排列
     */
    public static void sortConsultFileOnDailyFirst(List<ConsultFileModel> consultFileModelList) {
        Comparator<ConsultFileModel> comparator = new Comparator<ConsultFileModel>() {
            @Override
            public int compare(ConsultFileModel lhs, ConsultFileModel rhs) {
                // Sorts ascending by NODENAME with the same character-by-character String order.
                return lhs.getNODENAME().compareTo(rhs.getNODENAME());
            }
        };
        Collections.sort(consultFileModelList, comparator);
    }

    /**
     * 图片产品从小到大排列
     */
    public static void sortGraphicCount(List<GraphicCount> graphicCountList) {
        Comparator<GraphicCount> comparator = new Comparator<GraphicCount>() {
            @Override
            public int compare(GraphicCount lhs, GraphicCount rhs) {
                // Sorts ascending by getDay through its own compareTo, smallest first.
                return lhs.getDay().compareTo(rhs.getDay());
            }
        };
        Collections.sort(graphicCountList, comparator);
    }

    /**
     * 对水文站点模型列表排序
     *
     * @param list
     */
    public static void sortFloodStationList(List<FloodStationModel> list) {
        Comparator<FloodStationModel> comparator = new Comparator<FloodStationModel>() {

            @Override
            public int compare(FloodStationModel lhs, FloodStationModel rhs) {
                // Sorts ascending by getStcd string order, like the STCD sort used for index
                // stations.
                return lhs.getStcd().compareTo(rhs.getStcd());
            }
        };
        Collections.sort(list, comparator);
    }
}
