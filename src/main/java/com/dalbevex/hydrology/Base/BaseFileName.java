/*
 * Turns consultation file names that start with dq or zq, in any case, into a labelled name and
 * keeps the rest of the name unchanged.
 */
package com.dalbevex.hydrology.Base;

public class BaseFileName {
    /**
     * 获取会商文件名称
     */
    public static String getConsultFileName(String filename){
        //文件名开头的dq替换为短期降雨预报，zq替换为中期降雨预报
        if (filename.toLowerCase().startsWith("dq")){
            filename = "短期降雨预报" + filename.substring(2);
        }else if (filename.toLowerCase().startsWith("zq")){
            filename = "中期降雨预报" + filename.substring(2);
        }
        return filename;
    }
}
