/*
 * The signed-in user as the login interfaces return it (userApi.loginByPassword and the other
 * logins, userApi.fetch) and as inspection team member lists carry it. UserManager keeps it in
 * HydrologyApplication.userModel and saves it serialized; a new UserModel stands for nobody signed
 * in (uid 0, no token).
 */
package com.dalbevex.hydrology.Model;

import com.dalbevex.hydrology.Base.BaseModel;

import java.io.Serializable;

public class UserModel extends BaseModel implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 用户id */
    private int uid;
    /** 姓名 */
    private String userName;
    /** 登录名 */
    private String loginName;
    /** 手机号 */
    private String phoneNumber;
    /** 登录令牌，之后的请求都带上它 */
    private String token;
    /** 个人权限，逗号分隔；1001、1002表示全部权限 */
    private String authority;
    /** 所在组的菜单权限，逗号分隔 */
    private String menus;
    /** 按日查询最多允许至今的天数，为空时用默认值 */
    private Integer queryLimitByDay;
    /** 内外网状态，新闻列表按它取栏目新闻 */
    private int inoutState;
    /** 通讯录上次同步时间，只保存在本地 */
    private String addressBookLastSyncAt;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAuthority() {
        return authority;
    }

    public void setAuthority(String authority) {
        this.authority = authority;
    }

    public String getMenus() {
        return menus;
    }

    public void setMenus(String menus) {
        this.menus = menus;
    }

    public Integer getQueryLimitByDay() {
        return queryLimitByDay;
    }

    public void setQueryLimitByDay(Integer queryLimitByDay) {
        this.queryLimitByDay = queryLimitByDay;
    }

    public int getInoutState() {
        return inoutState;
    }

    public void setInoutState(int inoutState) {
        this.inoutState = inoutState;
    }

    public String getAddressBookLastSyncAt() {
        return addressBookLastSyncAt;
    }

    public void setAddressBookLastSyncAt(String addressBookLastSyncAt) {
        this.addressBookLastSyncAt = addressBookLastSyncAt;
    }
}
