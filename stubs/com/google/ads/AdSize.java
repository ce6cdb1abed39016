// Stand-in for the legacy AdMob SDK: an ad's size (the stand-in view ignores it).
package com.google.ads;

public class AdSize {
	public AdSize(int width, int height) {
	}
}
