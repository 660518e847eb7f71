// Stand-in for the ad SDK's class of this name (stubs/): only what GDTNativeExpress calls; the
// placeholder views take the container's width and their own height.
package com.qq.e.ads.nativ;

public class ADSize {
	public static final int FULL_WIDTH = -1;
	public static final int AUTO_HEIGHT = -2;

	public ADSize(int width, int height) {
	}
}
