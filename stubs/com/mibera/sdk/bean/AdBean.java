// Stand-in for the ad SDK's ad model: written from AdHelper's calls.
package com.mibera.sdk.bean;

import java.util.List;

/** One ad from the server's list; lists are null when the ad had none. */
public class AdBean {
    public String oriData, campaignId, adId, adType, title, description, adUrl, cid;
    public String iconUrl, mainImgUrl, videoUrl, pkgName, appName, piid, pihs;
    public boolean isWebview;
    public double rating;
    public int expire, vpc, appSize, ratingCount, piot, picp;
    public List<String> impTrackers, clkTrackers, resources, imgs;
    public AdMark mk;

    public static class AdBuilder {
        private final AdBean ad = new AdBean();

        public AdBuilder oriData(String v) { ad.oriData = v; return this; }
        public AdBuilder campaignId(String v) { ad.campaignId = v; return this; }
        public AdBuilder adId(String v) { ad.adId = v; return this; }
        public AdBuilder adType(String v) { ad.adType = v; return this; }
        public AdBuilder title(String v) { ad.title = v; return this; }
        public AdBuilder description(String v) { ad.description = v; return this; }
        public AdBuilder adUrl(String v) { ad.adUrl = v; return this; }
        public AdBuilder cid(String v) { ad.cid = v; return this; }
        public AdBuilder iconUrl(String v) { ad.iconUrl = v; return this; }
        public AdBuilder mainImgUrl(String v) { ad.mainImgUrl = v; return this; }
        public AdBuilder videoUrl(String v) { ad.videoUrl = v; return this; }
        public AdBuilder isWebview(boolean v) { ad.isWebview = v; return this; }
        public AdBuilder pkgName(String v) { ad.pkgName = v; return this; }
        public AdBuilder rating(double v) { ad.rating = v; return this; }
        public AdBuilder expire(int v) { ad.expire = v; return this; }
        public AdBuilder vpc(int v) { ad.vpc = v; return this; }
        public AdBuilder setAppName(String v) { ad.appName = v; return this; }
        public AdBuilder setAppSize(int v) { ad.appSize = v; return this; }
        public AdBuilder setRatingCount(int v) { ad.ratingCount = v; return this; }
        public AdBuilder impTrackers(List<String> v) { ad.impTrackers = v; return this; }
        public AdBuilder clkTrackers(List<String> v) { ad.clkTrackers = v; return this; }
        public AdBuilder resources(List<String> v) { ad.resources = v; return this; }
        public AdBuilder setImgs(List<String> v) { ad.imgs = v; return this; }
        public AdBuilder piid(String v) { ad.piid = v; return this; }
        public AdBuilder pihs(String v) { ad.pihs = v; return this; }
        public AdBuilder piot(int v) { ad.piot = v; return this; }
        public AdBuilder picp(int v) { ad.picp = v; return this; }
        public AdBuilder setMk(AdMark v) { ad.mk = v; return this; }

        public AdBean build() {
            return ad;
        }
    }
}
