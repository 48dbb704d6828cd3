package cn.weldanor.xuehuiyi.service.xhy;

import cn.weldanor.xuehuiyi.service.AbstractExtraAppService;
import cn.weldanor.xuehuiyi.service.DataCallback;

import org.json.JSONObject;

/**
 * Every request returns void and reports its result through the callback, as a JSONObject except
 * in doGetResourcesNumber.
 */
public interface XhyAppService extends AbstractExtraAppService {
    public void doGetSmsMobileCheck (String mobile, int istrue, DataCallback<JSONObject> callback);
    public void doGetXhyClientReg (int clientType, String mobile, String code,DataCallback<JSONObject> callback);
    public void doGetXhyClientLogin (int clientType, String mobile, String password,DataCallback<JSONObject> callback);
    /**
     * mobile is an int here, while other methods take it as a String.
     */
    public void doSavePhoneType(int mobile, String code, DataCallback<JSONObject> callback);
    public void doDeleteMsg(int dataid,   DataCallback<JSONObject> callback);
    public void doGetZanComment (String zanstatus,String dataId,  DataCallback<JSONObject> callback);
    public void doGetHostCommentList (String pageid,String pagecount,  DataCallback<JSONObject> callback);
    public void doGetCommentList (String userId, String dataId, String content, DataCallback<JSONObject> callback);
    /**
     * All parameters are Strings, so the compiler does not check argument order.
     */
    public void doSendComment (String userId,String dataid, String content,String replyTo,  String zid,String is_lz, DataCallback<JSONObject> callback);
    /**
     * User ids are int in some methods and String in others, so callers convert per method.
     */
    public void doGetUserInfoById(int userid, DataCallback<JSONObject> callback);
    public void doSendTokenToServer(int userId,int type, String token, DataCallback<JSONObject> callback);
    public void doGetMsgList (int userId, int dataId, int replyTo, DataCallback<JSONObject> callback);
    public void doGetMsgCount(int userid, DataCallback<JSONObject> callback);
    public void doDataLaud (int appId, int action, DataCallback<JSONObject> callback);
    public void doGetMainDataList (String pageid, DataCallback<JSONObject> callback);
    public void doUserVote (String appId, int dataId,int userid, DataCallback<JSONObject> callback);
    public void doGetVoteContent (String userId, String dataId, DataCallback<JSONObject> callback);
    public void doGetDataById (String userId, String dataId, DataCallback<JSONObject> callback);
    /**
     * Takes the same parameters as doDataLaud.
     */
    public void doGetDataLaud (int appId, int action, DataCallback<JSONObject> callback);
    public void doGetDataListByUser (String appId, int dataId,int userid, int bid,DataCallback<JSONObject> callback);
    public void doGetDataListByType (int pareid,int comment_count,int type,DataCallback<JSONObject> callback);
    public void doGetMainTopDataList (String type, int version,DataCallback<JSONObject> callback);
    public void doGetMainDownDataList (String type, int page,int columns,DataCallback<JSONObject> callback);
    public void doGetDataListByDv (String type, int page,int columns,int comment_count,DataCallback<JSONObject> callback);
    public void doCheckVersion (String platform, String did, String dcid, DataCallback<JSONObject> callback);
    public void doGetAllFieltList (String userId, DataCallback<JSONObject> callback);
    public void doGetBackPwd(String phone, String password,
        DataCallback<JSONObject> callback);
    /**
     * Seventeen String fields come before the callback, and a swapped argument still compiles.
     */
    public void doUpdateUser(String address,String birth ,String phone, String email,String hospital,
    		String hospitalDepartment,String hospitalTitle,String specialty,String email2,String realName,String realPhone,String keShi,String shenfen,String chengshiCode,String isuse,String userid ,String other,DataCallback<JSONObject> callback);
    public void doCreatePost (String userId,String contentId, String val,String cardid, DataCallback<JSONObject> callback);
    /**
     * Same as doCreatePost except that cardid is raw bytes instead of a String.
     */
    public void doCreatePostImg (String userId,String contentId, String val,byte [] cardid, DataCallback<JSONObject> callback);
	/**
	 * Raw DataCallback: the signature does not fix the result type.
	 */
	public void doGetResourcesNumber(String userId, int count, DataCallback callback);
}
