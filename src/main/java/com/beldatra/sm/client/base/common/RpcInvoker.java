/*
 * Wraps every call the security-management client makes to the server behind one shared object.
 * Each public method builds a request for a named command, adds arguments or a table, sends it
 * through invokeRpcRequest, and copies named fields of the reply into model objects, maps or
 * arrays. Most methods get their request through getRpcRequest, which goes through the overridable
 * createRequest, while later methods ask the naming proxy directly. invokeRpcRequest is the common
 * error path, turning framework errors into the client's own error types before callers see them.
 * Login replies also change process-wide state: a returned token is installed on RpcRequest, and
 * the emergency flag rewrites a system property and the main window title.
 */
package com.beldatra.sm.client.base.common;

import com.beldatra.external.dsf.base.framework.AppError;
import com.beldatra.external.dsf.base.rpc.DataRecord;
import com.beldatra.external.dsf.base.rpc.DataTable;
import com.beldatra.external.dsf.base.rpc.RpcError;
import com.beldatra.external.dsf.base.rpc.RpcErrorSecurity;
import com.beldatra.external.dsf.base.rpc.RpcMessage;
import com.beldatra.external.dsf.base.rpc.RpcRequest;
import com.beldatra.external.dsf.base.rpc.RpcResponse;
import com.beldatra.external.sm.client.base.common.model.AccBit;
import com.beldatra.external.sm.client.base.common.model.Right;
import com.beldatra.external.sm.client.base.common.model.RightInfo;
import com.beldatra.external.sm.client.base.common.model.StaticRight;
import com.beldatra.external.sm.client.base.common.model.UserInfo;
import com.beldatra.iview.clientutil.ClientUtilModule;
import com.beldatra.iview.framework.util.FrameworkUtilities;
import com.beldatra.iview.util.log.IviewLogger;
import com.beldatra.sm.client.base.auth.CheckVersionInfo;
import com.beldatra.sm.client.base.common.model.AuthConfInfo;
import com.beldatra.sm.client.base.common.model.CAUServerInfo;
import com.beldatra.sm.client.base.common.model.LawInfo;
import com.beldatra.sm.client.base.common.model.LoginRecInfo;
import com.beldatra.sm.client.base.common.model.SessionInfo;
import com.beldatra.sm.client.loginui.common.SMTraceProxy;
import com.beldatra.sm.client.loginui.common.proxy.rpc.RpcNamingProxy;
import com.beldatra.sm.client.loginui.common.proxy.rpc.RpcRequestProxy;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class RpcInvoker {
  /**
   * Shared logger for all instances; most methods log a start line and an end line carrying the
   * elapsed milliseconds.
   */
  private static IviewLogger log = SMTraceProxy.getLogger(RpcInvoker.class);

  /**
   * Process-wide instance returned by getInstance; built when the class loads and not final,
   * because setInstance can replace it.
   */
  private static RpcInvoker instance = new RpcInvoker();

  /**
   * Request handed back by getRpcRequest while it is non-null; when it is null, each call gets a
   * fresh request from createRequest.
   */
  private RpcRequestProxy rpcRequest;

  /**
   * 获取RPC访问类实例
   *
   * @return
   */
  public static RpcInvoker getInstance() {
    return instance;
  }

  /**
   * 初始化RPC访问类实例
   *
   * @param mockRpc
   */
  public static void setInstance(RpcInvoker mockRpc) {
    // Replaces the shared instance for every later getInstance caller, including isAdminUser(int),
    // which goes through getInstance rather than this.
    instance = mockRpc;
  }

  /**
   * 程序启动之后直接请求服务器
   *
   * @param dsServerIP 服务端地址
   * @param dsServerPort 服务端端口
   * @param isSupportSSL 是否支持SSL
   * @return 连接参数信息
   * @throws Exception
   */
  public String initConnectionParam(String dsServerIP, String dsServerPort, boolean isSupportSSL)
      throws Exception {
    // t first holds the start time and is then overwritten with the elapsed milliseconds; every
    // timed method in this class follows the same pattern.
    long t = System.currentTimeMillis();
    log.info("RpcInvoker | setNamingAddress |start");
    String rpcNaming = "";
    // The connection setup is done by ClientUtilModule, and the naming string it returns is passed
    // back exactly as received.
    rpcNaming = ClientUtilModule.initConnectionParam(dsServerIP, dsServerPort, isSupportSSL);
    t = System.currentTimeMillis() - t;
    log.info("RpcInvoker | setNamingAddress |end " + t);
    return rpcNaming;
  }

  /**
   * 设置当前登录用户的token
   *
   * @param token 当前token
   */
  public void setCurrentSession(byte[] token) {
    long t = System.currentTimeMillis();
    log.info("RpcInvoker | setCurrentSession |start");
    // The token goes to a static setter on RpcRequest rather than into this object;
    // changeRpcMsg2Map makes the same call after a successful login.
    RpcRequest.setCurrentSession(token);
    t = System.currentTimeMillis() - t;
    log.info("RpcInvoker | setCurrentSession |end " + t);
  }

  /**
   * 根据命令获取RPC请求(对非登陆请求）
   *
   * @param reqestCommand 请求具体的命令
   * @return RPC请求
   * @throws Exception
   *
   */
  private RpcRequestProxy getRpcRequest(String reqestCommand) throws Exception {
    // Returns the held request when one is set and otherwise creates a new one, so the command
    // argument only matters in the second case.
    if (rpcRequest == null)
      return createRequest(reqestCommand);
    return rpcRequest;
  }

  /**
   * 创建新的RPC请求
   *
   * @param reqeustCommand
   * @return RpcRequestProxy
   * @throws Exception
   *
   */
  protected RpcRequestProxy createRequest(String reqeustCommand) throws Exception {
    // Delegates to the naming proxy's factory; because the method is protected, a subclass can
    // override it to change how getRpcRequest builds requests.
    return RpcNamingProxy.getInstance().createRequest(reqeustCommand);
  }

  /**
   * 获取登入信息
   *
   * @return Map, 各个key描述请参考DS接口文档
   * @throws Exception
   */
  public Map<String, Object> getLoginInfo() throws Exception {
    long t = System.currentTimeMillis();
    log.info("RpcInvoker | getLoginInfo |start");
    // Uses the same command name as login but adds no arguments; the reply is mapped without
    // reading or installing a token.
    RpcRequestProxy req = this.getRpcRequest("sm.ds.base.sessionmgr.login");
    RpcResponse rsp = invokeRpcRequest(req);
    RpcMessage msg = rsp.getMessage();
    t = System.currentTimeMillis() - t;
    log.info("RpcInvoker | getLoginInfo |end " + t);
    Map<String, Object> info = new HashMap<String, Object>();
    // Unlike changeRpcMsg2Map, this mapping leaves out token, authMode, isShowLoginUserName and
    // loginCase.
    info.put("SystemMode", msg.getInt("SystemMode"));
    // Besides reading the flag, this changes a system property and the window title, so it takes
    // effect on every getLoginInfo call.
    setEmergencyMode(msg);
    info.put("isRestrict", msg.getBoolean("isRestrict"));
    info.put("backendCurrentData", msg.getLong("backendCurrentData"));
    info.put("PasswordExpiryDays", msg.getInt("PasswordExpiryDays"));
    info.put("pwdStatus", msg.getInt("pwdStatus"));
    // isLogin false means userAuthType is not read into the session.
    info.put("SessionInfo", getSessionInfo(msg, false));
    UserInfo userInfo = getLoginUserInfo(msg);
    info.put("UserInfo", userInfo);
    return info;
  }

  /**
   * 登陆操作
   *
   * @param userName 用户名
   * @param imfInfo （：加密的用户密码
   * @param terminal 登陆的终端IP
   * @param clientType 登陆类型
   * @return 返回各个信息
   * @throws Exception
   */
  public Map<String, Object> login(String userName, byte[] imfInfo, String terminal, int clientType)
      throws Exception {
    long t = System.currentTimeMillis();
    log.info("RpcInvoker | login |start");
    // Arguments are username, the encrypted password bytes as supplied, the terminal string and
    // clientType.
    RpcRequestProxy req = this.getRpcRequest("sm.ds.base.sessionmgr.login");
    req.addArgument("username", userName);
    req.addArgument("password", imfInfo);
    req.addArgument("terminal", terminal);
    req.addArgument("clientType", clientType);

    RpcResponse rsp = invokeRpcRequest(req);
    RpcMessage msg = rsp.getMessage();
    // The start time t is passed on, so the elapsed time logged by changeRpcMsg2Map covers the
    // request as well as the mapping.
    return changeRpcMsg2Map(msg, t);
  }

  /**
   * Shared by login and loginByST to turn a login reply into the result map; keys follow the
   * reply's field names, and SessionInfo and UserInfo hold built objects.
   */
  private Map<String, Object> changeRpcMsg2Map(RpcMessage msg, long t) {
    Map<String, Object> info = new HashMap<String, Object>();
    byte[] token = msg.getByteArray("token");
    // A non-null token is installed on RpcRequest before anything else is read, so requests sent
    // after this login carry it; a null token is still put into the map under "token".
    if (null != token) {
      RpcRequest.setCurrentSession(token);
    }
    info.put("token", token);

    info.put("SystemMode", msg.getInt("SystemMode"));
    setEmergencyMode(msg);
    // isLogin true makes getSessionInfo also read userAuthType, which only login replies supply.
    info.put("SessionInfo", getSessionInfo(msg, true));
    info.put("isRestrict", msg.getBoolean("isRestrict"));
    info.put("backendCurrentData", msg.getLong("backendCurrentData"));
    UserInfo userInfo = getLoginUserInfo(msg);
    info.put("UserInfo", userInfo);
    info.put("PasswordExpiryDays", msg.getInt("PasswordExpiryDays"));
    info.put("pwdStatus", msg.getInt("pwdStatus"));
    info.put("authMode", msg.getInt("authMode"));
    // When the reply holds no string for this key the map gets null, so callers can tell an absent
    // setting from an explicit false; otherwise the value is read as a boolean.
    if (msg.getString("isShowLoginUserName") == null) {
      info.put("isShowLoginUserName", null);
    } else {
      info.put("isShowLoginUserName", msg.getBoolean("isShowLoginUserName"));
    }
    info.put("loginCase", msg.getInt("loginCase"));
    log.info("loginCase:" + msg.getInt("loginCase"));
    // t arrives as the caller's start time, so this subtraction gives the whole login duration.
    t = System.currentTimeMillis() - t;
    log.info("RpcInvoker | login |end " + t);
    return info;
  }

  /**
   * 将返回的消息转换成SessionInfo对象
   *
   * @param msg RPC返回的消息
   * @param isLogin 是否是登陆
   * @return Session信息
   */
  private SessionInfo getSessionInfo(RpcMessage msg, boolean isLogin) {
    // Group names are joined by putting a colon before each one and then dropping the first
    // character. For {"admins", "ops"} the builder holds ":admins:ops" and the result is
    // "admins:ops". With no groups the builder stays empty and the substring step is skipped.
    String[] userGroupNames = msg.getStringArray("userGroups");
    StringBuilder ugBuilder = new StringBuilder();
    for (int i = 0; i < userGroupNames.length; i++) {
      ugBuilder.append(":");
      ugBuilder.append(userGroupNames[i]);
    }
    String usergroups = ugBuilder.toString();
    if (usergroups.length() > 0)
      usergroups = usergroups.substring(1);
    SessionInfo sessionInfo = new SessionInfo();
    sessionInfo.setUserGroups(usergroups);
    // Session id and start time are both read as ints from the top-level reply fields.
    sessionInfo.setSessionID(msg.getInt("sessionID"));
    sessionInfo.setStartDateTime(msg.getInt("sessionStartDateTime"));
    sessionInfo.setState(msg.getInt("state"));
    sessionInfo.setTerminalID(msg.getString("terminalID"));
    sessionInfo.setUserName(msg.getString("userName"));
    // userAuthType is read only for login replies; getLoginInfo passes false, so the field is left
    // at its default there.
    if (isLogin)
      sessionInfo.setUserAuthType(msg.getInt("userAuthType"));
    return sessionInfo;
  }

  /**
   * 设置应急运行模式
   *
   * @param msg 主要用来在客户端显示应急运行横幅
   */
  private void setEmergencyMode(RpcMessage msg) {
    // The flag drives process-wide state, not a field: true sets the system property
    // SpecificLoadingState to "1" and appends the localized EMERGENCY_SYSTEM text to the main
    // window title, while false clears the property.
    boolean isEmergencyMode = msg.getBoolean("isEmergencyMode");

    log.info("RpcInvoker | login | isEmergencyMode " + isEmergencyMode);

    if (isEmergencyMode) {
      System.setProperty("SpecificLoadingState", "1");
      String title = FrameworkUtilities.getWindowManager().getMDITitle();
      // Each call in emergency mode appends the suffix to the current title, and the false branch
      // leaves the title as it is.
      title = title + ResourceProxy4Base.getInstance().getResource("EMERGENCY_SYSTEM");
      FrameworkUtilities.getWindowManager().setMDITitle(title);
    } else {
      System.clearProperty("SpecificLoadingState");
    }
  }

  /**
   * 获取登陆用户的信息
   *
   * @return 登陆用户信息
   */
  private UserInfo getLoginUserInfo(RpcMessage msg) {
    // Only row 0 of the UserInfo table is read; any further rows are ignored.
    DataTable userInfoTable = msg.getTable("UserInfo");
    UserInfo userInfo = new UserInfo();
    DataRecord record = userInfoTable.get(0);
    // The constructor values only create the calendar objects: setTimeInMillis below replaces them
    // with the record's dates, so the year-0 and 2037-12-31 starting values never reach the
    // result.
    Calendar startLoginDurationDate = new GregorianCalendar(0, 0, 0, 0, 0, 0);
    Calendar endLoginDurationDate = new GregorianCalendar(2037, 11, 31, 0, 0, 0);
    Calendar startLoginDurationTime = new GregorianCalendar(0, 0, 0, 0, 0, 0);
    Calendar endLoginDurationTime = new GregorianCalendar(2037, 11, 31, 0, 0, 0);
    startLoginDurationDate.setTimeInMillis(record.getDate("startloginDurationDate").getTime());
    endLoginDurationDate.setTimeInMillis(record.getDate("endloginDurationDate").getTime());
    startLoginDurationTime.setTimeInMillis(record.getDate("startloginDurationTime").getTime());
    endLoginDurationTime.setTimeInMillis(record.getDate("endloginDurationTime").getTime());
    // pwdStatus is narrowed to short, which keeps only the low 16 bits of the int the record
    // holds.
    userInfo = new UserInfo(record.getInt("id"), record.get("username"), record.get("desc"),
        record.getInt("userType"), record.getByteArray("password"), startLoginDurationDate,
        endLoginDurationDate, startLoginDurationTime, endLoginDurationTime,
        record.getIntArray("durationWeekDays"), record.getBoolean("accountValidFlag"),
        record.getBoolean("ignoreDurationFlag"), record.getBoolean("lockFlag"),
        record.getInt("pwdValidDays"), record.getBoolean("online"), record.getLong("loginTime"),
        record.getLong("logoutTime"), record.get("terminal"), record.getLong("pwdChangeDate"),
        (short) record.getInt("pwdStatus"));
    // inactiveTime and isAutoLogout are not constructor arguments, so they are set on the public
    // fields after construction.
    userInfo.inactiveTime = record.getInt("inactiveTime");
    userInfo.isAutoLogout = record.getBoolean("isAutoLogout");
    return userInfo;
  }


  /**
   * 获取登陆用户的信息，此信息和UserInfo有所区别。 参数请参考DS接口文档
   *
   * @param curUser
   * @return
   * @throws Exception
   */
  public LoginUserInfo getLoginUserInfo(UserInfo curUser) throws Exception {
    // Makes two requests in sequence: the system-parameter command supplies the role flags, and
    // the right-check command fills the application rights and static rights. curUser supplies the
    // user id for both and is stored in the result unchanged.
    LoginUserInfo loginUserInfo = new LoginUserInfo();
    loginUserInfo.setCurUser(curUser);
    long t = System.currentTimeMillis();
    log.info("RpcInvoker | getLoginUserInfo |start ");
    RpcRequestProxy req = this.getRpcRequest("sm.ds.base.sysparammgr.getLoginUserInfo");
    req.addArgument("userID", curUser.getId());
    RpcResponse rsp = invokeRpcRequest(req);
    RpcMessage msg = rsp.getMessage();
    loginUserInfo.setAdmin(msg.getBoolean("isAdminUser"));
    loginUserInfo.setAdminGroup(msg.getBoolean("isAdminGroupUser"));
    loginUserInfo.setSMGroup(msg.getBoolean("isSecurityMgrGroup"));
    loginUserInfo.setSSAUser(msg.getBoolean("isSSAUser"));
    loginUserInfo.setIsUserNameSensitive(msg.getBoolean("isUserNameSensitive"));

    // This second request is for the same userID; its reply replaces msg, so the role flags must
    // already have been read from the first reply.
    req = this.getRpcRequest("sm.ds.base.checkrightm.getLoginUserRight");
    req.addArgument("userID", curUser.getId());
    rsp = invokeRpcRequest(req);
    msg = rsp.getMessage();
    List<Map<String, Right>> userAllAppAccessMap = new ArrayList<Map<String, Right>>();
    Map<String, Right> userAppAccessMap = new HashMap<String, Right>();
    DataTable userAppAccessTable = msg.getTable("userAppRight");
    // Rows form groups that are closed by rows whose type is -1: each separator appends the map
    // built so far and starts a new one. For rows A, B, -1, C, -1 the list becomes [{A, B}, {C}].
    // Rows after the last separator are not added to the list.
    for (DataRecord record : userAppAccessTable) {
      if (record.getInt("type") == -1) {
        userAllAppAccessMap.add(userAppAccessMap);
        userAppAccessMap = new HashMap<String, Right>();
        continue;
      }
      DataTable accTable = record.getTable("accessbit");
      // accessbit is a nested table on each row; AccBit.readTable converts it into the right's
      // access-bit list.
      List<AccBit> list = AccBit.readTable(accTable);
      Right rightInfo =
          new Right(record.getInt("type"), record.get("classname"),
              record.get("oid"));
      rightInfo.accessBit = list;
      // Within one group, a later row with the same key replaces the earlier entry.
      userAppAccessMap.put(rightInfo.so.getKey(), rightInfo);
    }
    loginUserInfo.setUserAppRightMap(userAllAppAccessMap);
    // Both operation-set flags come from the rights reply, not from the first reply.
    loginUserInfo.setHasAllAppOperationSet(msg.getBoolean("hasAllOperationSetRight"));
    loginUserInfo.setHasSmAppOperationSetRight(msg.getBoolean("hasSmOperationSetRight"));

    Map<String, StaticRight> staticRightMap = new HashMap<String, StaticRight>();
    DataTable staticRightTable = msg.getTable("staticRight");
    for (DataRecord record : staticRightTable) {
      StaticRight staticRight =
          new StaticRight(record.getInt("type"), record.get("classname"),
              record.get("operationid"), "", "", record.getInt("accbit"));
      // The key is the plain concatenation of type, class name and operation id: type 3, class
      // "Ne" and operation "view" give "3Neview". A later row with the same key replaces the
      // earlier one.
      staticRightMap.put(staticRight.type + staticRight.className + staticRight.operationID,
          staticRight);
    }
    loginUserInfo.setStaticRightMap(staticRightMap);
    t = System.currentTimeMillis() - t;
    log.info("RpcInvoker | getLoginUserInfo |end " + t);
    return loginUserInfo;
  }

  /**
   * 登出操作
   *
   * @throws Exception
   */
  public void logout() throws Exception {
    long t = System.currentTimeMillis();
    log.info("RpcInvoker | logout |start");
    RpcRequestProxy req = this.getRpcRequest("sm.ds.base.sessionmgr.logout");
    req.setTimeout(10000); // wait message 10s
    // The reply is discarded; a failed logout shows up only as an exception from invokeRpcRequest.
    invokeRpcRequest(req);
    t = System.currentTimeMillis() - t;
    log.info("RpcInvoker | logout |end " + t);
  }

  /**
   * 获取声明信息
   *
   * @return LawInfo 声明信息
   * @throws Exception
   */
  public LawInfo getLawInfo() throws Exception {
    long t = System.currentTimeMillis();
    log.info("RpcInvoker | getLawInfo |start");
    RpcRequestProxy req = this.getRpcRequest("sm.ds.base.sysparammgr.getLawInfo");
    RpcResponse rsp = invokeRpcRequest(req);
    RpcMessage msg = rsp.getMessage();
    boolean isShow = msg.getBoolean("isShow");
    String content = msg.getString("content");
    // The show flag and the text are copied into LawInfo exactly as the server sends them.
    LawInfo lawInfo = new LawInfo(isShow, content);
    t = System.currentTimeMillis() - t;
    log.info("RpcInvoker | getLawInfo |end " + t);
    return lawInfo;
  }

  /**
   * 获取userid的所属用户组id
   *
   * @param userid 用户Id
   * @return 所属的用户组id
   * @throws Exception
   *
   */
  public int[] getGroupsByUser(int userid) throws Exception {
    long t = System.currentTimeMillis();
    log.info("RpcInvoker | getGroupsByUser |start");
    RpcRequestProxy req = this.getRpcRequest("sm.ds.base.usermgr.getGroupsByUser");
    req.addArgument("userid", userid);
    RpcResponse rsp = invokeRpcRequest(req);
    RpcMessage msg = rsp.getMessage();
    t = System.currentTimeMillis() - t;
    log.info("RpcInvoker | getGroupsByUser |end " + t);
    // The group id array is returned straight from the reply, after the timing has been logged.
    return msg.getIntArray("groupids");
  }

  /**
   * 获取DS当前服务器模式
   *
   * @return
   * @throws Exception
   *
   */
  public int getSystemMode() throws Exception {
    long t = System.currentTimeMillis();
    log.info("RpcInvoker | getSystemMode |start");
    RpcRequestProxy req = this.getRpcRequest("sm.ds.base.sessionmgr.getSystemMode");
    RpcResponse rsp = invokeRpcRequest(req);
    RpcMessage msg = rsp.getMessage();
    int result = msg.getInt("SystemMode");
    t = System.currentTimeMillis() - t;
    log.info("RpcInvoker | getSystemMode |end " + t);
    return result;
  }

  /**
   * 获取当前登陆用户的登陆历史纪录
   *
   * @return 登陆历史纪录,具体字段参考DS接口
   * @throws Exception
   */
  public LoginRecInfo[] getLoginHistory() throws Exception {
    long t = System.currentTimeMillis();
    log.info("RpcInvoker | getLoginHistory |start");
    RpcRequestProxy req = this.getRpcRequest("sm.ds.base.sessionmgr.getLoginRec");
    RpcResponse rsp = invokeRpcRequest(req);
    RpcMessage msg = rsp.getMessage();
    DataTable dataTable = msg.getTable("LoginRec");
    // The array has one entry per table row, in table order, so an empty table gives an empty
    // array.
    LoginRecInfo[] recInfos = new LoginRecInfo[dataTable.size()];
    for (int i = 0; i < recInfos.length; i++) {
      DataRecord dataRecord = dataTable.get(i);
      recInfos[i] = new LoginRecInfo();
      // Start time, end time and duration are read as ints, while op type, status, description,
      // terminal and user name are read as strings.
      recInfos[i].setDuration(dataRecord.getInt("duration"));
      recInfos[i].setEndTime(dataRecord.getInt("endTime"));
      recInfos[i].setOpType(dataRecord.get("opType"));
      recInfos[i].setResult(dataRecord.getBoolean("result"));
      recInfos[i].setResultDescription(dataRecord.get("resultDescription"));
      recInfos[i].setStartTime(dataRecord.getInt("startTime"));
      recInfos[i].setStatus(dataRecord.get("status"));
      recInfos[i].setTerminalIP(dataRecord.get("terminalIP"));
      recInfos[i].setUserName(dataRecord.get("userName"));
    }
    t = System.currentTimeMillis() - t;
    log.info("RpcInvoker | getLoginHistory |end " + t);
    return recInfos;
  }

  /**
   * 统一处理SM的RPC请求异常信息
   *
   * @param req 请求
   * @return 发送请求后DS返回的response
   * @throws Exception
   */
  public static RpcResponse invokeRpcRequest(RpcRequestProxy req) throws Exception {
    // Static, so it can be called without an instance. An error leaves either unchanged, as an
    // RpcErrorSecurity, as an SmRpcError wrapping an RpcError, or as an SmAppError wrapping a
    // possibly edited AppError.
    try {
      return req.invoke();
    } catch (RpcErrorSecurity e) {
      throw e;
    } catch (RpcError e) {
      throw new SmRpcError(e);
    } catch (AppError e) {
      // An invalid-token AppError becomes an RpcErrorSecurity whose message joins the errorCode
      // and InvalidTokenType details with ':' (details "17" and "2" give "17:2"). This path skips
      // the code and description rewriting below.
      if (e.is("SM_INVALID_TOKEN")) {
        log.info("DS return invalid token. errorCode= " + e.getDetail("errorCode")
            + "  InvalidTokenType = " + e.getDetail("InvalidTokenType"));
        throw new RpcErrorSecurity(e.getDetail("errorCode") + ":"
            + e.getDetail("InvalidTokenType"));
      }
      int internalError = e.getInternalErrorCode();
      // 9999 is replaced only when the errorCode detail is a nonzero decimal integer without
      // leading zeros; the regex rejects "0", "012" and "+5". The new code is 201392378 plus that
      // value, so "12" gives 201392390 and "-3" gives 201392375. A digit string beyond int range
      // makes Integer.valueOf throw NumberFormatException.
      if (internalError == 9999) {
        String errorCode = e.getDetail("errorCode");
        if (errorCode != null && errorCode.matches("^-?[1-9]\\d*$")) {
          e.setInternalErrorCode(201392378 + Integer.valueOf(errorCode));
        }
      }
      String errorName = e.getName();
      String internalDes = e.getInternalErrorDesc();
      // A null or empty internal description is filled with the error name when the name is known,
      // so the wrapped error carries a readable description.
      if (errorName != null && (internalDes == null || "".equals(internalDes))) {
        e.setInternalErrorDesc(errorName);
      }
      throw new SmAppError(e);
    } catch (Exception e) {
      throw e;
    }
  }

  /**
   * 从服务器获取客户端要使用的组件的版本
   *
   * @throws Exception
   */
  public CheckVersionInfo getServerVersion() throws Exception {
    // Uses the same command as getClientMatchVersion, but puts result and versions on public
    // fields of CheckVersionInfo instead of into a map.
    CheckVersionInfo info = new CheckVersionInfo();
    long t = System.currentTimeMillis();
    log.info("RpcInvoker | getServerVersion |start");
    RpcRequestProxy req = this.getRpcRequest("sm.ds.base.upgrademgr.getVersion");
    RpcResponse rsp = invokeRpcRequest(req);
    RpcMessage msg = rsp.getMessage();
    int result = msg.getInt("result");
    String[] versions = msg.getStringArray("clientVersion");
    info.versions = versions;
    info.result = result;
    t = System.currentTimeMillis() - t;
    log.info("RpcInvoker | getServerVersion |end " + t);
    return info;
  }

  /**
   * 从服务器获取客户端要使用的组件的版本
   *
   * @throws Exception
   *
   */
  public HashMap<String, Object> getClientMatchVersion() throws Exception {
    long t = System.currentTimeMillis();
    log.info("RpcInvoker | getServerVersion |start");
    RpcRequestProxy req = this.getRpcRequest("sm.ds.base.upgrademgr.getVersion");
    RpcResponse rsp = invokeRpcRequest(req);
    RpcMessage msg = rsp.getMessage();
    // Map keys mirror the reply field names result and clientVersion; result is boxed to Integer.
    HashMap<String, Object> container = new HashMap<String, Object>(2);
    int result = msg.getInt("result");
    String[] versions = msg.getStringArray("clientVersion");
    container.put("result", result);
    container.put("clientVersion", versions);
    t = System.currentTimeMillis() - t;
    log.info("RpcInvoker | getServerVersion |end " + t);
    return container;
  }

  /**
   * 从服务器获取更新服务器相关信息
   *
   * @return CAUServer有关信息
   * @throws Exception
   */
  public CAUServerInfo getCAUServerInfo() throws Exception {
    CAUServerInfo info = new CAUServerInfo();
    long t = System.currentTimeMillis();
    log.info("RpcInvoker | getUpgradeInfo |start");
    RpcRequestProxy req = this.getRpcRequest("sm.ds.base.upgrademgr.getUpgradeInfo");
    RpcResponse rsp = invokeRpcRequest(req);
    RpcMessage msg = rsp.getMessage();
    // Host and both ports are copied as strings, with no parsing.
    info.setServerIP(msg.getString("serverIP"));
    info.setCommonPort(msg.getString("commonPort"));
    info.setSslPort(msg.getString("sslPort"));
    t = System.currentTimeMillis() - t;
    log.info("RpcInvoker | getUpgradeInfo |end " + t);
    return info;
  }

  /**
   * 从服务器获取用户信息
   *
   * @return 用户信息
   * @param username, the username request
   * @throws Exception
   */
  public UserInfo getUserInfo(String username) throws Exception {
    long t = System.currentTimeMillis();
    log.info("RpcInvoker | getUserInfo |start " + "with useranme = " + username);
    RpcRequestProxy req = this.getRpcRequest("sm.ds.base.usermgr.getAccountInfo");
    req.addArgument("username", username);
    RpcResponse rsp = invokeRpcRequest(req);
    RpcMessage msg = rsp.getMessage();
    // getUserInfoFromDataTable builds one UserInfo per row and only the first is returned; an
    // empty table makes the [0] access throw ArrayIndexOutOfBoundsException.
    UserInfo[] userInfo = getUserInfoFromDataTable(msg);
    t = System.currentTimeMillis() - t;
    log.info("RpcInvoker | getUserInfo |" + "with useranme end =" + t);
    return userInfo[0];
  }

  /**
   * 从服务器获取用户信息
   *
   * @param userid the user id
   * @return 用户信息
   * @throws Exception
   */
  public UserInfo getUserInfo(int userid) throws Exception {
    long t = System.currentTimeMillis();
    log.info("RpcInvoker | getUserInfo |" + "with userid = " + userid);
    RpcRequestProxy req = this.getRpcRequest("sm.ds.base.usermgr.getAccountInfo");
    // Uses the same command as the name-based overload, but looks the account up by the userid
    // argument.
    req.addArgument("userid", userid);
    RpcResponse rsp = invokeRpcRequest(req);
    RpcMessage msg = rsp.getMessage();
    UserInfo[] userInfo = getUserInfoFromDataTable(msg);
    t = System.currentTimeMillis() - t;
    log.info("RpcInvoker | getUserInfo |with userid end =" + t);
    return userInfo[0];
  }

  /**
   * 获取用户信息数组
   *
   * @param msg
   * @return 用户信息数组
   */
  private UserInfo[] getUserInfoFromDataTable(RpcMessage msg) {
    // Unlike the private getLoginUserInfo, this turns every row into an entry, in table order,
    // with the same calendar handling and field mapping.
    DataTable userInfoTable = msg.getTable("UserInfo");
    UserInfo[] userInfo = new UserInfo[userInfoTable.size()];
    int i = 0;
    for (DataRecord record : userInfoTable) {
      // Each row gets fresh calendars so entries do not share Calendar objects; the constructor
      // values are overwritten by setTimeInMillis.
      Calendar startLoginDurationDate = new GregorianCalendar(0, 0, 0, 0, 0, 0);
      Calendar endLoginDurationDate = new GregorianCalendar(2037, 11, 31, 0, 0, 0);
      Calendar startLoginDurationTime = new GregorianCalendar(0, 0, 0, 0, 0, 0);
      Calendar endLoginDurationTime = new GregorianCalendar(2037, 11, 31, 0, 0, 0);
      startLoginDurationDate.setTimeInMillis(record.getDate("startloginDurationDate").getTime());
      endLoginDurationDate.setTimeInMillis(record.getDate("endloginDurationDate").getTime());
      startLoginDurationTime.setTimeInMillis(record.getDate("startloginDurationTime").getTime());
      endLoginDurationTime.setTimeInMillis(record.getDate("endloginDurationTime").getTime());

      UserInfo uInfo =
          new UserInfo(record.getInt("id"), record.get("username"), record.get("desc"),
              record.getInt("userType"), record.getByteArray("password"),
              startLoginDurationDate, endLoginDurationDate, startLoginDurationTime,
              endLoginDurationTime, record.getIntArray("durationWeekDays"),
              record.getBoolean("accountValidFlag"), record.getBoolean("ignoreDurationFlag"),
              record.getBoolean("lockFlag"), record.getInt("pwdValidDays"),
              record.getBoolean("online"), record.getLong("loginTime"),
              record.getLong("logoutTime"), record.get("terminal"),
              record.getLong("pwdChangeDate"), (short) record.getInt("pwdStatus"));
      uInfo.isAutoLogout = record.getBoolean("isAutoLogout");
      uInfo.inactiveTime = record.getInt("inactiveTime");
      userInfo[i++] = uInfo;
    }
    return userInfo;
  }

  /**
   * 获取当前用户的密码状态
   *
   * @return 返回用户状态
   * @throws Exception
   */
  public int getPasswordStatus() throws Exception {
    long t = System.currentTimeMillis();
    log.info("RpcInvoker | getPasswordStatus |start");
    RpcRequestProxy req = this.getRpcRequest("sm.ds.base.usermgr.getPasswordStatus");
    RpcResponse rsp = invokeRpcRequest(req);
    RpcMessage msg = rsp.getMessage();
    int status = msg.getInt("passwordStatus");
    t = System.currentTimeMillis() - t;
    log.info("RpcInvoker | getPasswordStatus |end " + t);
    return status;
  }

  /**
   * 当前密码是否需要修改
   *
   * @param userName the userName to check
   * @return 是否需要修改密码
   * @throws Exception
   */
  public int[] isPWDMustChanged(String userName) throws Exception {
    long t = System.currentTimeMillis();
    log.info("RpcInvoker | getPasswordExpiryDays |" + "start");
    RpcRequestProxy req = this.getRpcRequest("sm.ds.base.usermgr.isPWDMustChanged");
    req.addArgument("username", userName);
    RpcResponse rsp = invokeRpcRequest(req);
    RpcMessage msg = rsp.getMessage();
    // Index 0 holds PasswordExpiryDays and index 1 holds pwdStatus; callers depend on this fixed
    // order.
    int[] result = new int[2];
    result[0] = msg.getInt("PasswordExpiryDays");
    result[1] = msg.getInt("pwdStatus");
    t = System.currentTimeMillis() - t;
    log.info("RpcInvoker | getPasswordExpiryDays |end " + t);
    return result;
  }

  /**
   * 设置DS服务器模式
   *
   * @param systemMode 设置的模式
   * @param waitSec 等待的秒数
   * @throws Exception
   */
  public void setSystemMode(int systemMode, int waitSec) throws Exception {
    long t = System.currentTimeMillis();
    log.info("RpcInvoker | setSystemMode |start");
    RpcRequestProxy req = this.getRpcRequest("sm.ds.base.sessionmgr.setSystemMode");
    req.addArgument("systemMode", systemMode);
    // systemMode and waitSec are sent unchanged; the reply is not read.
    req.addArgument("waitSec", waitSec);
    invokeRpcRequest(req);
    t = System.currentTimeMillis() - t;
    log.info("RpcInvoker | setSystemMode |end " + t);
  }

  /**
   * 取消DS服务器模式
   *
   * @throws Exception
   */
  public void cancelSystemMode() throws Exception {
    long t = System.currentTimeMillis();
    log.info("RpcInvoker | cancelSystemMode |start");
    RpcRequestProxy req = this.getRpcRequest("sm.ds.base.sessionmgr.cancelSystemMode");
    invokeRpcRequest(req);
    t = System.currentTimeMillis() - t;
    log.info("RpcInvoker | cancelSystemMode |end " + t);
  }

  /**
   * 发送心跳包
   *
   * @throws Exception
   */
  public void sendHeartBeat() throws Exception {
    long t = System.currentTimeMillis();
    // Unlike most calls here, no start line is logged, only the end line with the elapsed time.
    RpcRequestProxy req = this.getRpcRequest("sm.ds.base.heartbeatmgr.sendHeartBeat");
    invokeRpcRequest(req);
    t = System.currentTimeMillis() - t;
    log.info("RpcInvoker | sendHeartBeat |end " + t);
  }

  /**
   * 获取DS服务器当前时间
   *
   * @return DS服务器的时间参数
   * @throws Exception
   */
  public long getBackendCurrentData() throws Exception {
    long t = System.currentTimeMillis();
    log.info("RpcInvoker | getBackendCurrentData |start");
    RpcRequestProxy req = this.getRpcRequest("sm.ds.base.sysparammgr.getBackendCurrentData");
    RpcResponse rsp = invokeRpcRequest(req);
    RpcMessage msg = rsp.getMessage();
    t = System.currentTimeMillis() - t;
    log.info("RpcInvoker | getBackendCurrentData |end " + t);
    // The server time is returned as the raw long from the reply.
    return msg.getLong("backendCurrentData");
  }

  /**
   * 获取当前会话
   *
   * @return 会话信息
   * @throws Exception
   */
  public SessionInfo getCurrentSession() throws Exception {
    long t = System.currentTimeMillis();
    log.info("RpcInvoker | getCurrentSession |start");
    RpcRequestProxy req = this.getRpcRequest("sm.ds.base.sessionmgr.getSession");
    RpcResponse rsp = invokeRpcRequest(req);
    RpcMessage msg = rsp.getMessage();
    // Builds the same SessionInfo that getSessionInfo(msg, false) would: groups joined with ':'
    // and userAuthType not read.
    String[] userGroupNames = msg.getStringArray("userGroups");
    StringBuilder ugBuilder = new StringBuilder();
    for (int i = 0; i < userGroupNames.length; i++) {
      ugBuilder.append(":");
      ugBuilder.append(userGroupNames[i]);
    }
    String usergroups = ugBuilder.toString();
    if (usergroups.length() > 0)
      usergroups = usergroups.substring(1);
    SessionInfo sessionInfo = new SessionInfo();
    sessionInfo.setUserGroups(usergroups);
    sessionInfo.setSessionID(msg.getInt("sessionID"));
    sessionInfo.setStartDateTime(msg.getInt("sessionStartDateTime"));
    sessionInfo.setState(msg.getInt("state"));
    sessionInfo.setTerminalID(msg.getString("terminalID"));
    sessionInfo.setUserName(msg.getString("userName"));
    t = System.currentTimeMillis() - t;
    log.info("RpcInvoker | getCurrentSession |end " + t);
    return sessionInfo;
  }


  /**
   * 是否是管理组用户
   *
   * @param userName 用户名
   * @return true,false
   * @throws Exception
   */
  public boolean isAdminGroupUser(String userName) throws Exception {
    long t = System.currentTimeMillis();
    log.info("RpcInvoker | isAdminGroupUser |start");
    RpcRequestProxy req = this.getRpcRequest("sm.ds.base.sysparammgr.isAdminGroupUser");
    req.addArgument("username", userName);
    RpcResponse rsp = invokeRpcRequest(req);
    RpcMessage msg = rsp.getMessage();
    t = System.currentTimeMillis() - t;
    log.info("RpcInvoker | isAdminGroupUser |end " + t);
    return msg.getBoolean("isAdminGroupUser");
  }

  /**
   * 解锁终端
   *
   * @param unlockUserName 解锁的用户名
   * @param imtInfo （：加密的用户密码
   * @return 解锁是否成功
   * @throws Exception
   */
  public boolean unlockTerminal(String unlockUserName, byte[] imtInfo) throws Exception {
    long t = System.currentTimeMillis();
    log.info("RpcInvoker | unlockTerminal |start");
    RpcRequestProxy req = this.getRpcRequest("sm.ds.base.sessionmgr.unlockTerminal");
    req.addArgument("username", unlockUserName);
    req.addArgument("password", imtInfo);
    // The reply is not read. A rejected unlock comes back as an exception from invokeRpcRequest,
    // so returning true only means the call did not throw.
    invokeRpcRequest(req);
    t = System.currentTimeMillis() - t;
    log.info("RpcInvoker | unlockTerminal |end " + t);
    return true;
  }

  /**
   * 修改用户密码
   *
   * @param username 需要修改的用户名
   * @param terminal 终端IP
   * @param oldImtInfo 加密老版本的用户密码
   * @param newImtInfo 加密新版本的用户密码
   * @throws Exception
   */
  public void modifyPassword(String username, String terminal, byte[] oldImtInfo, byte[] newImtInfo)
      throws Exception {
    long t = System.currentTimeMillis();
    log.info("RpcInvoker | modifyPassword |start");
    RpcRequestProxy req = this.getRpcRequest("sm.ds.base.usermgr.modifyPassword");
    req.addArgument("username", username);
    req.addArgument("terminal", terminal);
    req.addArgument("oldPassword", oldImtInfo);
    req.addArgument("newPassword", newImtInfo);
    // Both password byte arrays and the terminal string are sent as given; the reply is not read.
    invokeRpcRequest(req);
    t = System.currentTimeMillis() - t;
    log.info("RpcInvoker | modifyPassword |end " + t);
  }

  /**
   * 是否是管理用户
   *
   * @param userName 需要检测的用户名
   * @return true,false
   * @throws Exception
   */
  public boolean isAdminUser(String userName) throws Exception {
    long t = System.currentTimeMillis();
    log.info("RpcInvoker | isAdminUser |start");
    RpcRequestProxy req = this.getRpcRequest("sm.ds.base.sysparammgr.isAdminUser");
    req.addArgument("username", userName);
    RpcResponse rsp = invokeRpcRequest(req);
    RpcMessage msg = rsp.getMessage();
    boolean isAminUser = msg.getBoolean("isAdminUser");
    t = System.currentTimeMillis() - t;
    log.info("RpcInvoker | isAdminUser |end " + t);
    return isAminUser;
  }

  /**
   * Send user name array to server to check is admin User
   *
   * @param userNameArray array of user name
   * @return is admin user info
   * @throws Exception
   */
  public boolean[] isAdminUsers(String[] userNameArray) throws Exception {
    long t = System.currentTimeMillis();
    log.info("start");
    RpcRequestProxy req = this.getRpcRequest("sm.ds.base.sysparammgr.isAdminUsers");
    // The whole name array is sent in one request.
    req.addArgument("usernames", userNameArray);
    RpcResponse rsp = invokeRpcRequest(req);
    RpcMessage msg = rsp.getMessage();
    int[] isAdminUsersArray = msg.getIntArray("isAdminUsers");

    // The result has one slot per requested name. A slot is true only when the reply's value at
    // that index is 1, so 0 or -1 become false, and slots beyond the reply's length stay false.
    boolean[] isAdminUsers = new boolean[userNameArray.length];
    for (int i = 0; i < isAdminUsersArray.length; ++i) {
      isAdminUsers[i] = (isAdminUsersArray[i] == 1);
    }
    t = System.currentTimeMillis() - t;
    log.info("end " + t);
    return isAdminUsers;
  }


  /**
   * 检测是否是admin用户通过userid
   *
   * @param userid
   * @return 是否为admin用户
   * @throws Exception
   *
   */
  public boolean isAdminUser(int userid) throws Exception {
    // Goes through getInstance rather than this, so whichever instance setInstance installed
    // answers. A full account lookup is made, and userType 1 counts as admin.
    return RpcInvoker.getInstance().getUserInfo(userid).userType == 1;
  }


  /**
   * 用户组是否为SMGroup
   *
   * @param userGroupName SMGroup
   * @return true,false
   * @throws Exception
   */
  public boolean isSecurityMgrGroup(String userGroupName) throws Exception {
    long t = System.currentTimeMillis();
    log.info("RpcInvoker | isSecurityMgrGroup |start");
    RpcRequestProxy req = this.getRpcRequest("sm.ds.base.sysparammgr.isSecurityMgrGroup");
    req.addArgument("usergroupname", userGroupName);
    RpcResponse rsp = invokeRpcRequest(req);
    RpcMessage msg = rsp.getMessage();
    boolean isSecurityMgrGroup = msg.getBoolean("isSecurityMgrGroup");
    t = System.currentTimeMillis() - t;
    log.info("RpcInvoker | isSecurityMgrGroup |end " + t);
    return isSecurityMgrGroup;
  }

  /**
   * 该用户ID是否是SMGroup组
   *
   * @param userid 用户ID
   * @return true,false
   * @throws Exception
   *
   */
  public boolean isSecurityMgrGroupUser(int userid) throws Exception {
    // Wraps the single id in a one-element array and reports true only when the server answers 1
    // for it.
    return isSecurityMgrGroupUsers(new int[] {userid})[0] == 1;
  }

  /**
   * 通过用户ID数组换取判断每个ID是否对应SMGroup返回对应的int
   *
   * @param userids 需要查询userid的int数组
   * @return 对应的int数组
   * @throws Exception
   *
   */
  public int[] isSecurityMgrGroupUsers(int[] userids) throws Exception {
    long t = System.currentTimeMillis();
    log.info("isSecurityMgrGroupUsers() |start");
    RpcRequestProxy req = this.getRpcRequest("sm.ds.base.sysparammgr.isSecurityMgrGroupUsers");
    req.addArgument("userids", userids);
    RpcResponse rsp = invokeRpcRequest(req);
    RpcMessage msg = rsp.getMessage();
    // The int array is returned unchanged; reading 1 as membership is left to callers such as
    // isSecurityMgrGroupUser.
    int[] result = msg.getIntArray("isSecurityMgrGroupUsers");
    t = System.currentTimeMillis() - t;
    log.info("isSecurityMgrGroupUsers() |end " + t);
    return result;
  }

  /**
   * Sends the id array under userIds and returns the server's isSSAUsers int array as received,
   * without converting it to booleans.
   */
  public int[] isSSAUsers(int[] userIds) throws Exception {
    long t = System.currentTimeMillis();
    log.info("isSSAUsers() |start");
    RpcRequestProxy req = this.getRpcRequest("sm.ds.base.sysparammgr.isSSAUsers");
    req.addArgument("userIds", userIds);
    RpcResponse rsp = invokeRpcRequest(req);
    RpcMessage msg = rsp.getMessage();
    int[] result = msg.getIntArray("isSSAUsers");
    t = System.currentTimeMillis() - t;
    log.info("isSSAUsers() | end " + t);

    return result;
  }

  /**
   * 用用户名修改密码
   *
   * @param userName 用户名
   * @param imtInfo （：加密的用户密码
   * @throws Exception
   */
  public void resetPassword(String userName, byte[] imtInfo) throws Exception {
    long t = System.currentTimeMillis();
    log.info("RpcInvoker | resetPassword |start");
    RpcRequestProxy req = this.getRpcRequest("sm.ds.base.usermgr.resetPassword");
    // Only the user name and new password bytes are sent; unlike modifyPassword, no old password
    // or terminal goes with them.
    req.addArgument("username", userName);
    req.addArgument("newPassword", imtInfo);
    invokeRpcRequest(req);
    t = System.currentTimeMillis() - t;
    log.info("RpcInvoker | resetPassword |end " + t);
  }

  /**
   * 获取用户的所有应用权限内容
   *
   * @param userID 用户Id
   * @return 权限内容
   * @throws Exception
   *
   */
  public List<Map<String, Right>> getAllAppRightByUserID(int userID) throws Exception {
    long t = System.currentTimeMillis();
    log.info("RpcInvoker | getAllAppRightByUserID |start");
    RpcRequestProxy req = this.getRpcRequest("sm.ds.base.checkrightm.getAllAppRightByUserID");
    req.addArgument("userID", userID);
    RpcResponse rsp = invokeRpcRequest(req);
    RpcMessage msg = rsp.getMessage();
    // Uses the same separator-row grouping as getLoginUserInfo(UserInfo): each -1 row closes the
    // current map and adds it to the list.
    List<Map<String, Right>> userAllAppAccessMap = new ArrayList<Map<String, Right>>();
    Map<String, Right> userAppAccessMap = new HashMap<String, Right>();
    DataTable userAppAccessTable = msg.getTable("userAppRight");
    for (DataRecord record : userAppAccessTable) {
      if (record.getInt("type") == -1) {
        userAllAppAccessMap.add(userAppAccessMap);
        userAppAccessMap = new HashMap<String, Right>();
        continue;
      }
      DataTable accTable = record.getTable("accessbit");
      List<AccBit> list = AccBit.readTable(accTable);
      Right rightInfo =
          new Right(record.getInt("type"), record.get("classname"),
              record.get("oid"));
      rightInfo.accessBit = list;
      userAppAccessMap.put(rightInfo.so.getKey(), rightInfo);
    }
    t = System.currentTimeMillis() - t;
    log.info("RpcInvoker | getAllAppRightByUserID |end " + t);
    return userAllAppAccessMap;
  }

  /**
   * 从DS请求是否有额外应用注册的权限
   *
   * @param userID 用户ID
   * @return true false
   * @throws Exception
   *
   */
  public boolean hasAllAppOperationSetByUserID(int userID) throws Exception {
    long t = System.currentTimeMillis();
    log.info("RpcInvoker | hasAllAppOperationSetByUserID |start");
    RpcRequestProxy req = this.getRpcRequest("sm.ds.base.checkrightm.hasAllAppOperationSetByUserID");
    req.addArgument("userID", userID);
    RpcResponse rsp = invokeRpcRequest(req);
    t = System.currentTimeMillis() - t;
    log.info("RpcInvoker | hasAllAppOperationSetByUserID |end " + t);

    // The reply is read after the timing is logged, so the logged time does not include this read.
    RpcMessage msg = rsp.getMessage();
    return msg.getBoolean("hasAllOperationSetRight");
  }

  /**
   * 从DS获取静态权限
   *
   * @return 静态权限hashmap以静态权限的名字做key，其内容为对应的静态权限
   * @throws Exception
   *
   */
  public Map<String, StaticRight> getStaticRight() throws Exception {
    long t = System.currentTimeMillis();
    log.info("RpcInvoker | getStaticRight |start");
    RpcRequestProxy req = this.getRpcRequest("sm.ds.base.checkrightm.getStaticRight");
    RpcResponse rsp = invokeRpcRequest(req);
    RpcMessage msg = rsp.getMessage();
    Map<String, StaticRight> staticRightMap = new HashMap<String, StaticRight>();
    DataTable staticRightTable = msg.getTable("staticRight");
    for (DataRecord record : staticRightTable) {
      StaticRight staticRight =
          new StaticRight(record.getInt("type"), record.get("classname"),
              record.get("operationid"), "", "", record.getInt("accbit"));
      // The key is formed by the same type + class name + operation id concatenation used in
      // getLoginUserInfo(UserInfo), so duplicate keys keep the last row.
      staticRightMap.put(staticRight.type + staticRight.className + staticRight.operationID,
          staticRight);
    }
    t = System.currentTimeMillis() - t;
    log.info("RpcInvoker | getStaticRight |end " + t);
    return staticRightMap;
  }

  /**
   * Send right info to server to check right info to check right.
   *
   * @param rightInfos the right info array
   * @return right checking result array
   * @throws Exception
   */
  public int[] checkRight(RightInfo[] rightInfos) throws Exception {
    long t = System.currentTimeMillis();
    log.info("RpcInvoker | checkRight |start");
    RpcRequestProxy req = this.getRpcRequest("sm.ds.base.checkrightm.checkRight");
    // Each RightInfo becomes one row of the rightInfoTable, in array order; the row values must
    // follow the declared column order.
    DataTable dataTable = new DataTable("rightInfoTable");
    dataTable
        .setColumns(new String[] {"objectclasstype", "objectclassname", "objectid", "operation"});

    for (int i = 0; i < rightInfos.length; i++) {
      dataTable.add(new Object[] {rightInfos[i].getObjectClassType(),
          rightInfos[i].getObjectClassName(), rightInfos[i].getObjectID(),
          rightInfos[i].getOperationID()});
    }
    req.addTable(dataTable);
    RpcResponse rsp = invokeRpcRequest(req);
    RpcMessage msg = rsp.getMessage();
    // The reply's result int array is returned unchanged.
    int[] results = msg.getIntArray("result");
    t = System.currentTimeMillis() - t;
    log.info("RpcInvoker | checkRight |end " + t);
    return results;
  }

  /**
   * DS请求管理用户名
   *
   * @return 返回管理用户名
   */
  public String getAdminUserName() {
    long t = System.currentTimeMillis();
    log.info("RpcInvoker | getAdminUserName |start");
    // Any failure, including a translated SmAppError or SmRpcError, is logged and turned into
    // null, so callers must handle a null name.
    try {
      RpcRequestProxy req = this.getRpcRequest("sm.ds.base.sysparammgr.getAdminUserName");
      RpcResponse rsp = invokeRpcRequest(req);
      RpcMessage msg = rsp.getMessage();
      String adminUserName = msg.getString("AdminUserName");
      t = System.currentTimeMillis() - t;
      log.info("RpcInvoker | getAdminUserName |end " + t);
      return adminUserName;
    } catch (Exception ex) {
      log.error("RpcInvoke | getAdminUserName with error.", ex);
      return null;
    }
  }

  /**
   * 获取管理组名字
   *
   * @return 管理组名
   */
  public String getAdminGroupName() {
    long t = System.currentTimeMillis();
    log.info("RpcInvoker | getAdminGroupName |start");
    // Failures are logged and reported as null, as in getAdminUserName.
    try {
      RpcRequestProxy req = this.getRpcRequest("sm.ds.base.sysparammgr.getAdminGroupName");
      RpcResponse rsp = invokeRpcRequest(req);
      RpcMessage msg = rsp.getMessage();
      String adminGroupName = msg.getString("AdminGroupName");
      t = System.currentTimeMillis() - t;
      log.info("RpcInvoker | getAdminGroupName |end " + t);
      return adminGroupName;
    } catch (Exception ex) {
      log.error("RpcInvoke | getAdminGroupName with error.", ex);
      return null;
    }
  }

  /**
   * 获取SM组名
   *
   * @return SM group名字
   */
  public String getSMGroupName() {
    long t = System.currentTimeMillis();
    log.info("RpcInvoker | getSMGroupName |start");
    // Failures are logged and reported as null, as in getAdminUserName.
    try {
      RpcRequestProxy req = this.getRpcRequest("sm.ds.base.sysparammgr.getSMGroupName");
      RpcResponse rsp = invokeRpcRequest(req);
      RpcMessage msg = rsp.getMessage();
      String smGroupName = msg.getString("SMGroupName");
      t = System.currentTimeMillis() - t;
      log.info("RpcInvoker | getSMGroupName |end " + t);
      return smGroupName;
    } catch (Exception ex) {
      log.error("RpcInvoke | getSMGroupName with error.", ex);
      return null;
    }
  }

  /**
   * 获取登录的最大用户数
   *
   * @return int
   * @throws Exception
   *
   */
  public int getMaxConnection() throws Exception {
    // Builds the request directly from the naming proxy, which bypasses both the held request and
    // any override of createRequest; the methods below that call RpcNamingProxy.getInstance()
    // behave the same way.
    RpcRequestProxy req =
        RpcNamingProxy.getInstance().createRequest("sm.ds.base.sysparammgr.getMaxLoginClient");
    RpcResponse rsp = invokeRpcRequest(req);
    RpcMessage msg = rsp.getMessage();
    int maxConnection = msg.getInt("maxLoginClient");
    return maxConnection;
  }

  /**
   * DS是否在限制模式
   *
   * @return true,false
   * @throws Exception
   *
   */
  public boolean isSystemRestricted() throws Exception {
    RpcRequestProxy req =
        RpcNamingProxy.getInstance().createRequest("sm.ds.base.sysparammgr.isSystemRestricted");
    RpcResponse rsp = invokeRpcRequest(req);
    RpcMessage msg = (RpcMessage) rsp.getMessage();
    // Reads the same isRestrict flag that login replies carry, as a stand-alone query.
    return msg.getBoolean("isRestrict");
  }

  
  /**
   * 是否是管理组
   *
   * @param usergroupname 用户组名
   * @return true,false
   */
  public boolean isAdminGroup(String usergroupname) {
    RpcRequestProxy req;
    RpcResponse rsp;
    try {
      req =
          RpcNamingProxy.getInstance().createRequest("sm.ds.base.sysparammgr.getAdminGroupName");
      rsp = invokeRpcRequest(req);
      RpcMessage msg = rsp.getMessage();
      String adminGroupName = msg.getString("AdminGroupName");
      boolean result = false;
      // The comparison is case-sensitive; a null name from the server throws inside the try and
      // ends as false.
      if (adminGroupName.equals(usergroupname))
        result = true;
      return result;
    } catch (Exception ex) {
      // Any failure is logged at info level and reported as false, so false does not separate "not
      // the admin group" from an error.
      log.info(ex, ex);
      return false;
    }

  }

  /**
   * 获取登录调度类型，出错时返回0
   *
   * @return 登录调度类型
   */
  public int getLoginScheduleType() {
    RpcMessage msg = null;
    try {
      RpcRequestProxy req = RpcNamingProxy.getInstance()
          .createRequest("sm.ds.base.sysparammgr.getLoginScheduleType");
      RpcResponse rsp = invokeRpcRequest(req);
      msg = rsp.getMessage();
      return msg.getInt("LoginScheduleType");
    } catch (Exception e) {
      // Errors are logged with an empty message and fall through to return 0.
      log.error("", e);
    }
    return 0;
  }

  /**
   * Builds AuthConfInfo from LoginMode and SupportUserManager, then sets the remote user group
   * sync flag from its own reply field; the log line reads that flag back from the object.
   */
  public AuthConfInfo getServerAuthConf() throws Exception {
    RpcRequestProxy req = RpcNamingProxy.getInstance().createRequest("sm.ds.base.sysparammgr.getAuthConf");
    RpcResponse rsp = invokeRpcRequest(req);
    RpcMessage msg = rsp.getMessage();
    AuthConfInfo authConf = new AuthConfInfo(msg.getInt("LoginMode"), msg.getInt("SupportUserManager"));
    authConf.setSycnRemoteUserGroup(msg.getInt("SycnRemoteUserGroup"));
    log.info("ServerAuthConf : loginMode:" + msg.getInt("LoginMode") + ";" + "SupportUserManager:" + msg.getInt("SupportUserManager")+ ";" + "SycnRemoteUserGroup:" + authConf.getSycnRemoteUserGroup());
    return authConf;
  }

  /**
   * Returns the server's delay value for invalid logins as an int; errors propagate through
   * invokeRpcRequest.
   */
  public int getInvaildLoginDelayTimePolicy() throws Exception {
    RpcRequestProxy req =
      RpcNamingProxy.getInstance().createRequest("sm.ds.base.sysparammgr.getInvaildLoginDelayTimePolicy");
    RpcResponse rsp = invokeRpcRequest(req);
    RpcMessage msg = rsp.getMessage();
    return msg.getInt("delay");
  }

  /**
   * 获取密码相关策略，参考DS接口
   * @return
   * @throws Exception
   */
  public List<Object[]> getPolicy() throws Exception {
    RpcRequestProxy req =
        RpcNamingProxy.getInstance().createRequest("sm.ds.base.sysparammgr.getPolicy");
    RpcResponse rsp = invokeRpcRequest(req);
    List<Object[]> list = new ArrayList<Object[]>();
    DataTable table = rsp.getMessage().getTable("policytable");
    String policyname = "";
    String policyvalue = "";
    for (DataRecord record : table) {
      policyname = record.get("policyname");
      policyvalue = record.get("policyvalue");
      // Only MaxPwdLength is capped: a value above 16 is reported as "16", so "20" becomes "16"
      // while "12" stays. Its value must parse as an int, or Integer.parseInt throws
      // NumberFormatException. Every other policy passes through as a two-element String array.
      if (policyname.equals("MaxPwdLength")) {
          if (Integer.parseInt(policyvalue) > 16) {
        	  list.add(new String[] {policyname, "16"});
          }
          else list.add(new String[] {policyname, policyvalue});
      }
      else list.add(new String[] {policyname, policyvalue});
    }
    return list;
  }

  /**
   * 设置密码相关策略，参考DS接口
   * @param policys
   * @throws Exception
   */
  public void setPolicy(List<Object[]> policys) throws Exception {
    RpcRequestProxy req =
        RpcNamingProxy.getInstance().createRequest("sm.ds.base.sysparammgr.setPolicy");
    DataTable table = new DataTable("policytable");
    table.setColumns(new String[] {"policyname", "policyvalue", "policytype"});
    // Each array becomes one row, in list order; its elements must line up with policyname,
    // policyvalue and policytype.
    for (Object[] policy : policys) {
      table.add(policy);
    }
    req.addTable(table);
    invokeRpcRequest(req);
  }
  
  /**
   * SSO 登陆操作
   *
   * @param userName 用户名
   * @param imtInfo （：加密的用户密码
   * @param terminal 登陆的终端IP
   * @return 返回各个信息
   * @throws Exception
   */
  public HashMap<String, Object> ssoLogin(String userName, byte[] imtInfo, String terminal)
      throws Exception {
    long t = System.currentTimeMillis();
    log.info("RpcInvoker | ssoLogin |start");
    // Unlike login, the reply does not go through changeRpcMsg2Map, so no token is installed and
    // only the key and the over-session flag are returned.
    RpcRequestProxy req = this.getRpcRequest("sm.ds.base.sessionmgr.ssoLogin");
    req.addArgument("username", userName);
    req.addArgument("password", imtInfo);
    req.addArgument("terminal", terminal);

    RpcResponse rsp = invokeRpcRequest(req);
    RpcMessage msg = rsp.getMessage();
    HashMap<String, Object> info = new HashMap<String, Object>();

    String key = msg.getString("key");
    info.put("key", key);

    // Any nonzero isoversession value maps to true.
    if (msg.getInt("isoversession") != 0)
      info.put("isOverMaxSession", true);
    else
      info.put("isOverMaxSession", false);
    t = System.currentTimeMillis() - t;
    log.info("RpcInvoker | ssoLogin |end " + t);

    return info;
  }
  
  /**
	 * 同getUserInfoFromDataTable(RpcMessage msg)，获取更为详细的UserInfo
	 * 
	 * @param bNeedCheckRight
	 * @return
	 */
	private List<UserInfo> getAllUserInfo(boolean bNeedCheckRight) throws Exception {
		// Uses the same per-row mapping as getUserInfoFromDataTable, but reads the alluserinfos
		// table and also fills fullName, maxOnlineCount and the inactive-policy fields.
		// bNeedCheckRight is forwarded to the server as given.
		RpcRequestProxy req = getRpcRequest("sm.ds.base.usermgr.getAllUserInfo");
		req.addArgument("bNeedCheckRight", bNeedCheckRight);
		RpcResponse rsp = invokeRpcRequest(req);
		RpcMessage msg = rsp.getMessage();
		DataTable userInfoTable = msg.getTable("alluserinfos");
		List<UserInfo> result = new ArrayList<UserInfo>();
		Calendar startLoginDurationDate = null;
		Calendar endLoginDurationDate = null;
		Calendar startLoginDurationTime = null;
		Calendar endLoginDurationTime = null;
		for (DataRecord record : userInfoTable) {
			// Fresh calendars are created on every row, so entries never share Calendar objects
			// even though the variables are declared outside the loop.
			startLoginDurationDate = new GregorianCalendar(0, 0, 0, 0, 0, 0);
			endLoginDurationDate = new GregorianCalendar(2037, 11, 31, 0, 0, 0);
			startLoginDurationTime = new GregorianCalendar(0, 0, 0, 0, 0, 0);
			endLoginDurationTime = new GregorianCalendar(2037, 11, 31, 0, 0, 0);
			startLoginDurationDate.setTimeInMillis(record.getDate("startloginDurationDate").getTime());
			endLoginDurationDate.setTimeInMillis(record.getDate("endloginDurationDate").getTime());
			startLoginDurationTime.setTimeInMillis(record.getDate("startloginDurationTime").getTime());
			endLoginDurationTime.setTimeInMillis(record.getDate("endloginDurationTime").getTime());

			UserInfo userInfo = new UserInfo(record.getInt("id"), record.get("username"), record.get("desc"),
					record.getInt("userType"), record.getByteArray("password"), startLoginDurationDate,
					endLoginDurationDate, startLoginDurationTime, endLoginDurationTime,
					record.getIntArray("durationWeekDays"), record.getBoolean("accountValidFlag"),
					record.getBoolean("ignoreDurationFlag"), record.getBoolean("lockFlag"),
					record.getInt("pwdValidDays"), record.getBoolean("online"), record.getLong("loginTime"),
					record.getLong("logoutTime"), record.get("terminal"), record.getLong("pwdChangeDate"),
					(short) record.getInt("pwdStatus"));
			userInfo.isAutoLogout = record.getBoolean("isAutoLogout");
			userInfo.inactiveTime = record.getInt("inactiveTime");
			userInfo.fullName = record.get("fullname");
			userInfo.maxOnlineCount = record.getInt("maxOnlineCount");
			userInfo.isStartInactivePolicy = record.getBoolean("isStartInactivePolicy");
			userInfo.inactivePolicyAction = record.getInt("inactivePolicyAction");
			userInfo.inactivePolicyDay = record.getInt("inactivePolicyDay");
			result.add(userInfo);
		}
		return result;
	}
	
	/**
	 * 获取所有用户名与用户ID的对应关系
	 * 
	 * @param bNeedCheckRight
	 * @return
	 * @throws Exception
	 */
	public Map<String, Integer> getAllUserNameIDs(boolean bNeedCheckRight) throws Exception {
		// Names map to ids; when two users share a name, the later one in the server's order wins.
		List<UserInfo> allUserInfo = getAllUserInfo(bNeedCheckRight);
		Map<String, Integer> result = new HashMap<String, Integer>();
		for (UserInfo info : allUserInfo) {
			result.put(info.name,info.id);
		}
		return result;
	}
	
	
	/**
	 * 获取所有登录会话
	 * @return 会话信息列表
	 * @throws Exception
	 */
	public Vector<SessionInfo> getAllLoginSessions() throws Exception{
		RpcRequestProxy req = RpcNamingProxy.getInstance().createRequest("sm.ds.base.sessionmgr.getAllLoginSessions");
		RpcResponse rsp = invokeRpcRequest(req);
		RpcMessage msg = rsp.getMessage();
		
		// Each record becomes one SessionInfo, in table order, built with the six-argument
		// constructor instead of setters.
		DataTable table = msg.getTable("SessionInfo");
		
		Vector<SessionInfo> infos = new Vector<SessionInfo>();
		
		int id = 0;
		String name = null;
		long startDateTime = 0;
		int state = 0;
		String terminalID = null;
		String [] groups = null;
		StringBuffer tmpStr = null;
		SessionInfo info = null;
		for (DataRecord record : table) {
			id = record.getInt("sessionID");
			name = record.get("userName");
			state = record.getInt("state");
			// sessionStartDateTime is read as an int and widened to the long local.
			startDateTime = record.getInt("sessionStartDateTime");
			terminalID = record.get("terminalID");
			groups = record.getStringArray("userGroups");
			// Separators go only between elements, so {"a", "b"} gives "a:b"; a null array is
			// logged, and the joined text then holds nothing.
			tmpStr = new StringBuffer();
			if(groups!=null){
				for (int j = 0; j < groups.length; j++) {
					tmpStr.append(groups[j]);
					if(j!=groups.length-1){
						tmpStr.append(":");
					}
				}
			}else {
				log.info("com.beldatra.external.dsf.base.rpc.DataRecord.getStringArray() return null ");
			}
			
			// Argument order: user name, session id, state, start time, terminal, and the groups
			// joined with ":".
			info = new SessionInfo(name, id, state, startDateTime, terminalID, tmpStr.toString());
			infos.add(info);
		}
		return infos;
		
	}

	public int logoutOtherBySessionid(int sessionId) throws Exception {
		// Sends the target session id and returns the server's result code unchanged.
		RpcRequestProxy req = RpcNamingProxy.getInstance().createRequest("sm.ds.base.sessionmgr.logoutOtherBySessionid");
		req.addArgument("sessionId", sessionId);
		
		RpcResponse rsp = invokeRpcRequest(req);
		RpcMessage msg = rsp.getMessage();
		return msg.getInt("result");
		
	}


    public boolean isIPassModel() {
        RpcMessage msg = null;
        try {
            // Any failure is logged and reported as false, just like a server answer of false.
            RpcRequestProxy req = RpcNamingProxy.getInstance().createRequest("sm.ds.base.sysparammgr.isIPassModel");
            RpcResponse rsp = invokeRpcRequest(req);
            msg = rsp.getMessage();
            return msg.getBoolean("isipassmodel");
        } catch (Exception e) {
            log.error("", e);
        }
        return false;

    }
    
    
    /**
	 * 从服务器获取升级客户端的组件
	 * 
	 * @throws Exception
	 */
	public Map<String, String> getServerComponentVersion() throws Exception {
		long t = System.currentTimeMillis();
		log.info("RpcInvoker | getServerComponentVersion |start");
		Map<String, String> serverVerMap = new HashMap<String, String>(2);
		RpcRequestProxy req = getRpcRequest("sm.ds.base.upgrademgr.getComponentVersion");
		RpcResponse rsp = invokeRpcRequest(req);
		RpcMessage msg = rsp.getMessage();
		// get table
		DataTable table = msg.getTable("compVersionsTable");
		// An empty table short-circuits to an empty map after logging.
		if (table.size() <= 0) {
			log.info("RpcInvoker|getServerComponentVersion()| errorcode is send from server ");
			return serverVerMap;
		}

		// get the key and value
		String key = "key";
		String server = "server";
		for (DataRecord record : table) {
			// Rows whose key equals "server" in any letter case are skipped; every other row maps
			// key to value, and a repeated key keeps its last value.
			if (record.get(key).equalsIgnoreCase(server)){
				continue;
			}
			serverVerMap.put(record.get("key"), record.get("value"));
			log.info("server component versions: " + key + " = " + record.get("value"));
		}
		t = System.currentTimeMillis() - t;
		log.info("RpcInvoker | getServerComponentVersion |end " + t);
		return serverVerMap;
	}

	

	/**
	 * 
	 * @return The DS algorithm used in client login.
	 * @throws Exception
	 */
	public String getPasswordEncrypAlg() throws Exception {
	    log.info("RpcInvoker | getPasswordEncrypAlg |start");
	    // A fresh request from the naming proxy is used, and the returned algorithm name is logged
	    // as-is.
	    RpcRequestProxy req =
	            RpcNamingProxy.getInstance().createRequest("sm.ds.sysparammgr.getPasswordEncrypAlg");
	    RpcResponse rsp = invokeRpcRequest(req);
	    RpcMessage msg = rsp.getMessage();
	    String encryAlg = msg.getString("PasswordEncrypAlg");
	    log.info("RpcInvoker | getPasswordEncrypAlg |end. The result is: " + encryAlg);
	    return encryAlg;
	}
	
	/**
	 * 
	 * @return encoded RSA public key
	 * @throws Exception
	 */
	public byte[] getRSAPublickey() throws Exception {
		long t = System.currentTimeMillis();
		log.info("RpcInvoker | getRSAPublickey |start");
		RpcRequestProxy req = getRpcRequest("sm.ds.base.sysparammgr.getPublicKey");
		RpcResponse rsp = invokeRpcRequest(req);
		RpcMessage msg = rsp.getMessage();
		t = System.currentTimeMillis() - t;
		log.info("RpcInvoker | getRSAPublickey |end" + t);
		// The key bytes are returned exactly as the reply holds them; nothing is decoded here.
		return msg.getByteArray("publickey");
	}

	/**
	 * login LMT by RPC interface
	 * 
	 * @param encryptDynamicAESKey
	 * @return
	 * @throws Exception
	 */
	public RpcMessage getLMTLoginInfoFromRPC(byte[] encryptDynamicAESKey) throws Exception {
		RpcRequestProxy req = RpcNamingProxy.getInstance().createRequest("sm.ds.base.sessionmgr.getLMTLoginInfo");
		req.addArgument("dynamickey", encryptDynamicAESKey);
		// Calls invoke directly instead of invokeRpcRequest, so AppError and RpcError reach the
		// caller without being wrapped or rewritten; the raw reply message is left for the caller
		// to read.
		RpcResponse rsp = req.invoke();
		return rsp.getMessage();
	}
	
	   /**
     * 通过ST单点登陆操作
     *
     * @param userName 用户名
     * @param stInfo ST信息
     * @param terminal 登陆的终端IP
     * @param clientType 登陆类型
     * @return 返回各个信息
     * @throws Exception
     */
    public Map<String, Object> loginByST(String userName, byte[] stInfo, String terminal,
            int clientType) throws Exception {
        long t = System.currentTimeMillis();
        log.info("RpcInvoker | loginByST |start");
        // Sends username, the ST bytes and clientType, then maps the reply through
        // changeRpcMsg2Map as login does, which also installs any returned token.
        RpcRequestProxy req = this.getRpcRequest("sm.ds.base.sessionmgr.cspSSOLogin");
        req.addArgument("username", userName);
        req.addArgument("st", stInfo);
        req.addArgument("clientType", clientType);
        RpcResponse rsp = invokeRpcRequest(req);
        RpcMessage msg = rsp.getMessage();
        return changeRpcMsg2Map(msg, t);
    }

}
