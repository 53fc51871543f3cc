/*
 * Holds one hydrological event for display: title, content, times, a linked action, and related
 * stations given both as an STCD string and as a named station group with its own code list. Every
 * accessor stores and returns values unchanged except getCoverImgUrl. That getter turns the stored
 * relative path into a full address by prefixing Conn.getDomainAndPort(), or returns an empty
 * string when no path is stored.
 */
package com.dalbevex.hydrology.Model;

import android.text.TextUtils;

import com.dalbevex.hydrology.Base.BaseModel;
import com.galbenia.Utils.connection.Conn;

import java.io.Serializable;
import java.util.List;

//水文事件类
public class HydrologicalEventModel extends BaseModel implements Serializable {
    private String content;
    private String coverImgUrl;
    private String createTime;
    private String dataTarget;
    private String dataTime;
    private String detailUrl;
    /**
     * displayOrder, heid, isDelete, isPublic, linkedAction and relatedStationGroupId are primitive
     * ints, so a missing value reads as 0 rather than null. An unset flag therefore cannot be told
     * apart from an explicit 0.
     */
    private int displayOrder;
    private String heTime;
    private int heid;
    private int isDelete;
    private int isPublic;
    private int linkedAction;
    /**
     * relatedSTCDs is a single string while relatedStationGroupSTCDs is a list, and nothing here
     * keeps the two in step.
     */
    private String relatedSTCDs;
    private int relatedStationGroupId;
    private String relatedStationGroupName;
    private List<String> relatedStationGroupSTCDs;
    private String relatedStationGroupSttp;
    private String title;


    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so either one yields "" rather than a bare
     * prefix. A stored "/img/a.jpg" becomes the Conn.getDomainAndPort() result followed by
     * "/img/a.jpg".
     */
    public String getCoverImgUrl() {
        return TextUtils.isEmpty(coverImgUrl) ? "" : Conn.getDomainAndPort() + coverImgUrl;
    }

    /**
     * Expects a path relative to the server. A full address passed here would get the prefix added
     * again when read.
     */
    public void setCoverImgUrl(String coverImgUrl) {
        this.coverImgUrl = coverImgUrl;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getDataTarget() {
        return dataTarget;
    }

    public void setDataTarget(String dataTarget) {
        this.dataTarget = dataTarget;
    }

    public String getDataTime() {
        return dataTime;
    }

    public void setDataTime(String dataTime) {
        this.dataTime = dataTime;
    }

    /**
     * Returned exactly as stored, with no prefix added, unlike the cover image.
     */
    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public String getHeTime() {
        return heTime;
    }

    public void setHeTime(String heTime) {
        this.heTime = heTime;
    }

    public int getHeid() {
        return heid;
    }

    public void setHeid(int heid) {
        this.heid = heid;
    }

    public int getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(int isDelete) {
        this.isDelete = isDelete;
    }

    public int getIsPublic() {
        return isPublic;
    }

    public void setIsPublic(int isPublic) {
        this.isPublic = isPublic;
    }

    public int getLinkedAction() {
        return linkedAction;
    }

    public void setLinkedAction(int linkedAction) {
        this.linkedAction = linkedAction;
    }

    public String getRelatedSTCDs() {
        return relatedSTCDs;
    }

    public void setRelatedSTCDs(String relatedSTCDs) {
        this.relatedSTCDs = relatedSTCDs;
    }

    public int getRelatedStationGroupId() {
        return relatedStationGroupId;
    }

    public void setRelatedStationGroupId(int relatedStationGroupId) {
        this.relatedStationGroupId = relatedStationGroupId;
    }

    public String getRelatedStationGroupName() {
        return relatedStationGroupName;
    }

    public void setRelatedStationGroupName(String relatedStationGroupName) {
        this.relatedStationGroupName = relatedStationGroupName;
    }

    /**
     * Returns the stored list itself, so a caller that modifies it changes this event's group
     * codes.
     */
    public List<String> getRelatedStationGroupSTCDs() {
        return relatedStationGroupSTCDs;
    }

    public void setRelatedStationGroupSTCDs(List<String> relatedStationGroupSTCDs) {
        this.relatedStationGroupSTCDs = relatedStationGroupSTCDs;
    }

    public String getRelatedStationGroupSttp() {
        return relatedStationGroupSttp;
    }

    public void setRelatedStationGroupSttp(String relatedStationGroupSttp) {
        this.relatedStationGroupSttp = relatedStationGroupSttp;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
