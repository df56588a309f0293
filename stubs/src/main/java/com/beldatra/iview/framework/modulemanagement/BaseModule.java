// Stand-in for the host client framework's module base class (the real one cannot be had).
package com.beldatra.iview.framework.modulemanagement;

import com.beldatra.iview.framework.util.FrameworkUtilities;

/**
 * A module of the client. The host calls the hooks in this order after a login: reinitialize,
 * processEvent(MSG_LOAD_FINISH), lowPriorityInitAfterLoaded, postSystemLoadingFinished.
 */
public abstract class BaseModule {
	private final ModuleManager moduleManager;

	public BaseModule(ModuleManager mm) throws ModuleManagementException {
		if (mm == null) {
			throw new ModuleManagementException("no module manager");
		}
		this.moduleManager = mm;
	}

	public abstract String getModuleName();

	public Object processEvent(InternalLocalMsg m) {
		return null;
	}

	public void reinitialize() {
	}

	protected void lowPriorityInitAfterLoaded() {
	}

	protected void postSystemLoadingFinished() {
	}

	public ModuleManager getModuleManager() {
		return moduleManager;
	}

	/** The stand-in loads nothing lazily, so the flag has no effect: an absent module throws. */
	public Object getLocalModule(String name, boolean b) throws ModuleManagementException {
		return getLocalReference(name);
	}

	public Object getLocalReference(String name) throws ModuleManagementException {
		Object o = moduleManager.getLocalModule(name);
		if (o == null) {
			throw new ModuleManagementException("module not loaded: " + name);
		}
		return o;
	}

	/** Local modules first, then the host's own services (e.g. "mainstatusbarmanager"). */
	public Object getReference(String name, String s) throws ModuleManagementException {
		Object o = moduleManager.getLocalModule(name);
		if (o == null) {
			o = FrameworkUtilities.getHostReference(name);
		}
		if (o == null) {
			throw new ModuleManagementException("no reference: " + name);
		}
		return o;
	}
}
