// Stand-in for the host client framework's config <area>: a named list of descs.
package com.beldatra.iview.commstyle.commini;

import java.util.ArrayList;
import java.util.List;

public class AreaDescContainer {
	private final String name;
	final List<DescContainer> descs = new ArrayList<DescContainer>();

	public AreaDescContainer(String name) {
		this.name = name;
	}

	public String getAreaName() {
		return name;
	}

	public int getDescCount() {
		return descs.size();
	}

	public int getDescContainerCount() {
		return descs.size();
	}

	public DescContainer getDescContainer(int i) {
		return i >= 0 && i < descs.size() ? descs.get(i) : null;
	}

	public DescContainer getDescContainer(String descName) {
		return CommStyleInfo.find(descs, descName);
	}
}
