/*
 * Checks a set of runtime permissions and requests only the ones not yet granted. It returns true
 * only when all of them were already granted. A false return means a request was started, and the
 * outcome arrives in the fragment's or activity's onRequestPermissionsResult with
 * permissionReqCode.
 */
package com.cyterix.ikea.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.PermissionChecker;

import java.util.ArrayList;

public class PermissionAllowed {

    // FRAGMENT
    public static boolean isPermissionAllowed(Fragment fragment,String[] permission,int permissionReqCode) {
        // The check uses the fragment's activity, so the fragment must be attached. An empty array
        // returns true without any request.
        ArrayList<String> permissions = new ArrayList<>();
        for (String p : permission) {
            int result = PermissionChecker.checkSelfPermission(fragment.getActivity(), p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                permissions.add(p);
            }
        }
        if (permissions.size() > 0) {
            fragment.requestPermissions(permissions.toArray(new String[permissions.size()]), permissionReqCode);
        }
        return permissions.size() == 0;
    }

    // ACTIVITY
    public static boolean isPermissionAllowed(Activity activity,String[] permission,int permissionReqCode) {
        // Same logic as the fragment version, but the request goes through the framework
        // Activity.requestPermissions, which exists from API 23.
        ArrayList<String> permissions = new ArrayList<>();
        for (String p : permission) {
            int result = PermissionChecker.checkSelfPermission(activity, p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                permissions.add(p);
            }
        }
        if (permissions.size() > 0) {
            activity.requestPermissions(permissions.toArray(new String[permissions.size()]), permissionReqCode);
        }
        return permissions.size() == 0;
    }
}
