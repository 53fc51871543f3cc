/*
 * One person of the address book: id, name, the name's pinyin (for alphabetical lists), mobile
 * number and the organisation the person belongs to.
 */
package com.dalbevex.hydrology.Manager.AddressBook;

import com.dalbevex.hydrology.Base.BaseModel;

import java.io.Serializable;

/**
 * Plain holder with no checks: each setter stores its value as given, null included, and each
 * getter returns null until its setter has run.
 */
public class OrgUser extends BaseModel implements Serializable {
    /**
     * Kept at 1 so Java serialization reads streams written before fields were added or removed;
     * changing the value makes such streams fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    private String user_id;
    private String user_name;
    private String user_pyname;
    private String mobile_phone;
    /**
     * Meant to match an OrgTree org_id, but nothing here checks that such an organisation exists.
     */
    private String org_id;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_pyname() {
        return user_pyname;
    }

    public void setUser_pyname(String user_pyname) {
        this.user_pyname = user_pyname;
    }

    public String getMobile_phone() {
        return mobile_phone;
    }

    public void setMobile_phone(String mobile_phone) {
        this.mobile_phone = mobile_phone;
    }

    public String getOrg_id() {
        return org_id;
    }

    public void setOrg_id(String org_id) {
        this.org_id = org_id;
    }
}
