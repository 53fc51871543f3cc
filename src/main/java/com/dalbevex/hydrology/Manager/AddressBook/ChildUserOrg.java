/*
 * What one organisation directly holds: its people (by pinyin) and its sub-organisations. Either
 * list may be empty, never null.
 */
package com.dalbevex.hydrology.Manager.AddressBook;

import java.util.ArrayList;

public class ChildUserOrg {
    public ArrayList<OrgUser> userArray = new ArrayList<>();
    public ArrayList<OrgTree> orgArray = new ArrayList<>();
}
