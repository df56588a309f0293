/*
 * Decides whether a device access change concerns the current user. It fetches the user's groups
 * over RPC and matches them against the groups named in the event: a comma-separated Role string
 * for access updates, otherwise an ADDITIONAL table. A match on a topology operation only shows a
 * bubble while logged in; any other match starts the shared delayed logout prompt. Policy
 * registration events return before any RPC call.
 */
package com.beldatra.sm.client.base.event.handle;

import com.beldatra.external.dsf.base.rpc.DataTable;
import com.beldatra.external.dsf.base.rpc.RpcEvent;
import com.beldatra.external.dsf.base.rpc.RpcMessage;
import com.beldatra.external.sm.client.base.common.model.UserInfo;
import com.beldatra.iview.framework.util.FrameworkCommandProcessor;
import com.beldatra.iview.util.log.IviewLogger;
import com.beldatra.sm.client.base.auth.ResCenter;
import com.beldatra.sm.client.base.common.GuiUtilForBase;
import com.beldatra.sm.client.base.common.RpcInvoker;
import com.beldatra.sm.client.base.event.IEventHandler;
import com.beldatra.sm.client.loginui.common.SMTraceProxy;

import java.util.Arrays;

public class GroupDevAccChangedEventHandler implements IEventHandler {
	
	private IviewLogger log = SMTraceProxy.getLogger(GroupDevAccChangedEventHandler.class);
	
	private UserInfo curUser;
	private RpcInvoker rpcInvoker;

	public GroupDevAccChangedEventHandler(UserInfo curUser, RpcInvoker rpcInvoker){
		this.curUser = curUser;
		this.rpcInvoker = rpcInvoker;
	}

	@Override
	public boolean handle(RpcEvent event) {
		RpcMessage message = event.getMessage();
		
		try {
			String oprType = message.getString("Domain");
			
			// Returns early, so registerPolicy and deregisterPolicy events cost no group lookup.
			if(this.isGrantDeviceType(oprType)){
				return true;
			}
			
			boolean isMatch = false;
			int[] groups = this.rpcInvoker.getGroupsByUser(curUser.id);
			log.info("users group:" + Arrays.toString(groups));
			
			if(this.isAccessUpdate(event)){
				String group = message.getString("Role");
				
				log.info("event:" + group);
				String[] items = group.split(",");
				
				// binarySearch needs a sorted array; the fetched array is sorted in place.
				Arrays.sort(groups);
				for(int i = 0; i < items.length; i++){
					// Items are trimmed and empty ones skipped. Example: Role "5, 12,,7" with
					// groups [12, 3] sorted to [3, 12]; "5" misses, "12" is found and the loop
					// stops. A non-numeric item throws NumberFormatException, which the catch
					// turns into false.
					if (!items[i].trim().isEmpty() && Arrays.binarySearch(groups, Integer.valueOf(items[i].trim())) >= 0){
						isMatch = true;
						break;
					}
				}
			}else{
				// Every group is compared with every row.
				DataTable userGroupTable = message.getTable("ADDITIONAL");
				
				for(int i = 0; i < groups.length; i++){
					for(int j = 0; j < userGroupTable.size(); j++){
						int userOwedGroupID = groups[i];//all groups of current user owns
						int accChgedGroupID = userGroupTable.get(j).getInt("groupid");//the group relation to this access change type event
						if(userOwedGroupID == accChgedGroupID){
							isMatch = true;					
							break;
						}
					}
					
					// The inner break leaves only the row loop, so this check stops the group loop
					// as well.
					if(isMatch){
						break;
					}
				}
			}
			
			if(isMatch){
				// Topology operations never start the logout prompt; they only show a notice.
				if(this.isTopoOperation(oprType)){
					if(FrameworkCommandProcessor.getInstance().isLogin()){
						GuiUtilForBase.showRightChangeBubble(ResCenter.RES.getString("Binding_Relation_Changed_Bubble"));
						log.info("just show bubble! ");
					}
				}else{
					log.info("SecurityEvent | accInfoDevAccChanged() | Recieve a security Event==>the relation between current user and usergroup changed | Need handle this event...");
					
					// Each matching event restarts the timer unless a prompt is already showing.
					AccChangeHandler.getInstance().startAccChangeTimer();
				}
			}
			
			return true;
		}catch ( Exception e ) {
			log.error("SecurityEvent | accInfoDevAccChanged with error.", e);
			return false;
		}
	
	}
	
	private boolean isAccessUpdate(RpcEvent event){
		int mainType = event.getMessage().getInt("MainType");
		int subType = event.getMessage().getInt("SubType");
		
		StringBuilder sb = new StringBuilder();
		sb.append(mainType);
		sb.append(":");
		sb.append(subType);
		
		// Example: MainType 3 and SubType 2 build "3:2", the only pair treated as an access
		// update.
		return "3:2".equals(sb.toString());
	}
	
	
	private boolean isTopoOperation(String oprType){
		return "updateNEAccess".equals(oprType) || "deleteSN".equals(oprType) || "moveNE".equals(oprType) || "moveSubnet".equals(oprType);
	}
	
	private boolean isGrantDeviceType(String oprType) {
		return "registerPolicy".equals(oprType) || "deregisterPolicy".equals(oprType);
	}

}
