package com.dorvero.ng.vasthelper.model;

import java.util.ArrayList;
import java.util.List;

/** One parsed VAST response: its ads in document order. */
public class VastDocument {
    public List<VastAd> vastAds = new ArrayList<>();
}
