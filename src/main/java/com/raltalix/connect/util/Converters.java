/*
 * Static mappers from Connect SDK types to the app's remote-playback types, used by the cast
 * manager and cast control. Each one copies fields across with no null checks, so a null argument
 * throws NullPointerException.
 */
package com.raltalix.connect.util;

import com.connectsdk.CastDevice;
import com.connectsdk.CastStatus;
import com.connectsdk.core.MediaInfo;
import com.alneren.video.base.VideoSource;
import com.alneren.video.models.VideoType;
import com.alneren.video.remote.RemoteDevice;
import com.alneren.video.remote.RemoteMediaEvent;
import com.alneren.video.remote.RemoteStatus;
import com.alneren.video.remote.ServiceCommandError;

public class Converters {

    public static RemoteMediaEvent toRemoteMediaEvent(com.connectsdk.RemoteMediaEvent remoteMediaEvent) {
        // The event type and properties are passed through as received.
        RemoteMediaEvent event = new RemoteMediaEvent(remoteMediaEvent.getEventType(), remoteMediaEvent.getProperties());
        return event;
    }

    public static ServiceCommandError toServiceCommandError(com.connectsdk.service.command.ServiceCommandError error) {
        ServiceCommandError serviceCommandError =
                new ServiceCommandError(error.getCode(), error.getMessage(), error.getPayload());
        return serviceCommandError;
    }

    public static RemoteDevice toRemoteDevice(CastDevice castDevice) {
        RemoteDevice remoteDevice = new RemoteDevice();
        remoteDevice.id = castDevice.getId();
        remoteDevice.name = castDevice.getName();
        // The SDK device type is stored in the model field.
        remoteDevice.model = castDevice.getType();
        return remoteDevice;
    }

    public static RemoteStatus toRemoteStatus(CastStatus castStatus) {
        RemoteStatus remoteStatus = new RemoteStatus(castStatus.getCastState(),
                Converters.toRemoteDevice(castStatus.getCastDevice()));
        return remoteStatus;
    }

    public static VideoSource toVideoSource(MediaInfo mediaInfo) {
        // VideoType is chosen from both the MIME type and the URL, so the URL is read twice.
        VideoSource videoSource =
                VideoSource.Companion.createFromUrl(mediaInfo.getUrl(),
                        VideoType.getVideoType(mediaInfo.getMimeType(), mediaInfo.getUrl()));
        videoSource.setTitle(mediaInfo.getTitle());
        videoSource.setDescription(mediaInfo.getDescription());

        // Only the first image becomes the poster. For example, a list of two images gives the
        // first image's URL, while a null or empty list leaves the poster unset.
        if (mediaInfo.getImages() != null && mediaInfo.getImages().size() > 0) {
            videoSource.setPosterUrl(mediaInfo.getImages().get(0).getUrl());
        }
        return videoSource;
    }
}
