// Stand-in for the host client framework's config <area>: a named list of descs (a desc without items).
package com.beldatra.iview.commstyle.commini;

public class AreaDescContainer extends DescContainer {
	public AreaDescContainer(String name) {
		super(name);
	}

	public String getAreaName() {
		return getDescName();
	}

	public int getDescCount() {
		return getDescContainerCount();
	}
}
