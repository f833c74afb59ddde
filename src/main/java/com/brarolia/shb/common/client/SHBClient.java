/*
 * Wraps an MspClient with one method per remote action. Each method builds an MspAction from a
 * service code, an action name, the caller's LoginInfo and named parameters, then hands it to
 * invote, the only place that sends. invote refuses to send when the MspClient is missing or, when
 * a Context is present, when AppUtil reports no network. It then fills any blank account, account
 * type, path and via before delegating. Results come back only as the int from MspClient.invote
 * and through the listener passed in, and the class keeps no state besides its two constructor
 * fields.
 */
package com.brarolia.shb.common.client;

import android.content.Context;

import com.brarolia.rpc.core.common.StringUtils;
import com.brarolia.sdk.MspClient;
import com.brarolia.sdk.action.MspAction;
import com.brarolia.sdk.action.MspActionListener;
import com.brarolia.sdk.base.LoginInfo;
import com.brarolia.sdk.base.MspMessage;
import com.brarolia.sdk.utils.SecurityUtils;
import com.brarolia.shb.SHBConstants;
import com.brarolia.shb.base.exception.SHBException;
import com.brarolia.shb.common.model.SHBBaby;
import com.brarolia.shb.common.model.SHBBinding;
import com.brarolia.shb.common.model.SHBRegion;
import com.brarolia.shb.common.model.SHBStatus;
import com.brarolia.shb.common.model.SHBUser;
import com.brarolia.shb.common.utils.AppUtil;

import java.util.Date;

public class SHBClient
{
    /**
     * Every request passes through this client; when it is null, invote throws before looking at
     * the action, so every request method fails the same way.
     */
    private MspClient mspClient;

    /**
     * Used only for the network check in invote; a null Context turns that check off instead of
     * failing.
     */
    private Context context;

    /**
     * Neither argument is checked here, so a null MspClient shows up only when the first request
     * reaches invote.
     */
    public SHBClient(MspClient mspClient, Context context)
    {
        this.mspClient = mspClient;
        this.context = context;
    }

    /**
     * 通用action请求方法
     * 
     * @param action
     * @param actionListener
     * @return
     * @throws SHBException
     */
    public int invote(MspAction action, MspActionListener actionListener)
            throws Exception
    {
        // Checked before the network so that a missing client is reported even when the device is
        // offline; in both cases SHBException is thrown and nothing is sent.
        if (mspClient == null)
        {
            throw new SHBException("MspClient is not initialized!");
        }

        // The network check runs only with a Context, so a client built with a null Context sends
        // without asking AppUtil.
        if (context != null)
        {
            if (!AppUtil.checkNetWork(context))
            {
                throw new SHBException("Network is invalid!");
            }
        }

        // Request methods install the caller's LoginInfo as given, so a null one is replaced here
        // by an empty LoginInfo that the next steps fill with defaults.
        if (action.getLoginInfo() == null)
        {
            action.setLoginInfo(new LoginInfo());
        }

        // A blank account becomes the anonymous "anonymousness" account of type "uid"; a non-blank
        // account is left alone, and so is its account type, which is set only together with the
        // default account.
        if (StringUtils.isEmpty(action.getLoginInfo().getAccount()))
        {
            action.getLoginInfo().setAccount("anonymousness");
            action.getLoginInfo().setAccountType("uid");
        }

        // Path is filled only when blank, with one of two fixed strings chosen by the setting's
        // keep-alive flag; a caller-supplied path is always kept.
        if (StringUtils.isEmpty(action.getLoginInfo().getPath()))
        {
            if (mspClient.getSetting().isKeepAlive())
            {
                action.getLoginInfo().setPath(",UE:1");
            }
            else
            {
                action.getLoginInfo().setPath(",UE:0");
            }
        }

        // Via follows the same rule as path but is tested on its own, so a LoginInfo that already
        // has a path but no via still gets via filled.
        if (StringUtils.isEmpty(action.getLoginInfo().getVia()))
        {
            if (mspClient.getSetting().isKeepAlive())
            {
                action.getLoginInfo().setVia(",UE:1");
            }
            else
            {
                action.getLoginInfo().setVia(",UE:0");
            }
        }

        // The int from MspClient.invote is returned unchanged; the reply itself arrives through
        // actionListener.
        return mspClient.invote(action, actionListener);
    }
    
    /**
     * Anonymous sign-in that sends only the language. The account is set here, so invote's
     * default-account step finds it filled and leaves it as it is. Unlike login, no TermInfo class
     * name or terminal parameters are attached.
     */
    public int hello(String lang,MspActionListener listener) throws Exception{
    	MspAction action = new MspAction();
    	action.setMsgType(MspMessage.MsgType.SIGNIN_REQ);
        action.setServiceCode("1000");
        action.getLoginInfo().setAccount("anonymousness");
        action.getLoginInfo().setAccountType("uid");

        action.setActionName("Signin");
        action.getParameters().add("language",
                lang);
        
        return invote(action, listener);
    }

    /**
     * 用户注册
     * 
     * @param loginInfo
     * @param passcode
     * @param listener
     * @return
     * @throws SHBException
     */
    public int register(LoginInfo loginInfo, String passcode,
            MspActionListener listener) throws Exception
    {
        // The caller's LoginInfo carries the account being registered; the passcode is sent as
        // given under "Passcode", the same key forgetPassword uses.
        MspAction action = new MspAction();
        action.setMsgType(MspMessage.MsgType.SIGNUP_REQ);
        action.setServiceCode("1000");
        action.setLoginInfo(loginInfo);

        action.setActionName("Signup");
        action.getParameters().add("Passcode", passcode);

        return invote(action, listener);
    }

    /**
     * 用户登录
     * 
     * @param loginInfo
     * @param lang
     * @param listener
     * @return
     * @throws SHBException
     */
    public int login(LoginInfo loginInfo,  String lang,
            MspActionListener listener) throws Exception
    {
        MspAction action = new MspAction();
        action.setMsgType(MspMessage.MsgType.SIGNIN_REQ);
        action.setServiceCode("1000");
        action.setLoginInfo(loginInfo);

        action.setActionName("Signin");
        // Login, unlike hello, names the TermInfo class and may carry the terminal parameters kept
        // in the client setting.
        action.setClassName("TermInfo");
        // When the setting holds terminal parameters they become the action's parameter
        // collection, and "language" is then added to that collection; otherwise "language" goes
        // into the action's own parameters.
        if(mspClient.getSetting().getTermParams() != null)
            action.setParameters(mspClient.getSetting().getTermParams());
        action.getParameters().add("language",
                lang);

        return invote(action, listener);
    }

    /**
     * 用户登出
     * 
     * @param loginInfo
     * @param listener
     * @return
     * @throws SHBException
     */
    public int logout(LoginInfo loginInfo, MspActionListener listener)
            throws Exception
    {
        MspAction action = new MspAction();
        // Uses the same SIGNIN_REQ message type and service code as login; it differs only in the
        // action name Signout and in sending no parameters.
        action.setMsgType(MspMessage.MsgType.SIGNIN_REQ);
        action.setServiceCode("1000");
        action.setLoginInfo(loginInfo);

        action.setActionName("Signout");

        return invote(action, listener);
    }

    /**
     * 获取验证码
     * 
     * @param loginInfo
     * @param lang
     * @param telNumber
     * @param listener
     * @return
     * @throws SHBException
     */
    public int getPasscode(LoginInfo loginInfo,  String lang,
            String telNumber, MspActionListener listener)throws Exception
    {
        MspAction action = new MspAction();
        // No message type is set here, unlike the sign-in and sign-up methods, so the action keeps
        // whatever type MspAction starts with.
        action.setServiceCode("1000");
        // The account is always anonymous, whether or not loginInfo is given, so invote's
        // default-account step never applies to this request.
        action.getLoginInfo().setAccount("anonymousness");
        action.getLoginInfo().setAccountType("uid");

        // When loginInfo is given, only its login id, token and token expiry are copied, so a
        // signed-in caller's session travels with the anonymous account; with null, the request is
        // fully anonymous.
        if (loginInfo != null)
        {
            action.getLoginInfo().setLoginId(loginInfo.getLoginId());
            action.getLoginInfo().setToken(loginInfo.getToken());
            action.getLoginInfo().setTokenExpires(loginInfo.getTokenExpires());
        }

        action.setActionName("GetPasscode");

        action.getParameters().add("UserTel", telNumber);
        action.getParameters().add("language",
                lang);

        return invote(action, listener);
    }

    /**
     * 重置密码
     * 
     * @param loginInfo
     * @param telNumber
     * @param passcode
     * @param newPwd
     * @param listener
     * @return
     * @throws SHBException
     */
    public int forgetPassword(LoginInfo loginInfo, String telNumber,
            String passcode, String newPwd, MspActionListener listener) throws Exception
    {
        MspAction action = new MspAction();
        action.setServiceCode("1000");
        action.setLoginInfo(loginInfo);

        // Shares the action name with changeMyPassword; this form identifies the user by phone
        // number and passcode instead of relying on a session.
        action.setActionName("ResetPassword");

        action.getParameters().add("UserTel", telNumber);
        // The new password goes through SecurityUtils.MD5.encrypt before it is added, while the
        // phone number and passcode are sent as given.
        action.getParameters().add("NewPassword",
                SecurityUtils.MD5.encrypt(newPwd));
        action.getParameters().add("Passcode", passcode);
        return invote(action, listener);
    }

    /**
     * 重置账号密码
     * 
     * @param loginInfo
     * @param newPwd
     * @param listener
     * @return
     * @throws SHBException
     */
    public int changeMyPassword(LoginInfo loginInfo, String newPwd,
            MspActionListener listener) throws Exception
    {
        MspAction action = new MspAction();
        action.setServiceCode("1000");
        action.setLoginInfo(loginInfo);

        // Same action as forgetPassword but without UserTel or Passcode, so which account changes
        // is decided only by the session in loginInfo.
        action.setActionName("ResetPassword");

        action.getParameters().add("NewPassword",
                SecurityUtils.MD5.encrypt(newPwd));
        return invote(action, listener);
    }

    /**
     * 查询账户下所绑定的手表列表
     * 
     * @param loginInfo
     * @param listener
     * @return
     * @throws SHBException
     */
    public int getMyBindingList(LoginInfo loginInfo,
            MspActionListener listener) throws Exception
    {
        MspAction action = new MspAction();
        action.setServiceCode("1020");
        action.setLoginInfo(loginInfo);

        // Sends no parameters; the account whose bindings are listed comes only from loginInfo.
        action.setActionName("GetMyBindingList");

        return invote(action, listener);
    }

    /**
     * 查询账户下所绑定的手表详细信息
     * 
     * @param loginInfo
     * @param termId
     * @param listener
     * @return
     * @throws Exception
     * @throws SHBException
     */
    public int getMyBindingDetail(LoginInfo loginInfo, String termId,
            MspActionListener listener) throws Exception
    {

        MspAction action = new MspAction();
        action.setServiceCode("1020");
        action.setLoginInfo(loginInfo);

        action.setActionName("GetMyBindingDetail");

        action.getParameters().add("TermId", termId);

        return invote(action, listener);
    }

    /**
     * 获取最后一次位置信息
     * 
     * @param loginInfo
     * @param termId
     * @param listener
     * @return
     * @throws SHBException
     */
    public int getLatestPosition(LoginInfo loginInfo, String termId,
            MspActionListener listener) throws Exception
    {
        MspAction action = new MspAction();
        action.setServiceCode("1020");
        action.setLoginInfo(loginInfo);

        action.setActionName("GetLatestPosition");

        action.getParameters().add("TermId", termId);

        return invote(action, listener);
    }

    /**
     * 绑定手表详细信息
     * 
     * @param loginInfo
     * @param shbBinding
     * @param listener
     * @return
     * @throws Exception
     * @throws SHBException
     */
    public int binding(LoginInfo loginInfo, SHBBinding shbBinding,
            MspActionListener listener) throws Exception
    {

        MspAction action = new MspAction();
        action.setServiceCode("1020");
        action.setLoginInfo(loginInfo);

        action.setActionName("Binding");

        // With a null shbBinding the Binding action is sent with no parameters at all.
        if (shbBinding != null)
        {
            // Every null field is replaced by an empty string, so each key is always present. For
            // example, a binding with only a TermId still sends PhoneNum, SOSDial and BabyParent
            // as "".
            action.getParameters().add(
                    "TermId",
                    shbBinding.getTermId() == null ? "" : shbBinding.getTermId());
            action.getParameters().add("PhoneNum",
                    shbBinding.getPhone() == null ? "" : shbBinding.getPhone());
            action.getParameters().add(
                    "SOSDial",
                    shbBinding.getSosDial() == null ? "" : shbBinding
                            .getSosDial());
            action.getParameters().add(
                    "BabyParent",
                    shbBinding.getRealation() == null ? "" : shbBinding
                            .getRealation());
            // The six baby keys are added only when a baby is attached; without one, just the four
            // binding keys go out.
            SHBBaby baby = shbBinding.getBaby();
            if (baby != null)
            {
                action.getParameters().add(
                        "BabyNickname",
                        baby.getNickname() == null ? "" : baby.getNickname());
                action.getParameters().add(
                        "BabyGender",
                        baby.getGender() == null ? "" : baby.getGender());
                action.getParameters().add(
                        "BabyBirthDay",
                        baby.getBirthday() == null ? "" : baby.getBirthday());
                action.getParameters().add(
                        "BabySchool",
                        baby.getSchool() == null ? "" : baby.getSchool());
                action.getParameters().add(
                        "BabyClassroom",
                        baby.getClassroom() == null ? "" : baby.getClassroom());
                action.getParameters().add(
                        "BabySchoolAddress",
                        baby.getSchoolAddress() == null ? "" : baby
                                .getSchoolAddress());
            }

        }

        return invote(action, listener);
    }

    /**
     * 删除绑定手表
     * 
     * @param loginInfo
     * @param shbBinding
     * @param listener
     * @return
     * @throws Exception
     * @throws SHBException
     */
    public int unbinding(LoginInfo loginInfo, SHBBinding shbBinding,
            MspActionListener listener) throws Exception
    {

        MspAction action = new MspAction();
        action.setServiceCode("1020");
        action.setLoginInfo(loginInfo);

        action.setActionName("Unbinding");

        // Only the terminal id and phone number identify the binding to remove; null fields become
        // empty strings as in binding, and a null shbBinding sends no parameters.
        if (shbBinding != null)
        {
            action.getParameters().add(
                    "TermId",
                    shbBinding.getTermId() == null ? "" : shbBinding.getTermId());
            action.getParameters().add("PhoneNum",
                    shbBinding.getPhone() == null ? "" : shbBinding.getPhone());
        }

        return invote(action, listener);
    }

    /**
     * 获取位置列表（最新50条）
     * 
     * @param loginInfo
     * @param termId
     * @param listener
     * @return
     * @throws SHBException
     */
    public int getPositionList(LoginInfo loginInfo, String termId, MspActionListener listener) throws Exception
    {
        MspAction action = new MspAction();
        action.setServiceCode("1020");
        action.setLoginInfo(loginInfo);

        action.setActionName("GetPositionList");

        action.getParameters().add("TermId", termId);
        // The page is fixed: starting at line number 0, in DESC order, 50 lines, direction NEXT.
        // Callers cannot page further through this method.
        action.getParameters().add("LineNo", 0);
        action.getParameters().add("Order", "DESC");
        action.getParameters().add("Line", 50);
        action.getParameters().add("Direct", "NEXT");

        return invote(action, listener);
    }

    public int getPositionListByDay(LoginInfo loginInfo, String termId,
            Date date, long maxSeq, MspActionListener listener)
            throws Exception
    {
        MspAction action = new MspAction();
        action.setServiceCode("1020");
        action.setLoginInfo(loginInfo);
        action.setActionName("GetPositionListByDay");

        action.getParameters().add("TermId", termId);
        // Date.getYear counts years from 1900, so 1900 is added back to send the full year.
        action.getParameters().add("Year", date.getYear() + 1900);
        // Date.getMonth is zero-based, so 1 is added; January, returned as 0, is sent as 1.
        // getDate on the next line is already 1-based and needs no shift.
        action.getParameters().add("Month", date.getMonth() + 1);
        action.getParameters().add("Day", date.getDate());
        // maxSeq is sent unchanged as a long next to the day fields; date must not be null, or the
        // getYear call throws NullPointerException before anything is sent.
        action.getParameters().add("MaxSeq", maxSeq);

        return invote(action, listener);
    }

    /**
     * 获取区域列表
     * 
     * @param loginInfo
     * @param termId
     * @param listener
     * @return
     * @throws SHBException
     */
    public int getMyRegionList(LoginInfo loginInfo, String termId,
            MspActionListener listener) throws Exception
    {
        MspAction action = new MspAction();
        action.setServiceCode("1020");
        action.setLoginInfo(loginInfo);

        action.setActionName("GetMyRegionList");

        // AccountId is always sent empty; the account comes from loginInfo, and only TermId
        // narrows the list.
        action.getParameters().add("AccountId", "");

        action.getParameters().add("TermId", termId);

        return invote(action, listener);
    }

    /**
     * 设置区域
     * 
     * @param loginInfo
     * @param operation
     * @param region
     * @param termId
     * @param listener
     * @return
     * @throws SHBException
     */
    public int setMyRegion(LoginInfo loginInfo, String operation,
            SHBRegion region, String termId, MspActionListener listener)
            throws Exception
    {
        MspAction action = new MspAction();
        action.setServiceCode("1020");
        action.setLoginInfo(loginInfo);

        action.setActionName("SetMyRegion");

        // The operation string is passed through unchanged; region must be non-null, because its
        // getters are read before invote runs.
        action.getParameters().add("OP", operation);
        action.getParameters().add("RegionId", region.getMspId());
        action.getParameters().add("Name", region.getRegionName());
        // Latitude is multiplied by 100.0 before transLonLat6, so 31.5 enters it as 3150.0; the
        // result is sent as a string, and longitude below takes the same path.
        action.getParameters().add(
                "LAT",
                String.valueOf((SHBConstants.transLonLat6(region.getLat() * 100.0))));
        action.getParameters().add(
                "LON",
                String.valueOf((SHBConstants.transLonLat6(region.getLon() * 100.0))));
        // Radius, alarm method and maximum stay are sent exactly as the region holds them, with no
        // unit conversion.
        action.getParameters().add("R", region.getRadius());
        action.getParameters().add("AlarmMethod", region.getAlarmMethod());
        action.getParameters().add("MaxStayInMinutes", region.getMaxStayin());

        action.getParameters().add("TermId", termId);

        return invote(action, listener);
    }

    /**
     * 手表自主上报
     * 
     * @param loginInfo
     * @param termId
     * @param phoneNum
     * @param listener
     * @return
     * @throws Exception
     */
    public int letReport(LoginInfo loginInfo, String termId, String phoneNum,
            MspActionListener listener) throws Exception
    {
        MspAction action = new MspAction();
        action.setServiceCode("1020");
        action.setLoginInfo(loginInfo);

        action.setActionName("LetReport");

        // The phone number goes under TermPhoneNum here, not PhoneNum as in binding and letDial.
        action.getParameters().add("TermId", termId);
        action.getParameters().add("TermPhoneNum", phoneNum);

        return invote(action, listener);
    }

    /**
     * 获取用户信息
     * 
     * @param loginInfo
     * @param listener
     * @return
     * @throws Exception
     */
    public int getUserInfo(LoginInfo loginInfo, MspActionListener listener)
            throws Exception
    {
        MspAction action = new MspAction();
        action.setServiceCode("1000");
        action.setLoginInfo(loginInfo);

        action.setActionName("GetUserInfo");

        return invote(action, listener);
    }

    /**
     * 修改用户信息
     * 
     * @param loginInfo
     * @param shbUser
     * @param listener
     * @return
     * @throws Exception
     */
    public int modifyUserInfo(LoginInfo loginInfo, SHBUser shbUser,
            MspActionListener listener) throws Exception
    {
        MspAction action = new MspAction();
        action.setServiceCode("1000");
        action.setLoginInfo(loginInfo);

        action.setActionName("ModifyUserInfo");

        // Values are sent as SHBUser returns them, with no null-to-empty replacement as in
        // binding; shbUser itself must be non-null.
        action.getParameters().add("HomeMail", shbUser.getMail());
        action.getParameters().add("QQ", shbUser.getQq());
        action.getParameters().add("NickName", shbUser.getName());
        action.getParameters().add("HomeAddress", shbUser.getAddress());
        action.getParameters().add("Gender", shbUser.getGender());

        return invote(action, listener);
    }

    /**
     * 设置设备参数
     * 
     * @param loginInfo
     * @param termId
     * @param delete
     * @param SOSDial
     * @param listener
     * @return
     * @throws Exception
     */
    public int setTermParams(LoginInfo loginInfo, String termId, String delete,
            String SOSDial, MspActionListener listener) throws Exception
    {
        MspAction action = new MspAction();
        action.setServiceCode("1020");
        action.setLoginInfo(loginInfo);

        action.setActionName("SetTermParams");

        action.getParameters().add("TermId", termId);
        // The delete flag and SOS number are both plain strings passed through unchanged.
        action.getParameters().add("Delete", delete);
        action.getParameters().add("SOSDial", SOSDial);

        return invote(action, listener);
    }

    /**
     * 获取手表参数
     * 
     * @param loginInfo
     * @param termId
     * @param listener
     * @return
     * @throws Exception
     */
    public int getTermParams(LoginInfo loginInfo, String termId,
            MspActionListener listener) throws Exception
    {
        MspAction action = new MspAction();
        action.setServiceCode("1020");
        action.setLoginInfo(loginInfo);

        action.setActionName("GetTermParams");

        action.getParameters().add("TermId", termId);

        return invote(action, listener);
    }

    /**
     * 让手表拨打电话
     * 
     * @param loginInfo
     * @param termId
     * @param phoneNum
     * @param Dial
     * @param listener
     * @return
     * @throws Exception
     */
    public int letDial(LoginInfo loginInfo, String termId, String phoneNum,
            int Dial, MspActionListener listener) throws Exception
    {
        MspAction action = new MspAction();
        action.setServiceCode("1020");
        action.setLoginInfo(loginInfo);

        action.setActionName("LetDial");

        action.getParameters().add("TermId", termId);
        // Dial is sent as the int given; the phone number is added after it under PhoneNum.
        action.getParameters().add("Dial", Dial);
        action.getParameters().add("PhoneNum", phoneNum);

        return invote(action, listener);
    }

    /**
     * 取得APP最新文案
     * 
     * @param loginInfo
     * @param lang
     * @param listener
     * @return
     * @throws Exception
     */
    public int getAppProfile(LoginInfo loginInfo, String lang,
            MspActionListener listener) throws Exception
    {
        MspAction action = new MspAction();
        action.setServiceCode("1020");
        action.setLoginInfo(loginInfo);

        action.setActionName("GetAppProfile");

        // AppId is a fixed literal sent with every call, not taken from the client setting.
        action.getParameters().add("AppId", "10202");
        action.getParameters().add("language", lang);

        return invote(action, listener);
    }

    /**
     * 获取宝贝信息
     * 
     * @param loginInfo
     * @param babyId
     * @param update
     * @param listener
     * @return
     * @throws Exception
     * @deprecated
     */
    @Deprecated
    public int getBabyInfo(LoginInfo loginInfo, long babyId, int update,
            MspActionListener listener) throws Exception
    {
        MspAction action = new MspAction();
        action.setServiceCode("1020");
        action.setLoginInfo(loginInfo);

        action.setActionName("GetBabyInfo");

        // Deprecated form that identifies the baby by BabyId; the overload below sends TermId
        // instead. Both pass Update unchanged.
        action.getParameters().add("BabyId", babyId);
        action.getParameters().add("Update", update);

        return invote(action, listener);
    }

    /**
     * 取宝贝信息
     * 
     * @param loginInfo
     * @param termId
     * @param update
     * @param listener
     * @return
     * @throws Exception
     */
    public int getBabyInfo(LoginInfo loginInfo, String termId, int update,
            MspActionListener listener) throws Exception
    {
        MspAction action = new MspAction();
        action.setServiceCode("1020");
        action.setLoginInfo(loginInfo);
        
        action.setActionName("GetBabyInfo");
        
        // Same GetBabyInfo action as the deprecated overload, keyed by the terminal id.
        action.getParameters().add("TermId", termId);
        action.getParameters().add("Update", update);
        
        return invote(action, listener);
    }

    /**
     * 设置宝贝基本信息
     * 
     * @param loginInfo
     * @param termId
     * @param baby
     * @param listener
     * @return
     * @throws Exception
     */
    public int setBabyInfo(LoginInfo loginInfo, String termId, SHBBaby baby,
            MspActionListener listener) throws Exception
    {
        MspAction action = new MspAction();
        action.setServiceCode("1020");
        action.setLoginInfo(loginInfo);
        
        action.setActionName("SetBabyInfo");
        // Baby keys match those in binding plus height and weight, but values are sent without
        // null-to-empty replacement, and BabyParent comes from the baby's getRelationship. baby
        // must be non-null.
        action.getParameters().add("TermId", termId);
        action.getParameters().add("BabyNickname", baby.getNickname());
        action.getParameters().add("BabyGender", baby.getGender());
        action.getParameters().add("BabyBirthDay", baby.getBirthday());
        action.getParameters().add("BabySchool", baby.getSchool());
        action.getParameters().add("BabyClassroom", baby.getClassroom());
        action.getParameters().add("BabySchoolAddress", baby.getSchoolAddress());
        action.getParameters().add("BabyHeight", baby.getHeight());
        action.getParameters().add("BabyWeight", baby.getWeight());
        action.getParameters().add("BabyParent", baby.getRelationship());
        
        return invote(action, listener);
    }

    /**
     * 取得家长关系设定
     * 
     * @param loginInfo
     * @param termId
     * @param listener
     * @return
     * @throws Exception
     */
    public int getBabyRelationship(LoginInfo loginInfo, String termId,
            MspActionListener listener) throws Exception
    {
        MspAction action = new MspAction();
        action.setServiceCode("1020");
        action.setLoginInfo(loginInfo);

        action.setActionName("GetBabyRelationship");

        // Only TermId is sent; the parent side of the relationship comes from loginInfo.
        action.getParameters().add("TermId", termId);

        return invote(action, listener);
    }

    /**
     * 设置家长关系类型
     * 
     * @param loginInfo
     * @param termId
     * @param relationshipName
     * @param listener
     * @return
     * @throws Exception
     */
    public int setBabyRelationship(LoginInfo loginInfo, String termId,
            String relationshipName, MspActionListener listener)
            throws Exception
    {
        MspAction action = new MspAction();
        action.setServiceCode("1020");
        action.setLoginInfo(loginInfo);

        action.setActionName("SetBabyRelationship");

        action.getParameters().add("TermId", termId);
        // The relationship name is sent as given under RelationshipName.
        action.getParameters().add("RelationshipName", relationshipName);

        return invote(action, listener);
    }

    /**
     * 强制绑定
     * 
     * @param loginInfo
     * @param termId
     * @param listener
     * @return
     * @throws Exception
     */
    public int forceBinding(LoginInfo loginInfo, String termId,
            MspActionListener listener) throws Exception
    {
        MspAction action = new MspAction();
        action.setServiceCode("1020");
        action.setLoginInfo(loginInfo);

        action.setActionName("ForceBinding");

        // Sends only TermId, unlike binding, which also carries the phone number, SOS dial and
        // baby fields.
        action.getParameters().add("TermId", termId);

        return invote(action, listener);
    }

    /**
     * 内容推送
     * 
     * @param loginInfo
     * @param termId
     * @param content
     * @param listener
     * @return
     * @throws Exception
     */
    public int setMsg(LoginInfo loginInfo, String termId, String content,
            MspActionListener listener) throws Exception
    {
        MspAction action = new MspAction();
        action.setServiceCode("1020");
        action.setLoginInfo(loginInfo);
        
        // The action name is ShowText, and the content goes under the Text key.
        action.setActionName("ShowText");
        
        action.getParameters().add("TermId", termId);
        action.getParameters().add("Text", content);
        
        return invote(action, listener);
    }
    
    /**
     * 获得定位模式
     * @param loginInfo
     * @param termId
     * @param listener
     * @return
     * @throws Exception
     */
    public int getPosRate(LoginInfo loginInfo, String termId, MspActionListener listener) throws Exception {
        MspAction action = new MspAction();
        action.setServiceCode("1020");
        action.setLoginInfo(loginInfo);

        // Maps to GetLocateMode; only the terminal id is sent.
        action.setActionName("GetLocateMode");

        action.getParameters().add("TermId", termId);

        return invote(action, listener);
    }
    
    /**
     * 设置定位模式
     * @param loginInfo
     * @param termId
     * @param mode
     * @param freq
     * @param listener
     * @return
     * @throws Exception
     */
    public int setPosRate(LoginInfo loginInfo, String termId, String mode,
            String freq, MspActionListener listener) throws Exception {
        MspAction action = new MspAction();
        action.setServiceCode("1020");
        action.setLoginInfo(loginInfo);

        action.setActionName("SetLocateMode");

        action.getParameters().add("TermId", termId);
        // Mode and frequency are strings passed through unchanged under Mode and Freq.
        action.getParameters().add("Mode", mode);
        action.getParameters().add("Freq", freq);

        return invote(action, listener);
    }


    /**
     * 设置宝贝信息
     * 
     * @param loginInfo
     * @param baby
     * @param listener
     * @return
     * @throws Exception
     * @deprecated
     */
    @Deprecated
    public int setBabyInfo(LoginInfo loginInfo, SHBBaby baby,
            MspActionListener listener) throws Exception
    {
        MspAction action = new MspAction();
        action.setServiceCode("1020");
        action.setLoginInfo(loginInfo);

        action.setActionName("SetBabyInfo");
        // Deprecated form keyed by BabyId with no TermId; otherwise the same keys and values as
        // the TermId overload of setBabyInfo.
        action.getParameters().add("BabyId", baby.getBabyId());
        action.getParameters().add("BabyNickname", baby.getNickname());
        action.getParameters().add("BabyGender", baby.getGender());
        action.getParameters().add("BabyBirthDay", baby.getBirthday());
        action.getParameters().add("BabySchool", baby.getSchool());
        action.getParameters().add("BabyClassroom", baby.getClassroom());
        action.getParameters().add("BabySchoolAddress",
                baby.getSchoolAddress());
        action.getParameters().add("BabyHeight", baby.getHeight());
        action.getParameters().add("BabyWeight", baby.getWeight());
        action.getParameters().add("BabyParent", baby.getRelationship());

        return invote(action, listener);
    }

    /**
     * 删除报警信息
     * 
     * @param loginInfo
     * @param shbStatus
     * @param listener
     * @return
     * @throws Exception
     */
    public int deleteAlarmInfo(LoginInfo loginInfo, SHBStatus shbStatus,
            MspActionListener listener) throws Exception
    {
        MspAction action = new MspAction();
        action.setServiceCode("1020");
        action.setLoginInfo(loginInfo);

        action.setActionName("SetPoiTraceNormal");

        // TraceId comes from the status line number and MvdId from its id; OP is fixed to
        // "delete". shbStatus must be non-null.
        action.getParameters().add("TraceId", shbStatus.getLineNo());
        action.getParameters().add("MvdId", shbStatus.getId());
        action.getParameters().add("OP", "delete");

        return invote(action, listener);
    }

    public int releaseAlarmInfo(LoginInfo loginInfo, SHBStatus shbStatus,
            MspActionListener listener) throws Exception
    {
        MspAction action = new MspAction();
        action.setServiceCode("1020");
        action.setLoginInfo(loginInfo);

        // Sends only the status id under MvdId, the same value deleteAlarmInfo sends, without a
        // trace id or an operation.
        action.setActionName("Unalarm");

        action.getParameters().add("MvdId", shbStatus.getId());

        return invote(action, listener);
    }

    public int tracing(LoginInfo loginInfo, String termId, int trace,
            MspActionListener listener) throws Exception
    {
        MspAction action = new MspAction();
        action.setServiceCode("1020");
        action.setLoginInfo(loginInfo);

        action.setActionName("Tracing");

        action.getParameters().add("TermId", termId);
        // The trace int is sent unchanged together with the terminal id.
        action.getParameters().add("Trace", trace);

        return invote(action, listener);
    }

    /**
     * 获取推送列表
     * 
     * @param loginInfo
     * @param maxSeq
     * @param listener
     * @return
     * @throws Exception
     */
    public int getRemindList(LoginInfo loginInfo, long maxSeq,
            MspActionListener listener) throws Exception
    {
        MspAction action = new MspAction();
        action.setServiceCode("1020");
        action.setLoginInfo(loginInfo);
        action.setActionName("GetRemindList");
        // MaxSeq is the only parameter; the list is not scoped to a terminal, only to the account
        // in loginInfo.
        action.getParameters().add("MaxSeq", maxSeq);

        return invote(action, listener);
    }

    /**
     * SHBClientFactory reaches the underlying client through this to register events and to start
     * or stop it.
     */
    public MspClient getMspClient()
    {
        return mspClient;
    }

    /**
     * SHBClientFactory's event listeners use this Context to send their broadcasts, so it must be
     * non-null for those events.
     */
    public Context getContext()
    {
        return context;
    }

}
