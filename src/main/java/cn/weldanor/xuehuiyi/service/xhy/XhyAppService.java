/*
 * Declares the app's server operations on top of the cache, threading and image loading contract
 * it extends. Every operation takes its request values and reports its outcome through a
 * DataCallback. All of them use a JSONObject callback except doGetResourcesNumber, which takes a
 * raw DataCallback. Declaring these methods fixes no transport or threading; an implementation
 * decides how requests are sent and on which thread callbacks run.
 */
package cn.weldanor.xuehuiyi.service.xhy;

import cn.weldanor.xuehuiyi.service.AbstractExtraAppService;
import cn.weldanor.xuehuiyi.service.DataCallback;

import org.json.JSONObject;

public interface XhyAppService extends AbstractExtraAppService {
    public void doGetSmsMobileCheck(String mobile, int type, DataCallback<JSONObject> callback);
    /**
     * clientType is an int here and in doGetXhyClientLogin and doSendTokenToServer, but a String
     * in doSendComment and doCheckVersion, so callers must convert between the two forms.
     */
    public void doGetXhyClientReg(int clientType, String mobile,
            String password, DataCallback<JSONObject> callback);
    public void doGetXhyClientLogin(int clientType, String mobile,
            String password, DataCallback<JSONObject> callback);
    public void doSavePhoneType(int userId, String phoneType, DataCallback<JSONObject> callback);
    public void doDeleteMsg(int msgId, DataCallback<JSONObject> callback);
    /**
     * User and data ids are Strings in these comment methods but ints in doGetUserInfoById,
     * doDataLaud and doGetDataLaud, so the same id may need converting depending on the call.
     */
    public void doGetZanComment(String userId, String commentId, DataCallback<JSONObject> callback);
    public void doGetHostCommentList(String userId, String dataId, DataCallback<JSONObject> callback);
    public void doGetCommentList(String userId, String lastCommentId,
            String dataId, DataCallback<JSONObject> callback);
    public void doSendComment(String sendUserId, String receiveUserId, String receiveName,
            String clientType, String dataId, String content, DataCallback<JSONObject> callback);
    public void doGetUserInfoById(int userId, DataCallback<JSONObject> callback);
    public void doSendTokenToServer(int clientType, int userId,
            String token, DataCallback<JSONObject> callback);
    public void doGetMsgList(int userId, int lastId, int row, DataCallback<JSONObject> callback);
    public void doGetMsgCount(int userId, DataCallback<JSONObject> callback);
    public void doDataLaud(int dataId, int userId, DataCallback<JSONObject> callback);
    public void doGetMainDataList(String project, DataCallback<JSONObject> callback);
    public void doUserVote(String dataId, int userId, int optionNumber, DataCallback<JSONObject> callback);
    public void doGetVoteContent(String dataId, String userId, DataCallback<JSONObject> callback);
    /**
     * doGetDataById and doGetVoteContent take dataId and userId both as String, while
     * doGetDataLaud takes the same pair as ints.
     */
    public void doGetDataById(String dataId, String userId, DataCallback<JSONObject> callback);
    public void doGetDataLaud(int dataId, int userId, DataCallback<JSONObject> callback);
    public void doGetDataListByUser(String project, int userId,
            int lastDataId, int row, DataCallback<JSONObject> callback);
    public void doGetDataListByType(int type, int lastDataId, int row, DataCallback<JSONObject> callback);
    public void doGetMainTopDataList(String project, int fieldId, DataCallback<JSONObject> callback);
    /**
     * Unlike the by-user, by-type and by-Dv list methods, this one takes a lastDataId but no row
     * count.
     */
    public void doGetMainDownDataList(String project, int fieldId,
            int lastDataId, DataCallback<JSONObject> callback);
    public void doGetDataListByDv(String project, int userId,
            int lastDataId, int row, DataCallback<JSONObject> callback);
    public void doCheckVersion(String clientType, String version,
            String project, DataCallback<JSONObject> callback);
    public void doGetAllFieltList(String project, DataCallback<JSONObject> callback);
    public void doGetBackPwd(String mobile, String password, DataCallback<JSONObject> callback);
    /**
     * Takes seventeen String fields in fixed positional order before the callback; since all share
     * one type, swapping two arguments still compiles and sends wrong values.
     */
    public void doUpdateUser(String userId, String trueName, String nickName, String sex, String mobile,
            String email, String keshi, String zhicheng, String province, String provinceName, String city,
            String cityName, String hospital, String hospitalName, String univsId, String univ, String univYear,
            DataCallback<JSONObject> callback);
    public void doCreatePost(String userId, String dataId,
            String content, String isNicking, DataCallback<JSONObject> callback);
    /**
     * Like doCreatePost, but the picture goes as raw bytes.
     */
    public void doCreatePostImg(String userId, String dataId,
            String project, byte[] source, DataCallback<JSONObject> callback);
	/**
	 * Because the callback is raw, its type parameter is unchecked and a callback of any result
	 * type is accepted.
	 */
	public void doGetResourcesNumber(String project, int userId, DataCallback callback);
}
