/*
 * Converts JSON objects from server responses into the app's bean types: comment lists and single
 * comments, image upload results, detail records, user profiles, vote data and resource counts.
 * Every method is static and keeps no state, reading fields by fixed key names with the org.json
 * getters. Those getters throw JSONException when a key is missing or has the wrong type. Comment
 * and post content arrives URL-encoded twice and is decoded twice as UTF-8. The comment, upload
 * and detail parsers pass failures to the caller, while the user, vote and resource parsers catch
 * them and return null instead.
 */
package cn.weldanor.xuehuiyi.json;

import cn.weldanor.xuehuiyi.base.Constant;
import cn.weldanor.xuehuiyi.bean.CommentBean;
import cn.weldanor.xuehuiyi.bean.DetailBean;
import cn.weldanor.xuehuiyi.bean.ImageUploadBean;
import cn.weldanor.xuehuiyi.bean.MessageStationBean;
import cn.weldanor.xuehuiyi.bean.OptionVoteBean;
import cn.weldanor.xuehuiyi.bean.PublishResourceBean;
import cn.weldanor.xuehuiyi.bean.UserBean;
import cn.weldanor.xuehuiyi.bean.VoteBean;
import cn.weldanor.xuehuiyi.utils.LogUtils;
import cn.weldanor.xuehuiyi.utils.StringUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonPaserTools {

	/**
	 * 获取评论列表
	 */
	public static List<CommentBean> getCommentsList(JSONObject obj)
			throws Exception {
		List<CommentBean> commenetBeans = new ArrayList<CommentBean>();
		// The value is discarded; the call only makes the parse throw when pageState is absent or
		// not an integer.
		obj.getInt("pageState");
		JSONArray list = obj.getJSONArray("commentList");
		// Items are appended in array order. An empty commentList yields an empty list, and any
		// item missing a key aborts the whole list with an exception.
		for (int i = 0; i < list.length(); i++) {
			JSONObject item = list.getJSONObject(i);
			CommentBean bean = new CommentBean();
			bean.setUserId(item.getInt("userId"));
			// 二次解码
			String con = "";
			// Decoding twice turns, for example, %2541 into %41 and then into A. If a decode
			// throws, the error is printed and finally stores whatever con held: an empty string
			// if the first pass failed, the once-decoded text if the second did.
			try {
				con = URLDecoder.decode(item.getString("content"), Constant.ENCODING_UTF8);
				con = URLDecoder.decode(con, Constant.ENCODING_UTF8);

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				bean.setContent(con);
			}

			bean.setReplyTime(item.getString("timeShow"));

			bean.setUserIconUrl(item.getString("userPic"));
			bean.setCommentId(item.getInt("commentId"));
			bean.setUserName(item.getString("userName"));
			bean.setPraiseTimes(item.getInt("laud"));
			bean.setIsPraised(item.getInt("isZanComment"));
			bean.setHospital(item.getString("hospital"));
			commenetBeans.add(bean);
		}
		return commenetBeans;
	}
	
	/**
	 * Parses one comment object with the same keys and the same two-pass decoding as each item in
	 * getCommentsList, throwing on any missing key.
	 */
	public static CommentBean getOneComment(JSONObject obj)
			throws Exception {
		CommentBean bean = new CommentBean();
		bean.setUserId(obj.getInt("userId"));
		// 二次解码
		String con = "";
		try {
			con = URLDecoder.decode(obj.getString("content"), Constant.ENCODING_UTF8);
			con = URLDecoder.decode(con, Constant.ENCODING_UTF8);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			bean.setContent(con);
		}

		bean.setReplyTime(obj.getString("timeShow"));

		bean.setUserIconUrl(obj.getString("userPic"));
		bean.setCommentId(obj.getInt("commentId"));
		bean.setUserName(obj.getString("userName"));
		bean.setPraiseTimes(obj.getInt("laud"));
		bean.setIsPraised(obj.getInt("isZanComment"));
		bean.setHospital(obj.getString("hospital"));
		return bean;
	}

	/**
	 * A state of 0 stores only the state; any other value also requires imgUrl and dataId, so a
	 * nonzero response without them throws.
	 */
	public static ImageUploadBean getUploadImageState(JSONObject obj)
			throws Exception {
		ImageUploadBean bean = new ImageUploadBean();
		int state = obj.getInt("state");
		if (state == 0) {
			bean.setState(state);
		} else {
			bean.setState(state);
			bean.setImgUrl(obj.getString("imgUrl"));
			bean.setDataId(obj.getInt("dataId"));
		}
		return bean;
	}

	/**
	 * Json 解析一条详情
	 * 
	 * @param obj
	 * @param dataVersionState 详情类型 1-5，其他返回 null
	 * @return
	 * @throws Exception
	 */
	public static DetailBean getDetailBeanById(JSONObject obj, int dataVersionState)
			throws Exception {
		// Fields shared by every type are read first, so a missing shared key throws even for a
		// type that would later return null.
		DetailBean dataBean = new DetailBean();
		dataBean.setReadCount(obj.getInt("readCount"));
		JSONArray laudArray = obj.getJSONArray("laudList");
		List<String> laudList = new ArrayList<String>();
		// Only the userPic of each laud entry is kept, in array order.
		for (int i = 0; i < laudArray.length(); i++) {
			JSONObject subObject = laudArray.getJSONObject(i);
			laudList.add(subObject.getString("userPic"));
		}
		dataBean.setLaudUrlsList(laudList);
		dataBean.setIsLaud(obj.getInt("isLaud"));

		dataBean.setLaudCount(obj.getInt("laudCount"));
		dataBean.setIsNiming(obj.getInt("isNiming"));
		// laudNumber is read only when isLaud is exactly 1; otherwise the key need not be present
		// and -1 is stored.
		if (dataBean.getIsLaud() == 1) {
			dataBean.setYourLaudNum(obj.getInt("laudNumber"));
		} else {
			dataBean.setYourLaudNum(-1);
		}

		dataBean.setCommentNum(obj.getInt("commentCount"));
		dataBean.setCreateUserId(obj.getInt("createUserId"));
		
		// An empty authorPic is stored as an empty string; any other value is appended to a fixed
		// base prefix.
		if(StringUtils.isEmpty(obj.getString("authorPic"))){
			dataBean.setAuthorPic("");
		}else{
			dataBean.setAuthorPic("http://media.example/" + obj.getString("authorPic"));
		}			
		
		dataBean.setCreateUser(obj.getString("createUser"));
		
		// Each type constant selects its own key set; keys outside the chosen branch are neither
		// read nor required.
		if (dataVersionState == Constant.TYPE_NEWS) {
			dataBean.setImgs(obj.getString("imgs"));
			dataBean.setHtmlUrl(obj.getString("htmlUrl"));
			dataBean.setTime(obj.getString("time"));
			dataBean.setTitle(obj.getString("title"));
			dataBean.setDataVersion(obj
					.getInt("dataVersion"));
			dataBean.setDataId(obj.getInt("dataId"));
		} else if (dataVersionState == Constant.TYPE_CASE) {
			dataBean.setImgs(obj.getString("imgs"));
			dataBean.setHtmlUrl(obj.getString("htmlUrl"));
			dataBean.setTime(obj.getString("time"));
			dataBean.setTitle(obj.getString("title"));
			dataBean.setDataVersion(obj
					.getInt("dataVersion"));
			dataBean.setDataId(obj.getInt("dataId"));

		} else if (dataVersionState == Constant.TYPE_PROFESSOR_POST) {

			String content = obj.getString("content");
			// 二次解码
			String con = "";
			try {
				con = URLDecoder.decode(content, Constant.ENCODING_UTF8);
				con = URLDecoder.decode(con, Constant.ENCODING_UTF8);// 二次解码
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dataBean.setContent(con);
			}

			// imgs is split on commas, and split drops trailing empty strings, so "a,b," gives two
			// entries while an empty imgs gives one empty entry.
			String[] urls = obj.getString("imgs").split(",");
			dataBean.setUrls(urls);
			dataBean.setTime(obj.getString("time"));
			dataBean.setDataId(obj.getInt("dataId"));
			dataBean.setHospital(obj.getString("hospital"));

		} else if (dataVersionState == Constant.TYPE_ATTACH) {
			dataBean.setTitle(obj.getString("title"));
			dataBean.setTime(obj.getString("time"));
			dataBean.setPdfDataSize(obj.getString("pdfDataSize"));
			dataBean.setDataDescribe(obj.getString("dataDescribe"));
			dataBean.setDataSize(obj.getString("dataSize"));
			dataBean.setPdfDataUrl(obj.getString("pdfDataUrl"));
			dataBean.setDataType(obj.getInt("dataType"));
		} else if (dataVersionState == Constant.TYPE_VIDEO) {
			// 视频回顾

			dataBean.setHtmlUrl(obj.getString("htmlUrl"));
			dataBean.setTime(obj.getString("time"));
			dataBean.setTitle(obj.getString("title"));
			dataBean.setDataId(obj.getInt("dataId"));
			dataBean.setImgs(obj.getString("imgs"));

		} else {
			// Any type outside the five handled constants yields null, but only after the shared
			// fields have been read.
			dataBean = null;
		}

		return dataBean;

	}

	/**
	 * Keys come from Constant. A missing or mistyped key is logged and turns the result into null,
	 * so callers get either a bean with every field set or null.
	 */
	public static UserBean getUserInfo(JSONObject obj) {
		UserBean bean = null;
		try {
			bean = new UserBean();
			bean.setUserId(obj.getInt(Constant.USER_USER_ID));
			bean.setTrueName(obj.getString(Constant.USER_NAME));
			bean.setNickName(obj.getString(Constant.USER_NICKNAME));
			bean.setImgUrl(obj.getString(Constant.USER_IMAG_URL));
			bean.setSex(obj.getString(Constant.USER_SEX));
			bean.setMobilePhone(obj.getString(Constant.USER_MOBILE));
			bean.setEmail(obj.getString(Constant.USER_EMAIL));
			bean.setKeshi(obj.getString(Constant.USER_KESHI));
			bean.setZhicheng(obj.getString(Constant.USER_ZHICHENG));
			bean.setProvince(obj.getString(Constant.USER_PROVINCE_ID));
			bean.setProvinceName(obj.getString(Constant.USER_PROVINCE_NAME));
			bean.setCity(obj.getString(Constant.USER_CITY_ID));
			bean.setCityName(obj.getString(Constant.USER_CITY_NAME));
			bean.setHospital(obj.getString(Constant.USER_HOSPITAL_ID));
			bean.setHospitalName(obj.getString(Constant.USER_HOSPITAL_NAME));
			bean.setType(obj.getString(Constant.USER_TYPE));
			bean.setDataCount(obj.getInt(Constant.USER_DATA_COUNT));
			bean.setDataCountTrue(obj.getInt(Constant.USER_DATA_COUNT_TRUE));
			bean.setUniv(obj.getString(Constant.USER_UNIV));
			bean.setUnivId(obj.getString(Constant.USER_UNIV_ID));
			bean.setUnivYear(obj.getString(Constant.USER_UNIV_YEAR));	
		} catch (JSONException e) {
			LogUtils.e("JsonPaserTools", e.toString());
			bean = null;
		}
		return bean;
	}

	public static List<MessageStationBean> getMessageStationBeans(JSONObject obj) {
		return null;
	}

	public static VoteBean getVoteBean(JSONObject obj) {
		VoteBean bean = new VoteBean();
		try {
			// When isVote is 0 the bean carries only that flag; any other value is stored as 1 and
			// makes the title, counts and option list required.
			int isVote = obj.getInt("isVote");
			if (isVote == 0) {
				bean.setIsVote(0);
				
			} else {
				bean.setIsVote(1);
				bean.setVoteTitle(obj.getString("voteTitle"));
				bean.setIsVoted(obj.getInt("isVoted"));
				bean.setVoteOptionNumber(obj.getInt("voteOptionNumber"));
				bean.setOptionCount(obj.getInt("optionCount"));
				JSONArray voteList = obj.getJSONArray("optionVoteList");
				List<OptionVoteBean> voteBeans = new ArrayList<OptionVoteBean>(); 
				// Each option keeps its text and its vote number as strings, in array order.
				for (int i = 0; i < voteList.length(); i++) {
					JSONObject voteJson = voteList.getJSONObject(i);
					OptionVoteBean option = new OptionVoteBean();
					option.setOption(voteJson.getString("option"));
					option.setVoteNumber(voteJson.getString("voteNumber"));
					voteBeans.add(option);
				}
				bean.setOptionVoteBeans(voteBeans);
			}
		} catch (Exception e) {
			// Any failure, including a single malformed option, discards the whole bean.
			bean = null;
			e.printStackTrace();
		}
		return bean;
		
	}

	public static PublishResourceBean getResourcesNumberByDv(JSONObject obj) {
		// All four counts must be present; if any is missing the method returns null rather than a
		// partly filled bean.
		PublishResourceBean bean = new PublishResourceBean();
		try {
			bean.setCommentCount(obj.getInt("commentCount"));
			bean.setPaiMing(obj.getInt("paiMing"));
			bean.setLaudCount(obj.getInt("laudCount"));
			bean.setReadCount(obj.getInt("readCount"));
		} catch (Exception e) {
			bean = null;
			e.printStackTrace();
		}
		return bean;
	}	
}
