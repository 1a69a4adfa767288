package com.dorvero.ng.vasthelper.model;

import com.dorvero.ng.interfaces.VmaxVastAdEventInterface;
import com.dorvero.ng.vasthelper.util.VmaxVastMediaSelector;

import java.util.List;

/** One playable ad of a VAST response: its chosen media, skip delay, companions and event tracker. */
public class VmaxEachAd {
    public List<Companion> companionList;
    public String mediaUrl;
    public VmaxVastMediaSelector.MediaType mediaType;
    public long skipDelay = -1;
    public VmaxVastAdEventInterface vmaxVastAdEventInterface;
}
