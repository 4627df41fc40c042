/*
 * Carries a message and a motion id, both fixed in the constructor and exposed only through
 * getters.
 */
package com.ralnevo.health.event;

public class FirstEvent {
	private String motionId;
	private String mMsg;

	public FirstEvent(String msg, String motionId) {
		mMsg = msg;
        this.motionId = motionId;
	}

	public String getMsg() {
		return mMsg;
	}

    public String getMotionId() {
        return motionId;
    }
}
