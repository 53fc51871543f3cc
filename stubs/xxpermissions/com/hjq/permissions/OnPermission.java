// Stand-in for XXPermissions' OnPermission (the library is not served here): the outcome of a
// request. hasPermission gets the granted permissions (isAll when every one was granted);
// noPermission gets the denied ones (quick when one of them may no longer be asked for, so only
// the system settings can grant it).
package com.hjq.permissions;

import java.util.List;

public interface OnPermission {
    void hasPermission(List<String> granted, boolean isAll);

    void noPermission(List<String> denied, boolean quick);
}
