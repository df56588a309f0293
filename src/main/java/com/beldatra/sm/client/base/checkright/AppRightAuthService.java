/*
 * Decides, for a batch of RightInfo requests, which ones the current user may perform, returning 1
 * or 0 per entry in request order. getCurUserInfo copies the user, the role flags, the static
 * right definitions and the user's dynamic rights from SessionService into fields, and checkRight
 * only reads those fields. Before getCurUserInfo runs, every flag is false and staticRightMap is
 * empty, so every entry stays 0. handle, invoked for an RpcEvent, discards the cached dynamic
 * rights so the next lookup fetches them again through RpcInvoker. One eagerly built instance is
 * shared through getInstance.
 */
package com.beldatra.sm.client.base.checkright;

import com.beldatra.external.dsf.base.rpc.RpcErrorSecurity;
import com.beldatra.external.dsf.base.rpc.RpcEvent;
import com.beldatra.external.sm.client.base.common.model.AccBit;
import com.beldatra.external.sm.client.base.common.model.Right;
import com.beldatra.external.sm.client.base.common.model.RightInfo;
import com.beldatra.external.sm.client.base.common.model.StaticRight;
import com.beldatra.external.sm.client.base.common.model.UserInfo;
import com.beldatra.iview.util.log.IviewLogger;
import com.beldatra.sm.client.base.SessionService;
import com.beldatra.sm.client.base.common.GuiUtilForBase;
import com.beldatra.sm.client.base.common.RpcInvoker;
import com.beldatra.sm.client.base.event.IEventHandler;
import com.beldatra.sm.client.loginui.common.SMTraceProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppRightAuthService implements IEventHandler {
	private IviewLogger log = SMTraceProxy.getLogger(AppRightAuthService.class);
	
	/**
	 * Static right definitions keyed by the type number, class name and operation ID joined
	 * together; for example "2" + "Foo" + "7" gives "2Foo7". A request with no entry here can pass
	 * only through the admin shortcut.
	 */
	private Map<String, StaticRight> staticRightMap = new HashMap<String, StaticRight>();
	/**
	 * The user's dynamic rights as a list of key-to-Right maps; a right passes if any one map
	 * grants the required bit.
	 */
	private List<Map<String, Right>> userAppRightMap = new ArrayList<Map<String, Right>>();
	private RpcInvoker rpcInvoker = new RpcInvoker();
	private SessionService sessionService = SessionService.getInstance();
	private UserInfo curUser = null;
	
	private boolean isAdmin;
	private boolean isAdminGroup;
	private boolean isSMGroup;
	private boolean isSSAUser;
	private boolean hasAllAppOperationSet;
	/**
	 * Being static, this lock is shared by every instance; it guards the lazy reload in
	 * getUserAppRightMap, while hasLoadUserAppRight records whether the cached list is current.
	 */
	private static final Object userAppRightLock = new Object();
	private boolean hasLoadUserAppRight;

	private static AppRightAuthService instance = new AppRightAuthService();
	
	public static AppRightAuthService getInstance() {
		return instance;
	}
	
	@Override
	public boolean handle(RpcEvent arg) {
	    // Resetting the flag and clearing the list make the next getUserAppRightMap call fetch the
	    // rights again over RPC; the method always returns true.
	    hasLoadUserAppRight = false;
		userAppRightMap.clear();
		return true;
	}
	
	/**
	 * Loads the dynamic rights lazily with a check, lock and recheck, so concurrent callers cause
	 * one RPC. If the call fails, the flag stays false, the current list (possibly cleared) is
	 * returned, and the next call retries; a security error goes to the invalid-token handler, and
	 * any other error is only logged.
	 */
	private List<Map<String, Right>> getUserAppRightMap(){
	    if(!hasLoadUserAppRight){
    	    synchronized(userAppRightLock){
    	        if(!hasLoadUserAppRight){
    	            try {
    					// Needs curUser, which getCurUserInfo sets; before that, this dereference
    					// throws and the generic handler below catches it.
    					userAppRightMap = rpcInvoker.getAllAppRightByUserID(curUser.id);
    					hasLoadUserAppRight = true;
    				} catch (RpcErrorSecurity app) {
    					GuiUtilForBase.handleInvalidTokenException(app.getMessage());
    				} catch (Exception e) {
    					log.error(e,e);
    				}
    	        }
    	    }
	    }
	    return userAppRightMap;
	}
	
	/**
	 * Takes a snapshot of the session state that checkRight uses; marking hasLoadUserAppRight here
	 * makes the list just taken from SessionService current, so no RPC runs until handle clears
	 * it.
	 */
	public void getCurUserInfo(){
	    long t1 = System.currentTimeMillis();
        this.curUser = SessionService.getInstance().getCurUser();
        isAdmin = sessionService.isAdminUser();
        isAdminGroup = sessionService.isAdminUserGroup();
        isSMGroup = sessionService.isSecurityMgrGroup(curUser.id);
        isSSAUser = sessionService.isSSAUser();
        userAppRightMap = sessionService.getAllAppRightByUserID(curUser.id);
        hasLoadUserAppRight = true;
        log.info(" getCurUserInfo | set hasLoadUserAppRight for : true");
        staticRightMap = sessionService.getStaticRight();
        hasAllAppOperationSet = sessionService.hasAllAppOperationSetByUserID(curUser.id);
        long t2 = System.currentTimeMillis();
        log.info("==============get right cost time:" + (t2 - t1));
	}
	
	/**
	 * Checks each right; an entry of 1 in the result means passed, 0 means not passed.
	 * @param rightInfos
	 * @return
	 * @throws Exception
	 */
	public int[] checkRight(RightInfo[] rightInfos)  throws Exception{
		// Entries start at 0 and each pass below can only raise them to 1; the last pass consults
		// the dynamic rights only for entries still at 0.
		int[] result = new int[rightInfos.length];
		long t1 = System.currentTimeMillis();
		
	    //admin
	    if (isAdmin) {
	        // An admin passes every entry without any lookup, and the early return also skips the
	        // debug log.
	        for (int i = 0; i < result.length; i++) {
	            result[i] = 1;
	        }
	        log.info("admin check right pass.");
	        return result;
	    }
		
        //admingroup
        if (isAdminGroup) {
            // Admin group members pass application rights except those on SecurityApplication,
            // provided a static right exists under the application prefix "2"; class Foo with
            // operation 7 needs key "2Foo7".
            for (int i = 0; i < result.length; i++) {
                if (rightInfos[i].getObjectClassType().equals("APPLICATION") && 
                      !rightInfos[i].getObjectClassName().equals("SecurityApplication") &&
                        staticRightMap.get(String.valueOf(2) + rightInfos[i].getObjectClassName() + rightInfos[i].getOperationID()) != null)
                    result[i] = 1;
            }
        }

        //1.smgroup  2.ssauser
        if (isSMGroup || isSSAUser) {
            // The security-manager group or an SSA user gets the complementary case: application
            // rights on SecurityApplication itself, again only when a static right is defined.
            for (int i = 0; i < result.length; i++) {
                if (
                        (result[i] == 0) && 
                         rightInfos[i].getObjectClassType().equals("APPLICATION") && 
                          rightInfos[i].getObjectClassName().equals("SecurityApplication") &&
                            staticRightMap.get(String.valueOf(2) + rightInfos[i].getObjectClassName() + rightInfos[i].getOperationID()) != null
                     ) 
                    result[i] = 1;
            }
        }

        //operationset applied
        if (hasAllAppOperationSet) {
            // A user holding the all-application operation set passes the same
            // non-SecurityApplication application rights as the admin group.
            for (int i = 0; i < result.length; i++) {
                if ((result[i] == 0) &&  
                     rightInfos[i].getObjectClassType().equals("APPLICATION") && 
                     !rightInfos[i].getObjectClassName().equals("SecurityApplication") &&
                        staticRightMap.get(String.valueOf(2) + rightInfos[i].getObjectClassName() + rightInfos[i].getOperationID()) != null
                   )
                    result[i] = 1;
            }
        }

	    // Remaining entries fall back to the dynamic rights. The type text maps APPLICATION to 2,
	    // MANAGED_OBJECT to 1 and anything else to -1, so an unknown type builds a key such as
	    // "-1Foo7", which passes only if staticRightMap holds that key.
	    for(int i = 0 ; i < result.length ; i++){
            if(result[i] == 0){
                String strType = rightInfos[i].getObjectClassType();
                int type = strType.equals("APPLICATION") ? 2 : strType.equals("MANAGED_OBJECT") ? 1 : -1;
                String className = rightInfos[i].getObjectClassName();
                Right right = new Right(type, className, rightInfos[i].getObjectID());
                StaticRight staticRight = staticRightMap.get(String.valueOf(type) + className + rightInfos[i].getOperationID());
                // The null test short-circuits, so the dynamic rights are fetched, and possibly
                // reloaded, only when a static right exists; that static right supplies the bit
                // position the user's Right must grant.
                if(null != staticRight && check(right.so.getKey(), staticRight.accBitSite, getUserAppRightMap())){
                    result[i] = 1;
                }
            }
        }

		long t2 = System.currentTimeMillis();
		debug(rightInfos, result);
		log.info("==============check right cost time:" + (t2 - t1));
		return result;
	}
	
	/**
	 * Logs each request beside its result; result was sized from rightInfos, so the indexes line
	 * up.
	 */
	private void debug(RightInfo[] rightInfos, int[] result){
	    for(int index = 0 ; index < rightInfos.length ; index++){
	        log.info("RightInfo : " + rightInfos[index] + " result: " + result[index]);
	    }
	}
	
	/**
	 * Scans the maps in list order and stops at the first one whose Right for this key grants
	 * bitSite; an empty list yields false.
	 */
	private boolean check (String key, int bitSite, List<Map<String, Right>> userRightList) {
		boolean isPass = false;
		for (Map<String, Right> map : userRightList) {
			isPass = isPass(bitSite, getRightAccessBit(map, key));
			if (isPass)
				break;
		}
		return isPass;
	}
	
	/**
	 * A null or empty map, or a missing key, gives an empty list, so isPass returns false;
	 * otherwise the Right's own accessBit list is returned, not a copy.
	 */
	private List<AccBit> getRightAccessBit(Map<String, Right> map, String key){
		List<AccBit> accBit = new ArrayList<AccBit>();
		if (map == null || map.isEmpty()) return accBit;
		Right tmp = map.get(key);
		if (tmp == null)  return accBit;
		accBit = tmp.accessBit;
		return accBit;
	}
	
	/**
	 * Returns true as soon as any AccBit reports the bit; an empty list gives false.
	 */
	private boolean isPass(int bitSite, List<AccBit> accBitList) {
		boolean isPass = false;
		for (AccBit acc : accBitList) {
			if (acc.hasRight(bitSite)) {
				isPass = true;
				break;
			}
		}
		return isPass;
	}
	
	/**
	 * Adds bitSite to every AccBit in place and returns the same list it was given.
	 */
	public List<AccBit> getAccBit(List<AccBit> accBit, int bitSite){
	    for (AccBit bit : accBit){
	        bit.addBit(bitSite);
	    }
	    return accBit;
	}
	
}
