/*
 * Takes a snapshot of the installed application list when the object is built, then finds one
 * entry in it by process name. Apps installed after construction do not appear until a new
 * instance is made.
 */
package com.valvalio.data;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class PackagesInfo {
    private List<ApplicationInfo> appList = null;

    public PackagesInfo(Context context) {
        PackageManager pm = context.getApplicationContext().getPackageManager();
        // The list is read once here. GET_UNINSTALLED_PACKAGES also asks for apps that were
        // uninstalled but kept their data.
        appList = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
    }

    public ApplicationInfo getInfo(String name) {
        if(null == name) {
            return null;
        }
        
        for(ApplicationInfo info : appList) {
            // The match is on processName, not packageName, and the first match in list order is
            // returned.
            if(name.equals(info.processName)) {
                return info;
            }
        }
        
        return null;
    }

}
