// Stand-in for React Native's ReactModuleInfoProvider (written for this project; not React Native's source).
package com.facebook.react.module.model;

import java.util.Map;

public interface ReactModuleInfoProvider {
    Map<String, ReactModuleInfo> getReactModuleInfos();
}
