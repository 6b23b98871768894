// Stand-in for the ad SDK's bid response model: written from AdHelper's calls.
package com.mibera.sdk.bean;

import java.util.List;

/** An OpenRTB-style bid response: seats (Bid), each with its bids (BidInner). */
public class BidResponse {
    public String id, bidid, cur;
    /** null when the response had no "seatbid". */
    public List<Bid> seatBid;

    public void setId(String id) { this.id = id; }
    public void setBidid(String bidid) { this.bidid = bidid; }
    public void setCur(String cur) { this.cur = cur; }
    public void setSeatBid(List<Bid> seatBid) { this.seatBid = seatBid; }

    public class Bid {
        /** null when the seat had no bids. */
        public List<BidInner> bidInnerList;

        public void setBidInnerList(List<BidInner> list) { this.bidInnerList = list; }

        public class BidInner {
            public String id, admType, admPayload, impid, nurl, lurl, burl;
            public double price;

            public void setId(String v) { id = v; }
            public void setAdmType(String v) { admType = v; }
            public void setAdmPayload(String v) { admPayload = v; }
            public void setImpid(String v) { impid = v; }
            public void setPrice(double v) { price = v; }
            public void setNurl(String v) { nurl = v; }
            public void setLurl(String v) { lurl = v; }
            public void setBurl(String v) { burl = v; }
        }
    }
}
