package com.dorvero.ng.vasthelper.model;

import java.util.ArrayList;
import java.util.List;

/** One VAST Ad element: either a Wrapper (points at the next VAST) or an InLine ad. */
public class VastAd {
    public String id;
    /** The Error URL of the enclosing VAST element. */
    public String errorUrl;
    public Wrapper wrapper;
    public InLine inline;

    public static class Wrapper {
        public String adTagUri;
        public String errorUrl;
        public List<String> impressionUrl = new ArrayList<>();
        public List<Creative> creatieves = new ArrayList<>();
        public List<Extension> extensions = new ArrayList<>();
    }

    public static class InLine {
        public String adTitle;
        public String adSystem;
        public String description;
        public String errorUrl;
        public List<String> impressionUrl = new ArrayList<>();
        public List<Creative> creatives = new ArrayList<>();
        public List<Extension> extensions = new ArrayList<>();
    }

    public static class Creative {
        public Linear linear;
        public List<Companion> companionAds = new ArrayList<>();
    }

    public static class Extension {
        public String deeplinkurl;
        public OmTrackerParams omTrackerParams;
    }
}
