/*
 * Everything one chart is built from: the nodes by x key (time in ms, or scaled flow for the ZQ
 * relation chart), the line descriptions by data key and the limit lines by key. The chart
 * managers read the three maps on every setData, so toggling a description's isHidden and calling
 * setData again redraws with the change.
 */
package com.galbenia.YcChart.MpChart;

import com.galbenia.YcChart.Model.HGLineDesc;
import com.galbenia.YcChart.Model.LimitLineDesc;
import com.galbenia.YcChart.Model.NodeDataSet;

import java.util.HashMap;
import java.util.TreeMap;

public class MpChatData {
    public TreeMap<Long, NodeDataSet> dataMap;
    public HashMap<String, HGLineDesc> hgLineDescMap;
    public HashMap<String, LimitLineDesc> limitLineMap;
}
