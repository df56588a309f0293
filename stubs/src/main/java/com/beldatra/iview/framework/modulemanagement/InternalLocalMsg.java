// Stand-in for the host client framework's message sent to modules (only "load finished" is used).
package com.beldatra.iview.framework.modulemanagement;

public final class InternalLocalMsg {
	public static final InternalLocalMsg MSG_LOAD_FINISH = new InternalLocalMsg("MSG_LOAD_FINISH");

	private final String name;

	private InternalLocalMsg(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
