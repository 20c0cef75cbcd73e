/*
 * Result of PermissionRequest: either onGranted, or the list of refused permissions.
 */
package com.zenledex.hystagelight.CommunicationLevel.BLEBluetooth.permission;

import java.util.List;

/**
 * 运行时权限申请结果
 */
public interface PermissionListener {
    void onGranted();

    void onDenied(List<String> deniedPermission);
}
