// Stand-in for React Native's PermissionAwareActivity (written for this project; not React Native's source).
package com.facebook.react.modules.core;

public interface PermissionAwareActivity {
    void requestPermissions(String[] permissions, int requestCode, PermissionListener listener);
}
