/*
 * Routes a permission check to one of three subclass callbacks: not logged in, permitted, or
 * refused.
 */
package com.dalbevex.hydrology.Base;

import com.dalbevex.hydrology.Manager.AuthorityManager;
import com.dalbevex.hydrology.Manager.UserManager;

/**
 * 权限检查
 */
public abstract class PermissionChecker {
    /**
     * The check runs inside the constructor, so the callbacks fire before subclass fields are
     * initialized.
     */
    public PermissionChecker(String permissionKW){
        if (!UserManager.isLogin()){
            onNotLogin();
        }else if(AuthorityManager.hasPermission(permissionKW)){
            onHasPermission();
        }else{
            onNoPermission();
        }
    }

    public abstract void onHasPermission();
    public abstract void onNoPermission();
    public abstract void onNotLogin();
}
