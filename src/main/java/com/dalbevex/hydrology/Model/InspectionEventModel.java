/*
 * Holds one inspection event as exchanged with the server. It covers the event's ids, author,
 * description, time, tags, location as both coordinates and text, visibility, related stations,
 * and its lists of attachments, likes and comments. All accessors store and return values
 * unchanged, so the list getters hand back the stored list itself and every boxed field reads as
 * null until set.
 */
package com.dalbevex.hydrology.Model;

import com.dalbevex.hydrology.Base.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;

/** 巡检事件 */
public class InspectionEventModel extends BaseModel implements Serializable {
    /**
     * Pins the serialized form. InspectionAttachmentModel also implements Serializable, so
     * attachment lists can travel with the event.
     */
    private static final long serialVersionUID = -753586575285904858L;

    /**
     * eid and uid are boxed Integers, so comparisons should use equals rather than ==, which
     * compares references outside the small cached range.
     */
    private Integer eid;

    private Integer uid;
    private String author;

    /** 事件描述 */
    private String description;

    /**
     * 事件时间 eventTime
     */
    private String eventTime;

    /** 标签数组 */
    private String eventTags;

    /** 经度 */
    private Double longitude;

    /** 纬度 */
    private Double latitude;

    /** 经纬度转地址 */
    private String locationText;

    /** 是否公开 */
    private Integer isPublic;

    /** 相关站点 */
    private String relatedSTCDs;

    /** 事件附件 */
    private ArrayList<InspectionAttachmentModel> attachments;

    /**
     * Likes and comments stay null until their setters run, so callers that iterate over them must
     * check for null first.
     */
    private ArrayList<InspectionEventLikeModel> eventLikes;

    private ArrayList<InspectionEventCommentModel> eventComments;

    public String getEventTime() {
        return eventTime;
    }

    public void setEventTime(String eventTime) {
        this.eventTime = eventTime;
    }

    /**
     * Longitude and latitude are separate Doubles and either may be null, so unboxing one before
     * checking it throws NullPointerException.
     */
    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRelatedSTCDs() {
        return relatedSTCDs;
    }

    public void setRelatedSTCDs(String relatedSTCDs) {
        this.relatedSTCDs = relatedSTCDs;
    }

    public ArrayList<InspectionAttachmentModel> getAttachments() {
        return attachments;
    }

    public void setAttachments(ArrayList<InspectionAttachmentModel> attachments) {
        this.attachments = attachments;
    }

    public Integer getEid() {
        return eid;
    }

    public void setEid(Integer eid) {
        this.eid = eid;
    }

    /**
     * Held as a single string even though the field comment describes a tag array, so splitting or
     * parsing is left to callers.
     */
    public String getEventTags() {
        return eventTags;
    }

    public void setEventTags(String eventTags) {
        this.eventTags = eventTags;
    }

    public Integer getIsPublic() {
        return isPublic;
    }

    public void setIsPublic(Integer isPublic) {
        this.isPublic = isPublic;
    }

    public String getLocationText() {
        return locationText;
    }

    public void setLocationText(String locationText) {
        this.locationText = locationText;
    }

    public Integer getUid() {
        return uid;
    }

    public void setUid(Integer uid) {
        this.uid = uid;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public ArrayList<InspectionEventLikeModel> getEventLikes() {
        return eventLikes;
    }

    public void setEventLikes(ArrayList<InspectionEventLikeModel> eventLikes) {
        this.eventLikes = eventLikes;
    }

    public ArrayList<InspectionEventCommentModel> getEventComments() {
        return eventComments;
    }

    public void setEventComments(ArrayList<InspectionEventCommentModel> eventComments) {
        this.eventComments = eventComments;
    }
}
