/*
 * Decides whether the user in HydrologyApplication.userModel may see a feature by searching the
 * user's authority or menu text for the permission string, ignoring case.
 */
package com.dalbevex.hydrology.Manager;

import com.dalbevex.hydrology.HydrologyApplication;
import com.galbenia.Base.BaseManager;
import com.galbenia.Utils.YCDebug;
import com.galbenia.Utils.YCTool;

public class AuthorityManager extends BaseManager{

    public static boolean hasPermission(String permissionString){
        String personalPermissionStr =HydrologyApplication.userModel.getAuthority();
        String groupPermissonStr =HydrologyApplication.userModel.getMenus();
        String tagetPermissionStr="";
        if(!YCTool.isStringNull(personalPermissionStr)){
            tagetPermissionStr=personalPermissionStr;
        }else if(!YCTool.isStringNull(groupPermissonStr)){
            tagetPermissionStr=groupPermissonStr;
        }
        // A non-empty authority takes precedence over menus. The exact values 1001 or 1002 grant
        // every permission. Otherwise, "Rain,Warn" grants "warn" because "RAIN,WARN" contains
        // "WARN".
        if (tagetPermissionStr.equals("1001")|| tagetPermissionStr.equals("1002")){
            return true;
        }else if(tagetPermissionStr.toUpperCase().contains(permissionString.toUpperCase())){
            YCDebug.Print("AuthorityManager",permissionString+" shall be shown");
            return true;
        }else{
            return false;
        }
    }

    /**
     * Reads only the menu string and has no 1001/1002 shortcut, so empty menus make the check fail
     * for any non-empty permissionString.
     */
    public static boolean hasPermissionNotAuthority(String permissionString){
        String groupPermissonStr =HydrologyApplication.userModel.getMenus();
        String tagetPermissionStr="";
        if(!YCTool.isStringNull(groupPermissonStr)){
            tagetPermissionStr=groupPermissonStr;
        }
        if(tagetPermissionStr.toUpperCase().contains(permissionString.toUpperCase())){
            return true;
        }else{
            return false;
        }
    }
}
