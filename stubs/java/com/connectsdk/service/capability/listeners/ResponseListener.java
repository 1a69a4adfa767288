// Stand-in for the Connect SDK's ResponseListener (not served by the registry; written for this project from its callers):
// the answer to a command sent to a device.
package com.connectsdk.service.capability.listeners;

import com.connectsdk.service.command.ServiceCommandError;

public interface ResponseListener<T> {
    void onSuccess(T object);

    void onError(ServiceCommandError error);
}
