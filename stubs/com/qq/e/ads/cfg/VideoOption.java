// Stand-in for the ad SDK's class of this name (stubs/): only what GDTNativeExpress calls; the
// placeholder ads hold no video, so the options have no effect.
package com.qq.e.ads.cfg;

public class VideoOption {
	public enum AutoPlayPolicy {
		WIFI
	}

	public static class Builder {
		public Builder setAutoPlayPolicy(AutoPlayPolicy policy) {
			return this;
		}

		public Builder setAutoPlayMuted(boolean muted) {
			return this;
		}

		public VideoOption build() {
			return new VideoOption();
		}
	}
}
