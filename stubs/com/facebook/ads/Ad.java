// Stand-in for com.facebook.ads.Ad of the Facebook Audience Network SDK 4.13.2.
package com.facebook.ads;

public interface Ad {
    String getPlacementId();
}
