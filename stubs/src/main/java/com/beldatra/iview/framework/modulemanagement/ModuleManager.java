// Stand-in for the host client framework's module manager: loads modules and keeps them by name.
package com.beldatra.iview.framework.modulemanagement;

import com.beldatra.iview.util.log.IviewLogger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ModuleManager {
	private static final IviewLogger log = IviewLogger.getLogger(ModuleManager.class);

	private final Map<String, Object> modules = new LinkedHashMap<String, Object>();

	public ModuleManager() {
	}

	public synchronized Object getLocalModule(String name) {
		return modules.get(name);
	}

	public synchronized void addLocalModule(String name, Object module) {
		modules.put(name, module);
	}

	public synchronized Object removeLocalModule(String name) {
		return modules.remove(name);
	}

	/** Modules in load order. */
	public synchronized List<Object> getLocalModules() {
		return new ArrayList<Object>(modules.values());
	}

	/**
	 * Constructs the class by its (ModuleManager) constructor, or its no-arg one, and registers it
	 * under getModuleName() (a module that is no BaseModule under its class name).
	 */
	public Object loadModule(String className) throws ModuleManagementException {
		Object module = construct(className, this);
		String name = module instanceof BaseModule ? ((BaseModule) module).getModuleName() : className;
		addLocalModule(name, module);
		log.info("module loaded: " + name + " (" + className + ")");
		return module;
	}

	static Object construct(String className, ModuleManager mm) throws ModuleManagementException {
		try {
			Class<?> c = Class.forName(className);
			Constructor<?> ctor;
			try {
				ctor = c.getConstructor(ModuleManager.class);
				return ctor.newInstance(mm);
			} catch (NoSuchMethodException e) {
				return c.getConstructor().newInstance();
			}
		} catch (InvocationTargetException e) {
			throw new ModuleManagementException("cannot create " + className, e.getCause());
		} catch (Exception e) {
			throw new ModuleManagementException("cannot create " + className, e);
		}
	}

	/** Calls a public method of a module by name, as the host calls plug-in commands. */
	public Object invoke(String moduleName, String method, Class<?>[] types, Object... args)
			throws ModuleManagementException {
		Object module = getLocalModule(moduleName);
		if (module == null) {
			throw new ModuleManagementException("module not loaded: " + moduleName);
		}
		try {
			Method m = module.getClass().getMethod(method, types == null ? new Class<?>[0] : types);
			return m.invoke(module, args);
		} catch (InvocationTargetException e) {
			throw new ModuleManagementException(moduleName + "." + method + " failed", e.getCause());
		} catch (Exception e) {
			throw new ModuleManagementException(moduleName + "." + method + " failed", e);
		}
	}

	/**
	 * The host's hooks after a login, for every BaseModule in load order; one module's failure does
	 * not stop the others.
	 */
	public void fireLoginFinished() {
		for (int step = 0; step < 4; step++) {
			for (Object o : getLocalModules()) {
				if (!(o instanceof BaseModule)) {
					continue;
				}
				BaseModule m = (BaseModule) o;
				try {
					switch (step) {
					case 0: m.reinitialize(); break;
					case 1: m.processEvent(InternalLocalMsg.MSG_LOAD_FINISH); break;
					case 2: m.lowPriorityInitAfterLoaded(); break;
					default: m.postSystemLoadingFinished(); break;
					}
				} catch (RuntimeException e) {
					log.error("hook " + step + " of module " + m.getModuleName() + " failed", e);
				}
			}
		}
	}
}
