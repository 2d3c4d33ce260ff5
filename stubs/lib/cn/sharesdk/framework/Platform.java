// Stand-in for ShareSDK: a platform that shares nothing and reports the failure to its listener.
package cn.sharesdk.framework;

public class Platform {

	public static final int SHARE_TEXT = 1;
	public static final int ACTION_SHARE = 9;

	private final String name;
	private PlatformActionListener listener;

	public Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams params) {
		if (listener != null)
			listener.onError(this, ACTION_SHARE, new IllegalStateException(name + " 分享服务不可用"));
	}

	public static class ShareParams {
		public String imagePath;
		public String text;
		public String title;
		public int shareType;
	}
}
