/*
 * Plain serializable data holder for one inspection team: the leader's id and username, the team
 * name, a start and end time kept as text, and an event count. Every field is a nullable wrapper
 * or String with a matching getter and setter. No method validates or derives anything, so nulls
 * pass through unchanged.
 */
package com.dalbevex.hydrology.Model;

import com.dalbevex.hydrology.Base.BaseModel;

import java.io.Serializable;

/**
 * 工程巡检 团队模型
 */
public class InspectionTeamModel extends BaseModel implements Serializable {

    private Integer leaderUid;
    private Integer itId;
    private String startTime;
    private String endTime;
    private String leaderUsername;
    private String teamName;
    private Integer eventCount;


    /**
     * Fixed so that serialized instances stay readable after the class changes, as long as the
     * fields remain compatible.
     */
    private static final long serialVersionUID = 3707662041038966947L;

    public Integer getLeaderUid() {
        return leaderUid;
    }

    public void setLeaderUid(Integer leaderUid) {
        this.leaderUid = leaderUid;
    }

    public Integer getItId() {
        return itId;
    }

    public void setItId(Integer itId) {
        this.itId = itId;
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

    public String getLeaderUsername() {
        return leaderUsername;
    }

    public void setLeaderUsername(String leaderUsername) {
        this.leaderUsername = leaderUsername;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public Integer getEventCount() {
        return eventCount;
    }

    public void setEventCount(Integer eventCount) {
        this.eventCount = eventCount;
    }
}
