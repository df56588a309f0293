/*
 * On Windows only, runs a fixed batch file from the bin folder under the working directory if that
 * file exists, with bin as the process's working directory. The process is started and not waited
 * for, and any Throwable is logged rather than thrown.
 */
package com.beldatra.sm.client.base.common;

import com.beldatra.iview.util.log.IviewLogger;
import com.beldatra.sm.client.loginui.common.SMTraceProxy;

import java.io.File;

/**
 * 一个简单的执行批处理文件的功能类 <br>
 */
public class ScriptExecutor {

	private static final IviewLogger log = SMTraceProxy
			.getLogger(ScriptExecutor.class);

	private static final String UNREGISTER_JQS = "UnRegisterJqs.bat";


	/**
	 * 执行预先指定的批处理文件。 <br>
	 */
	public static void executeBatFile() {
		

		try {
			String osName = System.getProperty("os.name");

			log.info(osName);

			// A case-insensitive prefix check, so "Windows 10" matches.
			if (null != osName && osName.toLowerCase().startsWith("win")) {
				String filePath = getBatFileDir() + UNREGISTER_JQS;
				if (new File(filePath).exists()) {
					log.info(filePath + "is exist");

					// windows系统下, 执行bat文件

					// 在bin目录下执行
					new ProcessBuilder(filePath).directory(
							new File(getBatFileDir())).start();
				}
			}
		} catch (Throwable t) {
			log.error("batFileName", t);
		}
	}

	/**
	 * 获得bat文件所在的目录. <br>
	 * 
	 * @return String
	 */
	private static String getBatFileDir() {
		// For example, a user.dir of C:\app gives C:\app\bin\ with the trailing separator, ready
		// for the file name to be appended.
		return System.getProperty("user.dir")
				+ System.getProperty("file.separator") + "bin"
				+ System.getProperty("file.separator");
	}

}
