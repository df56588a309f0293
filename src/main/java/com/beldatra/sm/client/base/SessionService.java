/*
 * Exposes the logged-in client session through the ISessionService contract, mostly by forwarding
 * each query to the session manager held by the security base module, so answers reflect that
 * manager's state at call time. A few checks go to the server through RpcInvoker instead, and most
 * of those turn a failure into a default result after GuiUtilForBase handles the error or it is
 * logged. The single instance registers itself with the external SessionService facade while it is
 * constructed. getLMTLoginInfo uses both paths: it sends a dynamic AES key over RPC, decrypts the
 * reply fields and tags the outcome with a numeric result code.
 */
package com.beldatra.sm.client.base;

import com.beldatra.external.dsf.base.framework.AppError;
import com.beldatra.external.dsf.base.rpc.RpcMessage;
import com.beldatra.external.sm.client.base.ISessionService;
import com.beldatra.external.sm.client.base.common.model.LMTLoginInfo;
import com.beldatra.external.sm.client.base.common.model.Right;
import com.beldatra.external.sm.client.base.common.model.StaticRight;
import com.beldatra.external.sm.client.base.common.model.UserInfo;
import com.beldatra.iview.util.log.IviewLogger;
import com.beldatra.sm.client.base.auth.SessionManager;
import com.beldatra.sm.client.base.common.GuiUtilForBase;
import com.beldatra.sm.client.base.common.RpcInvoker;
import com.beldatra.sm.client.base.crypt.RSAEncrypt;
import com.beldatra.sm.client.base.policy.service.PolicyService;
import com.beldatra.sm.client.loginui.common.SMTraceProxy;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SessionService implements ISessionService {

	private IviewLogger log = SMTraceProxy.getLogger(SessionService.class);
	
	/**
	 * Created eagerly, so the constructor and its registration with the external facade run when
	 * this class is first loaded.
	 */
	private static SessionService instance = new SessionService();
	private SessionService(){
		com.beldatra.external.sm.client.base.SessionService.getInstance().setSessionServiceImpl(this);
	}
	public static SessionService getInstance(){
		return instance;
	}
	
	/**
	 * 获取当前连接的SessionID
	 * @return
	 */
	@Override
	public int getCurSessionID(){
		// Each method re-resolves the module reference and its session manager on every call
		// rather than caching them, so the value returned follows the manager's current state.
		return SecurityBaseModule.getSecuityModuleRef().getSessionManager().getCurSessionID();
	}
	
	/**
	 * 获得当前用户基本信息
	 * @return
	 */
	@Override
	public UserInfo getCurUser(){
		return SecurityBaseModule.getSecuityModuleRef().getSessionManager().getCurUser();
	}
	
	/**
	 * 判断系统是否受限模式
	 * @return
	 */
	@Override
	public boolean isSystemRestricted(){
		return SecurityBaseModule.getSecuityModuleRef().getSessionManager().isSystemRestricted();
	}
	  
	/**
	 * 获得服务端返回的SecurityToken
	 * @return
	 */
	@Override
	public byte[] getSecurityToken(){
		return SecurityBaseModule.getSecuityModuleRef().getSessionManager().getSecurityToken();
	}
	
	/**
	 * 获取当前登陆的终端ID
	 * @return
	 */
	@Override
	public String getCurTerminalID(){
		return SecurityBaseModule.getSecuityModuleRef().getSessionManager().getCurTerminalID();
	}
	
	/**
	 * 获得当前的用户名
	 * @return
	 */
	@Override
	public String getCurUserName(){
		return SecurityBaseModule.getSecuityModuleRef().getSessionManager().getCurUserName();
	}
	
	/**
	 * 判断登录的用户是否为管理员组用户
	 * @return
	 */
	@Override
	public boolean isAdminUser(){
		return SecurityBaseModule.getSecuityModuleRef().getSessionManager().isAdminUser();
	}
	
	
	/**
	 * 判断指定的用户是否为管理员组用户
	 * @return
	 */
	@Override
	public boolean isAdminUser(String username) {
		return SecurityBaseModule.getSecuityModuleRef().getSessionManager().isAdminUser(username);
	}
	
        
    /**
     * 批量判断多个用户名列表中是否是管理员组用户
     * @param userNameArray 待判断的用户名数组.
     * @return 判断结果
     */
    @Override
    public boolean[] isAdminUsers(String[] userNameArray)  {
    	return SecurityBaseModule.getSecuityModuleRef().getSessionManager().isAdminUsers(userNameArray);
    }
    
	/**
	 * 是否是管理员组用户
	 * @param username
	 * @return
	 */
	@Override
	public boolean  isAdminGroupUser(String username) {
		return SecurityBaseModule.getSecuityModuleRef().getSessionManager().isAdminGroupUser(username);
	}
	
	
	/**
	 * 登陆用户的应用是否为用户组
	 * @return
	 */
	@Override
	public boolean isAdminUserGroup(){
		return SecurityBaseModule.getSecuityModuleRef().getSessionManager().isAdminUserGroup();
	}
	
	/**
	 * check if user name is sensitive
	 * @return
	 */
	@Override
	public boolean isUserNameSensitive(){
		return SecurityBaseModule.getSecuityModuleRef().getSessionManager().isUserNameSensitive();
	}

	/**
	 * 判断一个组名是否为管理员组
	 * @param usergroupname
	 * @return
	 */
	@Override
	public boolean isAdminGroup(String usergroupname) {
		return SecurityBaseModule.getSecuityModuleRef().getSessionManager().isAdminGroup(usergroupname);
		
	}
	
	/**
	 * 根据用户ID 获取所有的权限
	 * @param userID
	 * @return
	 */
	@Override
	public List<Map<String,Right>> getAllAppRightByUserID(int userID){
		return SecurityBaseModule.getSecuityModuleRef().getSessionManager().getAllAppRightByUserID(userID);
	}
	
	/**
	 * 判断用户有没有所有应用的通用操作权限
	 * @param userID
	 * @return
	 */
	@Override
	public boolean hasAllAppOperationSetByUserID(int userID){
		return SecurityBaseModule.getSecuityModuleRef().getSessionManager().hasAllAppOperationSetByUserID(userID);
	}
	
	/**
	 * 获得静态权限信息
	 * @return
	 */
	@Override
	public Map<String,StaticRight> getStaticRight(){
		return SecurityBaseModule.getSecuityModuleRef().getSessionManager().getStaticRight();
	}
	
	/**
	 * 获取当前的所连接的SM服务端的IP
	 * @return
	 */
	@Override
	public String getCurServerIP(){
		return SecurityBaseModule.getSecuityModuleRef().getSessionManager().getServerIP();
	}
	
	/**
	 * 获取用户当前选择的SM服务端IP
	 * @return
	 */
	@Override
	public String getUserSelectedServerIP(){
		return SecurityBaseModule.getSecuityModuleRef().getSessionManager().getShowServerIP();
	}

	
	/**
	 * 获取当前的所连接的SM服务端的端口号
	 * @return
	 */
	@Override
	public String getCurServerPort(){
		return SecurityBaseModule.getSecuityModuleRef().getSessionManager().getServerPort();
	}
	
	/**
	 * 获取管理员的名字
	 * @return
	 */
	@Override
	public String getAdminUserName(){
		return SecurityBaseModule.getSecuityModuleRef().getSessionManager().getAdminUserName();
	}
	
	
	/**
	 * 获取管理员组的名字
	 * @return
	 */
	@Override
	public String getAdminGroupName(){
		return SecurityBaseModule.getSecuityModuleRef().getSessionManager().getAdminGroupName();
	}
	
		
	
	/**
	 * 是否是安全管理员组
	 * @param username
	 * @return
	 */
	@Override
	public boolean  isSecurityMgrGroup(String username) {
		return SecurityBaseModule.getSecuityModuleRef().getSessionManager().isSecurityMgrGroup(username);
	}
	
	@Override
	public boolean  isSecurityMgrGroupUser() {
		return SecurityBaseModule.getSecuityModuleRef().getSessionManager().isSecurityMgrGroupUser();
	}
	
	/**
	 * 判断是否是有安全管理员权限的用户
	 * @return
	 */
	@Override
	public boolean hasSMRight() {
		// The group check runs first and short-circuits, so the SSA lookup only happens for users
		// outside the security manager group.
		return isSecurityMgrGroupUser() || isSSAUser();
	}
	
	/**
	 * 是否是安全管理员组
	 * @param userid
	 * @return
	 */
	@Override
	public boolean  isSecurityMgrGroup(int userid) {
		return SecurityBaseModule.getSecuityModuleRef().getSessionManager().isSecurityMgrGroup(userid);
	}
	
	/**  
	 * check if users are secmgr  
	 * 调用RPC方法来检查用户或用户组的安全管理员权限，结果是实时的。 
	 * @param userids 待检查的用户或组的id  
	 * @return 检查结果, 每个元素代表一个用户或组 	  
	 */
	@Override
	public int[] isSecurityMgrGroupUsers(int[] userids) {
		// A null userids throws here, before the try block. The pre-sized array is then replaced
		// either by the RPC's array on success or by an empty array on failure, so its zeros are
		// never returned.
		int[] result = new int[userids.length];
		try {
			result = RpcInvoker.getInstance().isSecurityMgrGroupUsers(userids);
		} catch (Exception ex) {
			// handleException returning false means it did not deal with the error, so it is
			// logged here instead.
			if(!GuiUtilForBase.handleException(ex)){
				log.error("", ex);
			}
			result = new int[0];
		}
		return result;
	}

	
	
	/**
	 * 返回当前密码策略中密码的最大长度
	 * @return
	 */
	@Override
	public int getCurPwdPolicyMaxLength(){
		// The maximum length is read from the current password policy's "MaxPwdLength" entry
		// through PolicyService.
		return PolicyService.getInstance().getPolicyValue("MaxPwdLength");
	}
	
	/**
	 * 处理token失效异常
	 * @param tokenValidError
	 */
	@Override
	public void handleInvalidTokenException(String tokenValidError){
		SecurityBaseModule.getSecuityModuleRef().handleInvalidTokenException(tokenValidError);
	}
	
	/**
	 * 抛出Token失效的异常
	 * @param type
	 */
	@Override
	public void handleInvalidTokenException(int  type){
		// The type is prefixed with 9 and a colon, so type 2 becomes the message "9:2" passed to
		// the module's string-based handler.
		int invalidTokenType = 9;
		SecurityBaseModule.getSecuityModuleRef().handleInvalidTokenException( invalidTokenType+":"+type);

	}
	
	
	
	/**
	 * 处理用户被踢出的情况
	 * @param kickUser
	 */
	@Override
	public void handleKickoutCondition (String kickUser){
		SecurityBaseModule.getSecuityModuleRef().handleKickoutCondition(kickUser); 

	}
	
	
	/**
	 * 处理运行模式发生变更的异常
	 * @param waitSeconds
	 */
	@Override
	public void handleModeSwitch(int waitSeconds){
		SecurityBaseModule.getSecuityModuleRef().handleModeSwitch(waitSeconds);
	}

	/**
	 * 注销操作
	 * @throws Exception
	 */
	@Override
	public void logout() throws Exception{

		// Exceptions from the RPC logout, AppError or otherwise, reach the caller.
		try {
			RpcInvoker.getInstance().logout();
		} catch (AppError e) {
			throw e;
		}
	}
	
	@Override
	public boolean isSSLCommMode() {
		// The session manager's server mode flag is what is reported as SSL communication mode.
		return SecurityBaseModule.getSecuityModuleRef().getSessionManager().getCurServerMode();
	}
	
	@Override
	public String getSMGroupName(){
		return RpcInvoker.getInstance().getSMGroupName();
	}
	/**
	 * 本地登录状态信息
	 * 
	 * @return
	 */
	@Override
	public Map<String,Object> getAuthModeInfo() {
		// A new map is built on each call and holds a single Boolean entry, "isLocalLoginMode".
		Map<String,Object> authInfo = new HashMap<String,Object>();
		
		// 本地登录模式
		boolean isLocalLoginMode  = SecurityBaseModule.getSecuityModuleRef().isLocalLoginMode();
		authInfo.put("isLocalLoginMode", isLocalLoginMode);
		
		return authInfo;
	}
	@Override
	public String getCurDomainNameStr(){
		// The constant "SM_ROOT" is returned regardless of the session.
		return "SM_ROOT";
	}
	
	@Override
	public boolean isAdminUser(int userid) throws Exception {
		try{
			// When the id is the logged-in user's, the answer comes from the local session. If
			// reading the current user throws, the error is only logged at info level and the
			// server decides instead.
			if(SecurityBaseModule.getSecuityModuleRef().getSessionManager().getCurUser().getId() == userid){
				return isAdminUser();
			}
		}catch(Exception e){
			
			//当前用户信息不可用时，交由服务端判断
			log.info(e,e);
		}
		
		// Reached when the id belongs to another user or the local lookup failed; any RPC failure
		// here propagates to the caller, unlike the other RPC checks in this class.
		return  RpcInvoker.getInstance().isAdminUser(userid);
	}
	
	
	  /**  
     * check if user is ssamgr 
     * 调用RPC方法来检查用户的安全管理员权限，结果是实时的。 
     * @param userid 待检查的用户id  
     * @return 是否为安全管理员 	  
     */
    @Override
    public  boolean isSSAUser(int userid) {
    	boolean isSSAUser = false;
    	try {
    		// The single id is wrapped in a one-element array and only a reply value of 1 counts
    		// as true. Any other value, an empty reply or any exception leaves the result false.
    		isSSAUser = 1 == RpcInvoker.getInstance().isSSAUsers(new int[]{userid})[0];
    	} catch (Exception ex) {
    		if(!GuiUtilForBase.handleException(ex)){
    			log.error("", ex);
    		}
    	}
    	return isSSAUser;
    }
	/**  
	 * check if users are ssamgr  
	 * 调用RPC方法来检查用户或用户组的安全管理员权限，结果是实时的。 
	 * @param userids 待检查的用户或组的id  
	 * @return 检查结果, 每个元素代表一个用户或组 	  
	 */
	@Override
	public int[] isSSAUsers(int[] userids) {
		// On success this returns the RPC's array as is, and on failure an empty array.
		int[] result = null;
		try {
			result = RpcInvoker.getInstance().isSSAUsers(userids);
		} catch (Exception ex) {
			if(!GuiUtilForBase.handleException(ex)){
				log.error("", ex);
			}
			result = new int[0];
		}
		return result;
	}
	/**
	 * 登录用户是否是安全管理员
	 * @return
	 */
	@Override
	public boolean isSSAUser(){
		return SecurityBaseModule.getSecuityModuleRef().getSessionManager().isSSAUser();
	}
	
	/**
	 * check if input user name is current user
	 * @param name
	 * @return
	 */
	@Override
	public boolean isCurUser(String name){
		// equals is called on the current user name, so the comparison is exact and
		// case-sensitive. A null argument yields false, but a null current name throws.
		return SecurityBaseModule.getSecuityModuleRef().getSessionManager().getCurUserName().equals(name);
	}
	
	/**
	 * 获取用户通信IP地址
	 * @return
	 */
	@Override
	public String getCommTerminalIP(){
		return SecurityBaseModule.getSecuityModuleRef().getSessionManager().getCommTerminalIP();
	}
	
	/**
	 * 判断当前程序结构是否已经在关闭
	 * 
	 * @return
	 */
	@Override
	public boolean isLogout(){
		// isLogout and isBeingLogOut read the same GuiUtilForBase exit flag, so they always return
		// the same value.
		return GuiUtilForBase.isbExit();
	}
	
    /**
     * 判断客户端是否在退出中
     * 
     * @return
     */
   @Override
   public boolean isBeingLogOut(){
	   return GuiUtilForBase.isbExit();
   }
	   
   @Override
   public void handleInvalidTokenException(Throwable ex){
				
		// Only the throwable's message is forwarded, so a throwable without a message passes null
		// to the module.
		SecurityBaseModule.getSecuityModuleRef().handleInvalidTokenException(ex.getMessage());
		
   }
   
   
   @Override
   public LMTLoginInfo getLMTLoginInfo(){
	   
	   // Result codes set below: 0 on success, 1 when the server reports that building the
	   // one-time key failed, 3 for an invalid token, and 2 for any other error.
	   LMTLoginInfo lmtLoginInfo = new LMTLoginInfo();
	   
	   try{
		   // The dynamic AES key from RSAEncrypt is sent with the request. The same RSAEncrypt
		   // instance later decrypts the reply fields with its dynamic AES key.
		   byte[]    encryptDynamicAESKey    = RSAEncrypt.getInstance().getDynamicAESKey();
		   RpcMessage rpcMsg = RpcInvoker.getInstance().getLMTLoginInfoFromRPC(encryptDynamicAESKey);
		   
		   // A field absent from the reply becomes an empty char array instead of being decrypted.
		   char[] authCode = rpcMsg.getByteArray("authCode")==null?new char[0]:RSAEncrypt.getInstance().decryptByDynamicAESKey(rpcMsg.getByteArray("authCode"));
		   char[] digest   = rpcMsg.getByteArray("digest")  ==null?new char[0]:RSAEncrypt.getInstance().decryptByDynamicAESKey(rpcMsg.getByteArray("digest"));
		   char[] sRan     = rpcMsg.getByteArray("sRan")    ==null?new char[0]:RSAEncrypt.getInstance().decryptByDynamicAESKey(rpcMsg.getByteArray("sRan"));
		   
		   // The user name comes from the SessionManager singleton, not from the RPC reply.
		   lmtLoginInfo.setUsername(SessionManager.getInstance().getCurUserName());
		   lmtLoginInfo.setAuthCode(authCode);
		   lmtLoginInfo.setDigest(digest);
		   lmtLoginInfo.setsRan(sRan);
		   // Result 0 is set only after all three fields are decrypted and stored. An exception
		   // while fetching or decrypting leaves the credential fields unset and a failure code is
		   // set instead.
		   lmtLoginInfo.setResult(0);
	   } catch(AppError error){
		  if(error.is("SM_BUILD_LMT_ONE_TIME_KEY_FAILED")){
			  lmtLoginInfo.setResult(1);
		  } else if(error.is("SM_INVALID_TOKEN")){
			  lmtLoginInfo.setResult(3);  
		  }else{
			  lmtLoginInfo.setResult(2);
		  }
		  log.error("", error);
	   } catch(Exception ex){
		   lmtLoginInfo.setResult(2);
		   log.error("", ex);
	   }
	   
	   return lmtLoginInfo;
   }
   
   
   
   
}
