// Stand-in for the host client framework's config <desc>: named items plus nested descs.
package com.beldatra.iview.commstyle.commini;

import com.beldatra.iview.commstyle.commini.xmlbind.PARA;

import java.util.ArrayList;
import java.util.List;

public class DescContainer {
	private final String name;
	final List<PARA> items = new ArrayList<PARA>();
	final List<DescContainer> descs = new ArrayList<DescContainer>();

	public DescContainer(String name) {
		this.name = name;
	}

	public String getDescName() {
		return name;
	}

	public int getParasItemCount() {
		return items.size();
	}

	public PARA getParasItem(int i) {
		return i >= 0 && i < items.size() ? items.get(i) : null;
	}

	public PARA getParasItem(String item) {
		for (PARA p : items) {
			if (p.getName().equals(item)) {
				return p;
			}
		}
		return null;
	}

	/** null when the item is absent. */
	public String getParasItemValue(String item) {
		PARA p = getParasItem(item);
		return p == null ? null : p.getValue();
	}

	/** Sets the item's value, adding the item when absent. */
	public void setParasItem(String item, String value) {
		PARA p = getParasItem(item);
		if (p == null) {
			items.add(new PARA(item, value));
		} else {
			p.setValue(value);
		}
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
