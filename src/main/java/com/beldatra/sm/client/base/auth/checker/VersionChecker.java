/*
 * Runs the login-time version checks: it compares the client version with the server's accepted
 * versions, then, if SecurityConfig enables it, compares each component version. It then either
 * starts a client upgrade or shows an error. Control runs from check to checkVersionEx, then to
 * checkVersion (RPC plus a comparer chosen by configured class name, with a reflective product
 * comparer or the built-in comparison), then to checkComponentVersion (server component map,
 * client resource bundles, comparer, detail dialog). The instance shares state between steps: the
 * fetched server component map, the parsed per-component info, the directUpgrade flag, and the
 * parameters slot that configUpgradeParas fills before handleUpdate reads it. Static helpers read
 * system properties and probe TCP reachability for the upgrade address.
 */
package com.beldatra.sm.client.base.auth.checker;

import com.beldatra.base.rpc.InternalErrorUtil;
import com.beldatra.iview.clientutil.ClientUtilModule;
import com.beldatra.iview.framework.util.FrameworkUtilities;
import com.beldatra.iview.util.SyncCommand;
import com.beldatra.iview.util.log.IviewLogger;
import com.beldatra.sm.client.base.auth.CheckComponentVersionInfo;
import com.beldatra.sm.client.base.auth.CheckVersionInfo;
import com.beldatra.sm.client.base.auth.UpgradeClient;
import com.beldatra.sm.client.base.auth.VersionCheckErrorInfo;
import com.beldatra.sm.client.base.common.BaseConstants;
import com.beldatra.sm.client.base.common.DetailMessageDialog;
import com.beldatra.sm.client.base.common.GuiUtilForBase;
import com.beldatra.sm.client.base.common.ResourceProxy4Base;
import com.beldatra.sm.client.base.common.RpcInvoker;
import com.beldatra.sm.client.base.common.model.CAUServerInfo;
import com.beldatra.sm.client.base.common.model.VersionCheckInfo;
import com.beldatra.sm.client.base.config.SecurityConfig;
import com.beldatra.sm.client.loginui.auth.checker.AbstractChecker;
import com.beldatra.sm.client.loginui.cmlinelogin.MainProxy;
import com.beldatra.sm.client.loginui.common.SMTraceProxy;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * authentication checker for checking front end and back end versions.
 *
 */
public class VersionChecker extends AbstractChecker {
    /**
     * default trace file logger.
     */
    private static IviewLogger log = SMTraceProxy.getLogger(VersionChecker.class);

    /**
     * Supplied by the caller and used only to display the failure text in showErrorMessage.
     */
    private GuiUtilForBase guiUtil;
    /**
     * Connection details of the current server: index 0 is used as the IP for the reachability
     * probe in getUpdateInfo, and index 2 is compared with "sslservermode" in configUpgradeParas
     * to pick the SSL port.
     */
    private String[] curIPPort;

    /**
     * System property names read by isUseAllIp and getTestAllIpTimeout; the timeout falls back to
     * 5000 milliseconds when its property is missing, empty or not an integer.
     */
    private static final String SYSTEM_PROPERTY_USE_ALL_IP = "use_all_ip";
    private static final String SYSTEM_PROPERTY_TEST_ALL_IP_TIMEOUT = "test_all_ip_timeout";
    private static final int SYSTEM_PROPERTY_DEFAULT_TIME_OUT = 5000;

    /**
     * Set to true by getClientVersionFromServer when a parsed server component entry has
     * iscommon=true; platformComponentVersionComparer then keeps a mismatch result even when
     * nothing on the client side differs. The product comparer path clears it before parsing.
     */
    private boolean directUpgrade = false;

    /**
     * server component version info, using component name as key and raw component version value as value
     */
    private Map<String, String> compVersionSerMap = new HashMap<String, String>(1);

    /**
     * server component version info, using component name as key and parsed component version as value
     */
    private Map<String, CheckComponentVersionInfo> checkComponentVersionInfoMap = new HashMap<String, CheckComponentVersionInfo>(2);
    
    /**
     * Constructor of class VersionChecker.
     * 
     * @param guiUtil
     * @param curIPPort
     */
    public VersionChecker(GuiUtilForBase guiUtil, String[] curIPPort)
    {
        this.guiUtil = guiUtil;
        this.curIPPort = curIPPort;
    }
    
    /**
     * @see com.beldatra.sm.client.loginui.auth.checker.AbstractChecker#check()
     */
    @Override
    public boolean check()
    {       
        //check client version, and component version
        VersionCheckInfo result = checkVersionEx(curIPPort);
        // Only VERSION_NEED_UPDATE and CHECK_VERSION_FAILED stop the login; every other
        // updateType, including VESION_MATCHED, falls through to return true.
        if(result.updateType == BaseConstants.CheckVersionResult.VERSION_NEED_UPDATE)
        {
            // handleUpdate passes the parameters array to the upgrade client; its first slot was
            // filled by configUpgradeParas during the comparison, and returning false keeps the
            // login from continuing on this client.
            handleUpdate();
            return false;
        }
        
        //show error message if necessary
        if(result.updateType == BaseConstants.CheckVersionResult.CHECK_VERSION_FAILED)
        {
            // For component codes 1 and 2 the message is empty, so showErrorMessage adds nothing
            // after the detail dialog already shown.
            this.showErrorMessage(result);
            log.info("check version failed ...");
            return false;            
        }
        
        //successed
        log.info("check version matched.");
        return true;
    }

    /**
     * Check unmatched component info
     * 
     * @param curIPPort
     * @return Version check result.
     */
    private VersionCheckInfo checkVersionEx(String[] curIPPort)
    {
        
        // The component check runs only after the system version matched; any other outcome,
        // failures included, is returned unchanged so a component result cannot hide it.
        VersionCheckInfo result = checkVersion(curIPPort);
        if (result.updateType!=BaseConstants.CheckVersionResult.VESION_MATCHED)
        {
             return result;
        }
        
        // With component support off, a matched system version is the final answer.
        if (SecurityConfig.getInstance().isSupportComponent())
        {
            log.info("isSupportComponent = true");
            result = checkComponentVersion(curIPPort);
        }
        return result;
    }
    
    /**
     * Check the system version comapre result between the front end and the back end.
     * 
     * @param curIPPort
     * @return Version check result.
     */
    private VersionCheckInfo checkVersion(String[] curIPPort)
    {        
        // The defaults describe a failure, so any branch that leaves them untouched reports
        // CHECK_VERSION_FAILED. For example, a non-zero server result code other than the init
        // code keeps the failure type and only sets a message.
        String errMessage = "";
        int updateResult  = BaseConstants.CheckVersionResult.CHECK_VERSION_FAILED;
        VersionCheckInfo info = new VersionCheckInfo();
               
        try
        {
            // Any exception from the RPC, including the one rethrown from the SyncCommand wrapper,
            // reaches the catch below and yields the corbaerror message.
            CheckVersionInfo checkVersionInfo = getServerVersionInfo();
            int result = checkVersionInfo.result;
            String[] serverVersion = checkVersionInfo.versions;

            String clientVersion = getClientVersion();
            // The init-state code is checked first; it gets its own message and also writes an
            // internal error record.
            if (result == BaseConstants.ErrorCode.SYS_INIT_ERROR_CODE)
            {
                InternalErrorUtil.printInternalError("Security",
                    201392129,
                    "Check Version Failed.System is in init state.");
            
                errMessage = ResourceProxy4Base.getInstance().getResource("System_Init_State_Error");
                updateResult = BaseConstants.CheckVersionResult.CHECK_VERSION_FAILED;
                log.info("Server is in init State.");
            }
            else if (result == 0)
            {
                // With the built-in comparer the code is 0 for matched, 1 for not matched and 2
                // for a missing server list; a product comparer may return other values, which
                // VersionCheckErrorInfo maps below.
                int checkResult = checkSysVersion(clientVersion, serverVersion);   
                // Only a plain mismatch prepares the upgrade parameters. If that preparation
                // throws, configUpgradeParas returns 2, the same code as a missing server list.
                if (1 == checkResult)
                {
                    checkResult  = configUpgradeParas(checkResult);
                }
                // The returned array carries the message string at index 0 and the updateType
                // Integer at index 1; the two casts below depend on that layout.
                Object[] errorInfo = VersionCheckErrorInfo.getInstance().getVersionCheckErrorInfo(checkResult, 
                    clientVersion, serverVersion);
                errMessage = (String)errorInfo[0];
                updateResult = (Integer)errorInfo[1];                
            }
            else
            {
                log.info("Get server version error , Error code = " + result);
                errMessage = ResourceProxy4Base.getInstance().getResource("GetServerVersionListErr");
            }
        }
        catch(Exception e)
        {
            errMessage = ResourceProxy4Base.getInstance().getResource("corbaerror");
            log.error("checkVersion with error.", e);
        }
        
        info.message = errMessage;
        info.updateType = updateResult;
        return info;
    }
     
    /**
     * Product check the system version.
     * 
     * @param clientVersion
     * @param serverVersions
     * @return the version compare result.
     */
    private int checkSysVersion(String clientVersion, String[] serverVersions)
    {      
        // The array is copied into an ArrayList because the reflective compareVersion is looked up
        // with an ArrayList parameter; when the server sent no list this stays null, and a product
        // comparer receives that null.
        ArrayList<String> serverVersionList = null;
        if(null != serverVersions)
        {
            serverVersionList = new ArrayList<String>(serverVersions.length);
            for(int i = 0; i < serverVersions.length; i++)
            {
                serverVersionList.add(serverVersions[i]);
                log.info("Server Version : " + serverVersions[i]);
            }
        }
        
        @SuppressWarnings("rawtypes")
        Class  iVersionManager;
        int checkResult = 0;
        
        // A missing or blank class name selects the built-in case-insensitive comparison.
        String className = SecurityConfig.getInstance().getVersionCompareClassName();
        log.info("the configured version checker calss name is " + className );
        
        if(className ==null || className.trim().isEmpty())
        {
            checkResult = platformVersionCompare(clientVersion, serverVersions);
        }
        else
        {
            try
            {
                // getMethod finds only a public compareVersion whose parameter types are exactly
                // String and ArrayList, and newInstance needs an accessible no-argument
                // constructor. The Integer result is unboxed, so a null return throws and is
                // caught below as a failure.
                iVersionManager = Class.forName(className.trim());
                @SuppressWarnings("rawtypes")
                Class[] params = new Class[]{String.class, ArrayList.class};
                Method method = iVersionManager.getMethod("compareVersion", params);
                Object[] objs = new Object[]{clientVersion, serverVersionList};
                checkResult = (Integer)method.invoke(iVersionManager.newInstance(), objs);
            }
            catch(ClassNotFoundException e )
            {
                // A class or method that cannot be found falls back to the built-in comparison, so
                // a wrong class name alone does not block the login.
                checkResult = platformVersionCompare(clientVersion, serverVersions);
            }
            catch(NoSuchMethodException e)
            {
                checkResult = platformVersionCompare(clientVersion, serverVersions);
            }
            catch(Exception e)
            {
                // Any other reflection error, including an exception thrown inside the product
                // comparer, returns the CHECK_VERSION_FAILED constant itself as the comparer code.
                log.error("checkSysVersion reflect with error.", e);
                checkResult = BaseConstants.CheckVersionResult.CHECK_VERSION_FAILED;
            }
        }
        
        log.info("check version result = " + checkResult);
        return checkResult;
    }
    
    /**
     * Compare the client version against the server's version list, ignoring case.
     * 
     * @param clientVersion
     * @param serverVersions
     * @return 0 if matched, 1 if not matched, 2 if the server list is missing.
     */
    private int platformVersionCompare(String clientVersion, String[] serverVersions)
    {
        // Starts as a mismatch, so an empty server array also returns 1.
        int checkResult = 1;
        
        // A null list is reported as 2 before the loop, distinct from a list with no match.
        if(null == serverVersions)
        {
            return 2;
        }
        
        for(int i = 0; i < serverVersions.length; i++)
        {
            // The comparison ignores case and stops at the first hit. For example, client "v2.1"
            // against {"V2.0", "V2.1"} matches the second entry and gives 0. A null clientVersion
            // never equals an entry and gives 1.
            if(serverVersions[i].equalsIgnoreCase(clientVersion))
            {
                checkResult = 0;
                break;
            }
        }
        return checkResult;
    }

    /**
     * verify component version string(s)
     * 
     * @param curIPPort
     * @return Version check result.
     */
    private VersionCheckInfo checkComponentVersion(String[] curIPPort)
    {
        VersionCheckInfo info = new VersionCheckInfo();
        // Both result fields start as success; each failure branch below overwrites them.
        int updateResult  = BaseConstants.CheckVersionResult.VESION_MATCHED;
        String errMessage = "";
        
        try
        {
            try
            {
                // The fetched map replaces the field so later steps (getClientVersionFromServer
                // and the product comparer) read this call's data. A fetch failure returns at once
                // with GetServerVersionListErr and skips the client side.
                compVersionSerMap = getServerComponentVersionInfo();
            }
            catch (Exception e)
            {
                log.error("",e);
                info.updateType = BaseConstants.CheckVersionResult.CHECK_VERSION_FAILED;
                info.message = ResourceProxy4Base.getInstance().getResource("GetServerVersionListErr");                
                return info;
            }
            log.info("get component versions from server is empty :"+ compVersionSerMap.isEmpty());
            
            // An empty map results when the client has no component bundles, and then every server
            // component is compared against a missing client version.
            Map<String, String> clientVersions = getClientCompVersions();
            log.info("get component versions from client is empty :"+ clientVersions.isEmpty());
            
            // Filled by whichever comparer runs and later turned into the rows of the detail
            // dialog.
            List<String> mismatchedComponents = new ArrayList<String>(0);
            int  checkResult;
            
            String className = SecurityConfig.getInstance().getComponentVersionCompareClassName();
            log.info("configured components comparer is " + className);
            
            // A blank class name uses the built-in comparer; otherwise the product comparer runs
            // and handles its own fallback.
            if(null == className || className.trim().length() == 0)
            {
                checkResult = platformComponentVersionComparer(clientVersions, this.compVersionSerMap, 
                    mismatchedComponents);
            }
            else
            {
                
                checkResult =  productComponentVesrsionComperer(clientVersions, mismatchedComponents,className);
            }
            
            log.info("Component version checkResult = " + checkResult);
            
            // The message is chosen from the raw comparer code, before configUpgradeParas may
            // change it, and is empty for codes 1 and 2. Only the message half of the array is
            // read here; the updateType is decided below.
            Object[] errorInfo = getCompVersionCheckErrorInfo(checkResult);
            errMessage = (String)errorInfo[0];
            
            if(checkResult == 0)
            {
                updateResult = BaseConstants.CheckVersionResult.VESION_MATCHED;                
            }
            else if (checkResult == 1 
                || checkResult == 2 )
            {
                // As in checkVersion, code 1 first prepares the upgrade parameters. A failure
                // there turns it into 2, which makes the dialog an error dialog with no upgrade
                // choice.
                if (1 == checkResult)
                {
                    checkResult  = configUpgradeParas(checkResult);
                }
                //show dialog
                updateResult = showDetailDialog(clientVersions, mismatchedComponents, checkResult);                
            }
            else
            {
                // Codes 3 and 4, and any other code, fail with the message chosen above.
                updateResult = BaseConstants.CheckVersionResult.CHECK_VERSION_FAILED;
            }
        }
        catch(Exception e)
        {
            // Unexpected errors anywhere in the component check, apart from the server fetch
            // handled above, end in the corbaerror message.
            errMessage = ResourceProxy4Base.getInstance().getResource("corbaerror");
            updateResult = BaseConstants.CheckVersionResult.CHECK_VERSION_FAILED;
            log.error("VersionChecker | checkVersion with error.", e);
        }
        
        info.message = errMessage;
        info.updateType = updateResult;
        return info;
    }

    /**
     * Compare component versions with the configured product comparer class.
     * 
     * @param clientVersions
     * @param mismatchedComponents
     * @param className
     * @return the version compare result.
     */
    private int productComponentVesrsionComperer(Map<String, String> clientVersions,
            List<String> mismatchedComponents, String className)
    {
        int  checkResult = 0;
        log.info("Call product components versions comparer.");         
        @SuppressWarnings("rawtypes")
        Class iVersionManagerEx;
        try
        {
            // The reflective lookup needs a public compareVersion(Map, Map, List) and a
            // no-argument constructor. It is called with the client map, the server map and the
            // shared mismatch list, which the product class may add names to.
            iVersionManagerEx = Class.forName(className.trim());
            @SuppressWarnings("rawtypes")
            Class[] params = new Class[]{Map.class, Map.class, List.class};
            Method method = iVersionManagerEx.getMethod("compareVersion", params);
            Object[] objs = new Object[] { clientVersions, this.compVersionSerMap, mismatchedComponents};
            checkResult = (Integer) method.invoke(iVersionManagerEx.newInstance(), objs);    
            
            log.info("Call product components versions compare checkresult is " + checkResult);   
            
            // For codes 1 and 2, every server component entry is parsed into
            // checkComponentVersionInfoMap so the detail dialog can show accepted server versions.
            // directUpgrade is cleared first, so only iscommon flags seen in this pass set it.
            if(1 == checkResult
                || 2 == checkResult)
            {
                directUpgrade = false;
                
                Set<String> servKeySet = compVersionSerMap.keySet();
                CheckComponentVersionInfo checkComponentVersionInfo = null;
                for(String compName : servKeySet)
                {
                    checkComponentVersionInfo = getClientVersionFromServer(compName);
                    checkComponentVersionInfoMap.put(compName, checkComponentVersionInfo);
                }                
            }
        }
        catch(ClassNotFoundException e )
        {
            // A missing class or method falls back to the built-in comparer with the same maps and
            // list, so the login is not blocked by configuration alone.
            log.error("product component comperer Class not found error.", e);
            checkResult = platformComponentVersionComparer(clientVersions, compVersionSerMap, mismatchedComponents);
        }
        catch(NoSuchMethodException e)
        {
            log.error("product component comperer has no such method error.", e);
            checkResult = platformComponentVersionComparer(clientVersions, compVersionSerMap, mismatchedComponents);
        }
        catch(Exception e)
        {
            log.error("product component comperer reflect with error.", e);
            // Other failures, such as an exception thrown by the product comparer, return the
            // CHECK_VERSION_FAILED constant as the code.
            checkResult = BaseConstants.CheckVersionResult.CHECK_VERSION_FAILED;
        }
        
        return checkResult;
    }
    
    /**
     * Platoform version  compare method.
     * 
     * @param clientVersions
     * @param compVersionSerMap
     * @param mismatchedComponents
     * @return the version compare result.
     */
    private int platformComponentVersionComparer(Map<String, String> clientVersions,
            Map<String, String> compVersionSerMap, List<String> mismatchedComponents)
    {
        // Keeps the largest per-component code seen, starting from VESION_MATCHED, so one
        // component with a missing list (2) outranks plain mismatches (1).
        int	checkResult = BaseConstants.CheckVersionResult.VESION_MATCHED;
        Set<String> servCompKeySet = compVersionSerMap.keySet();
        CheckComponentVersionInfo versionOfServ = null;
        // Becomes true only when the client itself holds something that differs: a non-empty
        // version that is not accepted, or a component the server does not list.
        boolean isClientMismatch = false;       
        
        for(String compName : servCompKeySet)
        {
            int result = 0;
            // clientVersion is null when the client lacks this component; platformVersionCompare
            // then reports 1, but isClientMismatch stays false.
            String clientVersion = clientVersions.get(compName);
            versionOfServ = getClientVersionFromServer(compName);
            // A null parse happens only when the server map holds this key with a null value. It
            // counts as code 1 and nothing is stored for it.
            if(null == versionOfServ)
            {
                mismatchedComponents.add(compName);
                result = 1;
            }
            else
            {
                checkComponentVersionInfoMap.put(compName, versionOfServ);
                // A parsed entry without a clients key has null versions and so gives code 2.
                result = platformVersionCompare(clientVersion, versionOfServ.getVersions());                    
                // The contains check keeps each name only once in the list.
                if(0 != result && !mismatchedComponents.contains(compName))
                {
                    mismatchedComponents.add(compName);
                    if(null != clientVersion && !clientVersion.isEmpty())
                    isClientMismatch = true;
                }
            }            
            checkResult = checkResult < result ? result : checkResult;
        }
        
        // Components known to the client but absent from the server are client-side mismatches:
        // each is added to the list, and a code of 0 is lifted to 1 while a 2 is left in place.
        if(!compVersionSerMap.keySet().containsAll(clientVersions.keySet()))
        {
            isClientMismatch = true;
            Set<String> clientCompKeyset = clientVersions.keySet();
            
            for(String compName : clientCompKeyset)
            {
                if(!compVersionSerMap.containsKey(compName))
                {
                    mismatchedComponents.add(compName);
                    
                    if(0 == checkResult)
                    {
                        checkResult = 1;
                    }
                }
            }
            
        }
        
        // When nothing on the client differs and no iscommon=true entry was seen, the result is
        // forced to matched. For example, if the server lists A and B and the client has only A at
        // an accepted version, B gives 1 but the login proceeds. directUpgrade is not reset here,
        // so a value set earlier on this instance still counts.
        if(!isClientMismatch && !this.directUpgrade)
        {
            log.info("platform check !isClientMismatch && !isDirectUpgrade() is retirning true");
            checkResult = BaseConstants.CheckVersionResult.VESION_MATCHED;
        }
        
        return checkResult;
    }

    /**
     * 
     * Get the component version from server.
     * 
     * @param compName
     * @return CheckComponentVersionInfo
     */
    private CheckComponentVersionInfo getClientVersionFromServer(String compName)
    {
        // Returns null both when the component is not in the server map and when its value is
        // null.
        String  versionValue = compVersionSerMap.get(compName);    
        if(versionValue == null)
        {
            return null;
        }
        
        String[] versions = null;
        int result = 0;
        // result stays 0 for every parsed entry and is passed unchanged to the constructor.
        boolean isCommon = false;
        
        // value format: key=value pairs separated by '|'
        String[] values = versionValue.split("\\|");
        String lhs = null, rhs = null;
        String[] valArray = null;
        // Each piece is split on '=' and only its first two parts are used; keys match
        // case-insensitively, and unknown keys or pieces without '=' are skipped. For example,
        // "iscommon=true|clients=V1,V2" gives isCommon true and versions {"V1", "V2"}, and a
        // repeated key overwrites the earlier value.
        for(String temp : values)
        {
            valArray = temp.split("=");
            if(null != valArray && valArray.length > 1)
            {
                lhs = valArray[0];
                rhs= valArray[1];
                
                if(lhs.equalsIgnoreCase("iscommon"))
                {
                    // Boolean.valueOf yields true only for "true" in any letter case; any other
                    // text gives false.
                    isCommon = Boolean.valueOf(rhs);
                }                
                else if(lhs.equalsIgnoreCase("clients"))
                {
                    versions = rhs.split(",");                    
                }
            }
            valArray = null;
        }
        
        // This only ever sets the shared flag, so one common component keeps directUpgrade true
        // for the rest of the pass.
        if(isCommon)
        {
            directUpgrade = true;
        }
        
        return new CheckComponentVersionInfo(compName, versions, isCommon, result);
    }
    
    /**
     * 
     * Show detail message dialog
     * 
     * @param clientVersions
     * @param mismatchedComponents
     * @param checkResult
     * @return int
     */
    private int showDetailDialog(Map<String, String> clientVersions, List<String> mismatchedComponents, int checkResult)
    {       
        Map<String, String[]> detailMsgMap = new HashMap<String, String[]>();
        // An empty mismatch list ends as matched without any dialog, even when the comparer
        // returned 1 or 2.
        if(mismatchedComponents.isEmpty())
        {
            return BaseConstants.CheckVersionResult.VESION_MATCHED;
        }
        formatComponentVersionMap(clientVersions, mismatchedComponents, detailMsgMap);

        // Row 0 holds the localized column headers, followed by one row per detailMsgMap entry, so
        // a name listed twice in mismatchedComponents appears once. Row order follows HashMap
        // iteration order.
        String[][] details = new String[detailMsgMap.size()+1][3];
        details[0][0] = ResourceProxy4Base.getInstance().getResource("componentName");
        details[0][1] = ResourceProxy4Base.getInstance().getResource("ClientComponentVersion");
        details[0][2] = ResourceProxy4Base.getInstance().getResource("ServerComponentVersion");
        
        if(!detailMsgMap.isEmpty())
        {
            Set<String> keySet = detailMsgMap.keySet();
            String compName = null;
            String[] versions = null;
            int idx = 1;
            for(Iterator<String> iter = keySet.iterator(); iter.hasNext();)
            {
                compName = iter.next();
                versions = detailMsgMap.get(compName);
                details[idx][0] = compName;
                details[idx][1] = versions[0];
                details[idx][2] = versions[1];
                idx++;
            }
        }
        
        // Only a 0 answer to the question dialog shown for code 1 leads to VERSION_NEED_UPDATE;
        // any other answer, and the error dialog for code 2, fails the check.
        int result = showDeatilDlg(checkResult, details);
        
        if(0 == result && 1 == checkResult)
        {
            return BaseConstants.CheckVersionResult.VERSION_NEED_UPDATE;
        }
        
        return BaseConstants.CheckVersionResult.CHECK_VERSION_FAILED;
    }
  
    /**
     * show  details.
     * 
     * @param checkResult
     * @param details
     * @return int
     */
    private int showDeatilDlg(int checkResult, String[][] details)
    {        
        // Code 1 shows a question dialog whose answer decides the upgrade; other codes, which here
        // can only be 2, show an error dialog asking for a manual update.
        if (checkResult == 1)
        {
            return DetailMessageDialog.showQuestionDlg(FrameworkUtilities.getMainFrame(), 
            ResourceProxy4Base.getInstance().getResource("Component_NoMatched_NeedUpdate"), 
            details);
        }
        else 
        {
            return DetailMessageDialog.showErrorDlg(FrameworkUtilities.getMainFrame(),
                    ResourceProxy4Base.getInstance().getResource("ComponentMisMatched_NeedManualUpdate"), 
                    details);
            
        }       
    }
    /**
     * format component version information
     * 
     * @param clientVersions
     * @param mismatchedComponents
     * @param detailMsgMap
     */
    private void formatComponentVersionMap(Map<String, String> clientVersions,
            List<String> mismatchedComponents, Map<String, String[]> detailMsgMap)
    {        
        CheckComponentVersionInfo checkComponentVersionInfo = null;
        String clientVersion = null;
        
        // Each mismatched name becomes a pair of client version and accepted server versions, with
        // "--" for anything unknown. For example, a client without the component and server
        // versions {"1.0", "1.1"} gives {"--", "1.0,1.1"}.
        for(String mCompName : mismatchedComponents)
        {
            checkComponentVersionInfo = checkComponentVersionInfoMap.get(mCompName);
            clientVersion = clientVersions.get(mCompName);
            if(null != checkComponentVersionInfo && null != checkComponentVersionInfo.getVersions())
            {
                String[] serverClientVersions = checkComponentVersionInfo.getVersions();
                int size = serverClientVersions.length;
                String[] versions = new String[2];
                versions[0] = null ==  clientVersion ? "--" : clientVersion; 
                StringBuilder serverVersion = new StringBuilder();
                for(int i = 0; i < size; i++ )
                {
                    serverVersion.append(serverClientVersions[i]).append(",");
                }
                // The trailing comma is cut off, and an empty server array shows "--".
                versions[1] = 0 == serverVersion.length() ? "--" :  serverVersion.substring(0, serverVersion.length()-1);
                detailMsgMap.put(mCompName, versions);
            }
            else
            {
                // Components with no parsed server info, or a parsed entry without a clients list,
                // show "--" on the server side.
                String[] versions = {null == clientVersion? "--" : clientVersion, "--"};
                detailMsgMap.put(mCompName, versions);
            } 
        }
    }
    
    /**
     * Return client version
     * 
     * @return version string
     */
    protected String getClientVersion()
    {
        // Protected so a subclass can supply the client version in place of MainProxy's version
        // ID.
        String clientVersion = MainProxy.getInstance().getVersionID();
        log.info("Client version is :" + clientVersion);
        return clientVersion; 
    }

    /**
     * get server version info.
     * 
     * @return
     * @throws Exception
     */
    private CheckVersionInfo getServerVersionInfo() throws Exception
    {
        // The RPC is wrapped in a SyncCommand whose call logs the elapsed time in milliseconds.
        SyncCommand version = new SyncCommand()
        {
          public Object call() throws Exception
          {
              log.info("begin to invoke getServerVersion...");
              long t1 = System.currentTimeMillis();
              CheckVersionInfo checkVersionInfo = RpcInvoker.getInstance().getServerVersion();
              long t2 = System.currentTimeMillis();
              log.info("finished getServerVersion. cost time = " + (t2-t1));
              return checkVersionInfo;
          }
        };
    
        // A false from startCall means the call failed; its stored exception is thrown so
        // checkVersion's catch turns it into the corbaerror message.
        if (!version.startCall())
        {
            throw version.getException();
        }
    
        return (CheckVersionInfo) version.getResult();
    }
    
    /**
     * Return client components version Map.
     * 
     * @return Client's components version ID map
     */
    protected Map<String, String> getClientCompVersions()  
    {
        // A null bundle array gives an empty map, which means the client reports no components.
        ResourceBundle[] resBundles = MainProxy.getInstance().getComponentVersionIDs();
        Map<String, String> compVersionMap = new HashMap<String, String>(2);   
        
        if (resBundles == null) 
        {
            return compVersionMap;   
        }

        this.getCompVersionMap(resBundles, compVersionMap);
        
        return compVersionMap;
    }

    /**
     * 
     * Get client version from resource bundle.
     * 
     * @param resBundles
     * @param compVersionMap
     */
    private void getCompVersionMap(ResourceBundle[] resBundles, Map<String, String> compVersionMap)
    {
        String version = null;
        String component = null;
        
        ResourceBundle resBu = null;
        Enumeration<String> keys = null;
        String key = "";
        String value = null;
        
        // Both keys are matched exactly and case-sensitively; other keys in a bundle are only
        // logged.
        String versionIDKey = "VersionID";
        String componentNameKey = "ComponentName";
        
        for(int index = 0; index < resBundles.length; index ++)
        {
            resBu = resBundles[index];
            
            // Null bundle entries and bundles without keys are skipped, so they add no map entry.
            if (resBu == null)
            {                
                log.info("No component resource configured in client");
                continue;
            }   
            
            keys = resBu.getKeys();
            if(keys == null)
            {
                log.info("There is not any key in resource file from client ");
                continue;
            }
            
            while(keys.hasMoreElements())
            {
                key = keys.nextElement();
                value = resBu.getString(key);
                
                if(key.equals(versionIDKey))
                {
                    version = value;			
                }
                else if (key.equals(componentNameKey))
                {
                    component = value;
                }
                log.info("Client component version: component : "+key+" version : "+value); 
            }
            // One entry is made per bundle: a bundle lacking ComponentName adds a null key, a
            // bundle lacking VersionID adds a null version, and a later bundle with the same name
            // overwrites the earlier one. Clearing both variables afterwards stops values from
            // carrying into the next bundle.
            compVersionMap.put(component, version);
            version = null;
            component = null;
        }
    }
  
    /**
     * 
     * get server component version.
     * 
     * @return
     * @throws Exception
     */
    @SuppressWarnings("unchecked")
    private Map<String, String> getServerComponentVersionInfo() throws Exception
    {
        
       // Same SyncCommand pattern as getServerVersionInfo; the cast below assumes the RPC returns
       // a map of component name to raw version string.
       SyncCommand version = new SyncCommand()
       {
          public Object call() throws Exception
          {
              log.info("begin to invoke getServercomponentVersion...");
              long t1 = System.currentTimeMillis();
              Map<String, String> map = RpcInvoker.getInstance().getServerComponentVersion();
              long t2 = System.currentTimeMillis();
              log.info(" finished getServercomponentVersion. cost time = " + (t2-t1));
              return map;
          }
        };
    
        // The rethrown exception is caught at once by checkComponentVersion, which reports
        // GetServerVersionListErr.
        if (!version.startCall())
        {
            throw version.getException();
        }
    
        return (Map<String, String>) version.getResult();
    }
    
    /**
     * 
     * config upgrade file parameter.
     * 
     * @param checkResult
     * @return
     */
    private int configUpgradeParas(int checkResult)
    {
        log.info("configUpdateParas, input result: " + checkResult);
        int result = checkResult;
        // Only code 1 is acted on; every other code is returned unchanged.
        if (1 == result)
        {
            try
            {
                // curIPPort[2] equal to "sslservermode" selects the SSL port and sets the static
                // GuiUtilForBase.isSSL flag, which is shared beyond this instance. A null
                // curIPPort, or one with fewer than three entries, throws here and turns the code
                // into 2.
                boolean isSSL = curIPPort[2].equals("sslservermode");
                GuiUtilForBase.isSSL = isSSL;
                log.info("updating parameters[], is SSL " + isSSL);
                // getUpdateInfo handles its own RPC errors, so an unreachable upgrade service
                // leaves an empty list in parameters[0] without turning the code into 2.
                parameters[0] = getUpdateInfo(isSSL);
            }
            catch (Exception e)
            {
                result = 2;
                log.error("configUpdateParas with error.", e);
            }
        }
        
        return result;
    }

    /**
     * Returns true only when a TCP connect completes within timeout milliseconds, where 0 waits
     * without limit. A non-numeric port, an unresolvable host, a refused or timed-out connection,
     * or a negative timeout all return false. The socket is closed in every case.
     */
    public static boolean tryConnect(String ip, String port, int timeout)
    {
        Socket socket = null;
        try
        {
            socket = new Socket();
            SocketAddress socketAddress = new InetSocketAddress(ip, Integer.valueOf(port));
            socket.connect(socketAddress, timeout);
            return true;
        }
        catch (Exception e)
        {
            log.error("", e);
            return false;
        }
        finally
        {
            try
            {
                if (socket != null) socket.close();
            }
            catch (Exception e)
            {
                log.error("", e);
            }
        }
    }

    /**
     * "true" in any letter case turns the reachability probe on; a missing or empty property, or
     * any other text, leaves it off.
     */
    public static boolean isUseAllIp()
    {
        String s = System.getProperty(SYSTEM_PROPERTY_USE_ALL_IP);
        if (null == s || s.isEmpty()) return false;

        try
        {
            return Boolean.valueOf(s);
        }
        catch (Exception e)
        {
            log.error("", e);
            return false;
        }
    }

    /**
     * For example, "2000" gives 2000 and "2s" fails to parse and gives 5000. A negative value is
     * returned as is, and tryConnect then reports false.
     */
    public static int getTestAllIpTimeout()
    {
        String s = System.getProperty(SYSTEM_PROPERTY_TEST_ALL_IP_TIMEOUT);
        if (null == s || s.isEmpty()) return SYSTEM_PROPERTY_DEFAULT_TIME_OUT;

        try
        {
            return Integer.valueOf(s);
        }
        catch (Exception e)
        {
            log.error("", e);
            return SYSTEM_PROPERTY_DEFAULT_TIME_OUT;
        }
    }

    /**
     * get CAU server info.
     * 
     * @return parameters ArrayList<String> store: 1. ip 2. port
     */
    private ArrayList<String> getUpdateInfo(boolean isSSL)
    {
        // The result is either empty or exactly two entries, an IP followed by a port.
        ArrayList<String> list = new ArrayList<String>(20);

        CAUServerInfo cauServerInfo = null;
        try
        {
            // An RPC error is logged and treated like an absent answer, so an empty list is
            // returned.
            cauServerInfo = RpcInvoker.getInstance().getCAUServerInfo();
        }
        catch (Exception ex)
        {
            log.error("get CAU server info with error.", ex);
        }

        if (cauServerInfo == null)
        {
            return list;
        }

        String serverIP = cauServerInfo.getServerIP();
        String commonPort = cauServerInfo.getCommonPort();
        String sslPort = cauServerInfo.getSslPort();

        // The address is translated before the null check, and a failed translation keeps the
        // original value.
        serverIP = getRealServerIP(serverIP);

        log.info("serverIP:" + serverIP + " commonPort:"
            + commonPort + " sslPort:" + sslPort);

        // Any missing field gives an empty list rather than a partial one.
        if (serverIP == null || commonPort == null || sslPort == null)
        {
            return list;
        }

        list.add(serverIP);

        String port = isSSL ? sslPort : commonPort;
        // With use_all_ip on and curIPPort[0] reachable on the chosen port within the timeout, the
        // address the client already uses replaces the server IP from CAUServerInfo; the port
        // always comes from CAUServerInfo. For example, with isSSL true the sslPort is both probed
        // and returned.
        if (isUseAllIp() && null!= curIPPort && curIPPort.length > 0
                                        && tryConnect(curIPPort[0], port, getTestAllIpTimeout()))
        {
            list.clear();
            list.add(curIPPort[0]);
        }
        list.add(port);

        return list;
    }

    /**
     * getValidIP is called with -1; a null result or any exception returns the input unchanged,
     * which may itself be null.
     */
    private static String getRealServerIP(String serverIP)
    {
        try
        {
            log.info("before getValidIP:" + serverIP);
            String ip = ClientUtilModule.getValidIP(serverIP, -1);
            log.info("after getValidIP:" + ip);
            return (ip==null) ? serverIP : ip;
        }
        catch (Exception e)
        {
            log.error("ClientUtilModule.getValidIP with error. ", e);
            return serverIP;
        }
    }
    
    /**
     * 
     * Get component version check error information.
     * 
     * @param checkResult
     * @return
     */    
    private Object[] getCompVersionCheckErrorInfo(int checkResult)
    {
        String errMessage = "";
        int updateResult  = BaseConstants.CheckVersionResult.CHECK_VERSION_FAILED;
        
        // Codes 0 and 1 set an updateType with no message, 2 fails with an empty message, 3 and 4
        // get specific messages, and any other code gets the generic CheckVersionErr text.
        switch(checkResult)
        {
            case 0:
                updateResult = BaseConstants.CheckVersionResult.VESION_MATCHED;
                break;
            case 1:
                updateResult = BaseConstants.CheckVersionResult.VERSION_NEED_UPDATE;
                break;
            case 2:
                break;
            case 3:
                errMessage = ResourceProxy4Base.getInstance().getResource("ClientVersionErr");                
                break;
            case 4:
                errMessage = ResourceProxy4Base.getInstance().getResource("ServerVersionListErr");                  
                break;
            default:
                errMessage = ResourceProxy4Base.getInstance().getResource("CheckVersionErr"); 
                log.info("Check components' version with error result.");
                break; 
        }
        
        Object[] result = {errMessage,updateResult};
        
        return result;
    }
    
    /**
     * Show error message if necessary.
     * 
     * @param result Version check info.
     */
    protected void showErrorMessage(VersionCheckInfo result)
    {
        // Nothing is shown when GuiUtilForBase.isbExit() reports true.
        if(GuiUtilForBase.isbExit())
            return;
        
        // A null result or an empty message is skipped; this is what keeps component codes 1 and 2
        // silent after their dialog.
        if(result == null 
                || result.message == null
                || result.message.length() <= 0)
        {
            return;
        }
        
        guiUtil.showMessageEx(result.message);
    }
    
    /**
     * Single slot filled by configUpgradeParas with the list from getUpdateInfo; it stays null
     * until that step completes without throwing.
     */
    private Object[] parameters = new Object[1];
    
    /**
     * Handle update client.
     */
    private void handleUpdate()
    {
        // Hands the whole array, with the upgrade address list in slot 0, to UpgradeClient.
        UpgradeClient.getInstance().handleUpdateClient(parameters);
    }   
}
