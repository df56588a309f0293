// Stand-in for the host client framework's module-management exception.
package com.beldatra.iview.framework.modulemanagement;

public class ModuleManagementException extends Exception {
	private static final long serialVersionUID = 1L;

	public ModuleManagementException(String msg) {
		super(msg);
	}

	public ModuleManagementException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
