// Stand-in for React Native's PermissionListener (written for this project; not React Native's source).
package com.facebook.react.modules.core;

public interface PermissionListener {
    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
