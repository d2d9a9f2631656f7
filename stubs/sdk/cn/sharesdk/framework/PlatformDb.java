/* Stand-in for ShareSDK: what a platform keeps of its signed-in account. */
package cn.sharesdk.framework;

public class PlatformDb {
	String userId;

	public String getUserId() {
		return userId;
	}
}
