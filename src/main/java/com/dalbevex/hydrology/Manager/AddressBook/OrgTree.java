/*
 * One organisation of the address book; parent_id links it to the organisation above it (empty
 * for a top organisation).
 */
package com.dalbevex.hydrology.Manager.AddressBook;

import com.dalbevex.hydrology.Base.BaseModel;

import java.io.Serializable;

public class OrgTree extends BaseModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private String org_id;
    private String org_name;
    private String parent_id;

    public String getOrg_id() {
        return org_id;
    }

    public void setOrg_id(String org_id) {
        this.org_id = org_id;
    }

    public String getOrg_name() {
        return org_name;
    }

    public void setOrg_name(String org_name) {
        this.org_name = org_name;
    }

    public String getParent_id() {
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }
}
