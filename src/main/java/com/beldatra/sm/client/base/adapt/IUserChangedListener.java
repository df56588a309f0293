/*
 * Callback contract that receives the numeric ids of users who were deleted.
 */
package com.beldatra.sm.client.base.adapt;

import java.util.List;

public interface IUserChangedListener {

	public void notifyDeleteUsers(List<Integer> userGuids);
	
}
