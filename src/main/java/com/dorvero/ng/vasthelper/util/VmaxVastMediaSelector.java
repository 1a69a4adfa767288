/*
 * Chooses one media URL from a VAST media file list and records whether it is progressive or
 * streaming. getAdUrl makes two passes: first it looks for the highest-bitrate progressive file of
 * a decodable type, then, only if none qualifies, for the first HLS entry. getMediaType reports
 * the kind chosen by the latest call, and is null when that call found nothing.
 */
package com.dorvero.ng.vasthelper.util;

import com.dorvero.ng.vasthelper.model.MediaFiles;

import java.util.List;

/**
 * Picks the media file to play: the progressive file of a type the player decodes with the highest
 * bitrate, else the first HLS stream. Remembers which kind it picked.
 */
public class VmaxVastMediaSelector {
    public enum MediaType { STREAMING, PROGRESSIVE }

    private MediaType mediaType;

    public String getAdUrl(List<MediaFiles> mediaFiles) {
        mediaType = null;
        if (mediaFiles == null) return null;
        MediaFiles best = null;
        for (MediaFiles file : mediaFiles) {
            if (file.url == null || file.url.trim().isEmpty()) continue;
            // Only a strictly higher bitrate replaces best, so ties keep the earlier file:
            // bitrates 500, 800, 800 pick the first 800.
            if (!"streaming".equalsIgnoreCase(file.delivery) && isProgressiveType(file.type)
                    && (best == null || file.bitrate > best.bitrate)) {
                best = file;
            }
        }
        if (best != null) {
            mediaType = MediaType.PROGRESSIVE;
            return best.url.trim();
        }
        for (MediaFiles file : mediaFiles) {
            if (file.url == null || file.url.trim().isEmpty()) continue;
            // Any type containing mpegurl in any case matches, whatever its delivery.
            if (file.type != null && file.type.toLowerCase().contains("mpegurl")) {
                mediaType = MediaType.STREAMING;
                return file.url.trim();
            }
        }
        return null;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    private static boolean isProgressiveType(String type) {
        return type != null && (type.equalsIgnoreCase("video/mp4") || type.equalsIgnoreCase("video/webm")
                || type.equalsIgnoreCase("video/3gpp"));
    }
}
