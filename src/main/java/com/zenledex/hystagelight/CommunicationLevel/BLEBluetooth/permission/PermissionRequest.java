/*
 * Runs a runtime permission request without the caller handling any result. Permissions already
 * granted are filtered out, and only the missing ones are requested, through a fragment added to
 * the activity. That fragment's result callback reports to the listener and then removes the
 * fragment.
 */
package com.zenledex.hystagelight.CommunicationLevel.BLEBluetooth.permission;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限申请（API 23+）：已全部授权时直接 onGranted；否则由一个无界面的 Fragment
 * 申请并接收结果，调用者的 Activity 不必转发 onRequestPermissionsResult。
 */
public class PermissionRequest {
    private static final String TAG = "PermissionRequest";

    public void requestRuntimePermission(Activity activity, String[] permissions, PermissionListener listener) {
        List<String> denied = new ArrayList<String>();
        for (String permission : permissions) {
            // checkSelfPermission is the Activity method added in API 23, so this code requires
            // API 23 or later.
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        // All permissions granted: onGranted is called synchronously and no fragment is added.
        if (denied.isEmpty()) {
            listener.onGranted();
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.listener = listener;
        // commitNow attaches the fragment at once, which requestPermissions on the next line
        // needs; a plain commit would still be pending.
        activity.getFragmentManager().beginTransaction().add(fragment, TAG).commitNow();
        fragment.requestPermissions(denied.toArray(new String[denied.size()]), 1);
    }

    public static class RequestFragment extends Fragment {
        private PermissionListener listener;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            List<String> denied = new ArrayList<String>();
            // Collects only the permissions from this request whose result is not
            // PERMISSION_GRANTED.
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permissions[i]);
                }
            }
            if (listener != null) {
                if (denied.isEmpty()) {
                    listener.onGranted();
                } else {
                    listener.onDenied(denied);
                }
            }
            // commitAllowingStateLoss lets the removal go ahead even if the activity saved its
            // state while the dialog was showing.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
