package cn.sharesdk.framework;

/** Stand-in for ShareSDK's share platform (named, e.g. SinaWeibo.NAME) and its share parameters. */
public class Platform {
	private final String name;

	public Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public static class ShareParams {
		private String text;

		public void setText(String text) {
			this.text = text;
		}
	}
}
