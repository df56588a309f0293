// Stand-in for the host client framework's config item (an <item name=".." value=".."/> of a commstyle file).
package com.beldatra.iview.commstyle.commini.xmlbind;

public class PARA {
	private final String name;
	private String value;

	public PARA(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
