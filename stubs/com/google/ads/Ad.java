// Stand-in for the legacy AdMob SDK (GoogleAdMobAdsSdk.jar): the ad type passed to AdListener callbacks.
package com.google.ads;

public interface Ad {
}
