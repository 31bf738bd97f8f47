// Stand-in for SMSSDK's cn.smssdk.EventHandler: the app overrides afterEvent to hear how a request ended.
package cn.smssdk;

public class EventHandler {
	public void afterEvent(int event, int result, Object data) {
		// The app overrides this; a handler that does not wants no events.
	}
}
