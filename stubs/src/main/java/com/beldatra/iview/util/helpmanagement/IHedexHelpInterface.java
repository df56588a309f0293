// Stand-in for the host client framework's help-launch listener.
package com.beldatra.iview.util.helpmanagement;

public interface IHedexHelpInterface {
	void hedexHelpWillLaunch();

	void hedexHelpLaunched();
}
