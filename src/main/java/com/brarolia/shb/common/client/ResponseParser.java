/*
 * Turns the key/value parameters of server responses (MspCollection) into login, user, binding,
 * baby, status, region and app-profile models, and converts the SOSDial string to and from arrays.
 * SOSDial is a comma-separated list of "number:tag" entries. Every method is static and shares no
 * state. The parsers return null when the parameters are null or empty. The list parsers read a
 * "count" key and add the item index as a suffix to each key only when count is above 1.
 * decodeSkinShip builds rows of {number, relation, DH number}, and encodeSkinShip rebuilds the
 * SOSDial string from rows in that shape.
 */
package com.brarolia.shb.common.client;

import android.text.TextUtils;
import android.util.SparseArray;

import com.brarolia.rpc.core.common.StringUtils;
import com.brarolia.sdk.action.MspActionResult;
import com.brarolia.sdk.base.LoginInfo;
import com.brarolia.sdk.base.MspCollection;
import com.brarolia.shb.SHBConstants;
import com.brarolia.shb.common.model.AppProfile;
import com.brarolia.shb.common.model.SHBBaby;
import com.brarolia.shb.common.model.SHBBinding;
import com.brarolia.shb.common.model.SHBRegion;
import com.brarolia.shb.common.model.SHBStatus;
import com.brarolia.shb.common.model.SHBUser;
import com.brarolia.shb.common.utils.DateUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ResponseParser {

	/**
	 * 解析登录信息
	 * 
	 * @param result
	 * @return
	 */
	public static LoginInfo parseLoginInfo(LoginInfo loginInfo,
			MspActionResult result) {
		// A null loginInfo gets a new object; otherwise the caller's instance is overwritten field
		// by field and returned.
		if (loginInfo == null) {
			loginInfo = new LoginInfo();
		}
		MspCollection parameters = result.getParameters();
		if (parameters != null && !parameters.isEmpty()) {
			loginInfo.setAccountId(parameters.getString("AccountId"));
			loginInfo.setAaaClockSec(parameters.getLong("AAA-Clock-Sec"));
			loginInfo.setAaaClockUSec(parameters.getLong("AAA-Clock-USec"));
			loginInfo.setHttpProxy(parameters.getString("HTTP-Proxy"));
		}
		// Account, account type, token and login id come from the response head, not from its
		// parameters.
		if (result.getHead() != null) {
			loginInfo.setAccount(result.getHead().getFrom().getAccount());
			loginInfo.setAccountType(result.getHead().getFrom().getType());
			loginInfo.setToken(result.getHead().getToken().getValue());
			loginInfo.setTokenExpires(result.getHead().getToken().getExpires());
			loginInfo.setLoginId(result.getHead().getLoginId());
		}
		return loginInfo;
	}

	/**
	 * 解析用户信息
	 * 
	 * @return
	 */
	public static SHBUser parseUserInfo(MspCollection parameters) {
		// Gives null rather than an empty user when there are no parameters.
		SHBUser user = null;
		if (parameters != null && !parameters.isEmpty()) {
			user = new SHBUser();
			user.setName(parameters.getString("NickName"));
			user.setMail(parameters.getString("HomeMail"));
			user.setQq(parameters.getString("QQ"));
			user.setHeadImageUrl(parameters.getString("IconUrl"));
			user.setGender(parameters.getInt("Gender"));
			user.setAddress(parameters.getString("HomeAddress"));
		}
		return user;
	}

	/**
	 * 当前用户的Binding列表
	 * 
	 * @param parameters
	 * @return
	 */
	public static List<SHBBinding> parseBindingList(MspCollection parameters) {
		// Null when there are no parameters; an empty list when count is not positive.
		List<SHBBinding> list = null;
		if (parameters != null && !parameters.isEmpty()) {
			list = new ArrayList<SHBBinding>();
			// With count 1 the keys carry no suffix (MvdId). With count 2 they are suffixed 0 and
			// 1 (MvdId0, MvdId1).
			int count = parameters.getInt("count");
			if (count > 0) {
				String suffix = "";
				for (int i = 0; i < count; i++) {
					if (count > 1) {
						suffix = String.valueOf(i);
					}
					SHBBinding binding = new SHBBinding();
					binding.setMvdId(parameters.getLong("MvdId" + suffix));
					binding.setTermId(parameters.getString("TermId" + suffix));
					binding.setImei(parameters.getString("IMEI" + suffix));
					binding.setImsi(parameters.getString("IMSI" + suffix));
					binding.setPhone(parameters.getString("Phone" + suffix));
					binding.setSosDial(parameters.getString("SOSDial" + suffix));
					binding.setRealation(parameters.getString("BabyParent"
							+ suffix));
					binding.setMainAccount(parameters.getString("MainAccount"
							+ suffix));
					binding.setMainRelation(parameters.getString("MainRelation"
							+ suffix));

					// Baby fields are written into the baby object held by the binding. The
					// birthday is stored as the raw string here, unlike in parseBabyInfo.
					binding.getBaby().setBabyId(
							parameters.getLong("BabyId" + suffix));
					binding.getBaby().setNickname(
							parameters.getString("BabyNickname" + suffix));
					binding.getBaby().setGender(
							parameters.getString("BabyGender" + suffix));
					binding.getBaby().setBirthday(
							parameters.getString("BabyBirthDay" + suffix));
					binding.getBaby()
							.setSchool(
									parameters.getString("BabySchool" + suffix));
					binding.getBaby().setClassroom(
							parameters.getString("BabyClassroom" + suffix));
					binding.getBaby().setSchoolAddress(
							parameters.getString("BabySchoolAddress" + suffix));
					binding.getBaby().setHeadImageUrl(
							parameters.getString("HeadImageUrl" + suffix));
					// Entries without a TermId are dropped, so the list can be shorter than count.
					if(!StringUtils.isEmpty(binding.getTermId())) list.add(binding);
				}
			}
		}
		return list;
	}

	/**
	 * 当前用户的baby信息
	 * 
	 * @return
	 */
	public static SHBBaby parseBabyInfo(MspCollection parameters) {
		SHBBaby babyInfo = null;
		if (parameters != null && !parameters.isEmpty()) {
			babyInfo = new SHBBaby();
			babyInfo.setBabyId(parameters.getLong("BabyId"));
			babyInfo.setNickname(parameters.getString("BabyNickname"));
			babyInfo.setGender(parameters.getString("BabyGender"));
			String _birthday = parameters.getString("BabyBirthDay");
			// The birthday goes through DateUtil.getYMD before it is stored.
			babyInfo.setBirthday(DateUtil.getYMD(_birthday));
			babyInfo.setSchool(parameters.getString("BabySchool"));
			babyInfo.setClassroom(parameters.getString("BabyClassroom"));
			babyInfo.setSchoolAddress(parameters.getString("BabySchoolAddress"));
			babyInfo.setHeadImageUrl(parameters.getString("HeadImageUrl"));
			babyInfo.setHeight(parameters.getString("BabyHeight"));
			babyInfo.setWeight(parameters.getString("BabyWeight"));
			babyInfo.setRelationship(parameters.getString("BabyParent"));
		}
		return babyInfo;
	}

	/**
	 * 查询某亲友、当前宝宝或本人的状态列表
	 * 
	 * @param parameters
	 * @param isStatus
	 *            -状态列表（true）or 轨迹列表（false）
	 * @return
	 */
	public static List<SHBStatus> parseStatusList(MspCollection parameters,
			boolean isStatus) {
		List<SHBStatus> list = null;
		if (parameters != null && !parameters.isEmpty()) {
			list = new ArrayList<SHBStatus>();
			int count = parameters.getInt("count");
			if (count > 0) {
				String suffix = "";
				// Status lists walk the indices downward, so with count 3 the suffixes are read as
				// 2, 1, 0. Track lists below read them as 0, 1, 2.
				if (isStatus) {// 状态列表 - 按降序排列
					for (int i = count - 1; i >= 0; i--) {
						if (count > 1) {
							suffix = String.valueOf(i);
						}
						SHBStatus temp = new SHBStatus();
						temp.setDynamicText(parameters.getString("DynamicText"
								+ suffix));
						if (temp != null) {
							temp.setLineNo(parameters.getLong("LineNo" + suffix));
							temp.setPoiId(parameters.getLong("PoiId" + suffix));
							temp.setPoiTid(parameters
									.getLong("PoiTid" + suffix));
							temp.setPoiName(parameters.getString("PoiName"
									+ suffix));
							temp.setPoiUrl(parameters.getString("PoiUrl"
									+ suffix));
							list.add(temp);
						}
					}
				} else {// 轨迹列表 - 按升序排列
					for (int i = 0; i < count; i++) {
						if (count > 1) {
							suffix = String.valueOf(i);
						}
						SHBStatus temp = new SHBStatus();
						temp.setDynamicText(parameters.getString("DynamicText"
								+ suffix));
						if (temp != null) {
							temp.setLineNo(parameters.getLong("LineNo" + suffix));
							temp.setPoiId(parameters.getLong("PoiId" + suffix));
							temp.setPoiTid(parameters
									.getLong("PoiTid" + suffix));
							temp.setPoiName(parameters.getString("PoiName"
									+ suffix));
							temp.setPoiUrl(parameters.getString("PoiUrl"
									+ suffix));
							list.add(temp);
						}
					}
				}
			}
		}
		return list;
	}

	/**
	 * 当前用户的电子围栏列表
	 * 
	 * @return
	 */
	public static List<SHBRegion> parseRegionList(MspCollection parameters) {
		List<SHBRegion> list = null;
		if (parameters != null && !parameters.isEmpty()) {
			list = new ArrayList<SHBRegion>();
			int count = parameters.getInt("count");
			if (count > 0) {
				String suffix = "";
				for (int i = 0; i < count; i++) {
					if (count > 1) {
						suffix = String.valueOf(i);
					}
					SHBRegion temp = new SHBRegion();
					temp.setMspId(parameters.getLong("MspId" + suffix));
					temp.setAccountId(parameters.getLong("AccountId" + suffix));
					temp.setMvdId(parameters.getLong("MvdId"+suffix));
					temp.setPoiId(parameters.getLong("PoiId" + suffix));
					temp.setPoiTid(parameters.getLong("PoiTid" + suffix));
					temp.setRegionName(parameters.getString("RegionName"
							+ suffix));
					// Raw Lon/Lat values are divided by 100.0 before SHBConstants.transLonLat6.
					// For example, 11639 becomes 116.39 first.
					temp.setLon(SHBConstants.transLonLat6(parameters
							.getDouble("Lon" + suffix) / 100.0));
					temp.setLat(SHBConstants.transLonLat6(parameters
							.getDouble("Lat" + suffix) / 100.0));
					temp.setMaker(parameters.getString("Maker" + suffix));
					// The radius is read from the short key "R".
					temp.setRadius(parameters.getInt("R" + suffix));
					temp.setAlarmMethod(parameters.getInt("AlarmMethod" + suffix));
					list.add(temp);
				}
			}
		}
		return list;
	}

	/**
	 * APP 配置参数配置项
	 * 
	 * @param parameters
	 * @return
	 */
	public static AppProfile parseAppProfile(MspCollection parameters) {
		AppProfile appProfile = null;
		if (parameters != null && !parameters.isEmpty()) {
			appProfile = new AppProfile();
			appProfile.setAppId(parameters.getLong("AppId"));
			appProfile.setMAppId(parameters.getLong("MAppId"));
			appProfile.setDevelopeBy(parameters.getString("DevelopeBy"));
			appProfile.setHttpProxy(parameters.getString("HTTP-Proxy"));
			appProfile.setLisenceUrl(parameters.getString("LisenceUrl"));
			appProfile.setNewVersionId(parameters.getLong("NewVersionId"));
			appProfile.setOperateBy(parameters.getString("OperateBy"));
			appProfile.setSplashUrl(parameters.getString("SplashUrl"));
			appProfile.setUploadBabyIconUrl(parameters
					.getString("UploadBabyIconUrl"));
			appProfile.setUploadUserIconUrl(parameters
					.getString("UploadUserIconUrl"));
			appProfile.setDownloadPageUrl(parameters
					.getString("DownloadPageUrl"));
			appProfile.setDownloadUrl(parameters.getString("DownloadUrl"));
			appProfile.setOperateBy(parameters.getString("OperateBy"));
			appProfile.setFeedbackUrl(parameters.getString("FeedbackUrl"));
		}
		return appProfile;
	}

	/**
	 * 亲友信息
	 * 
	 * @param parameters
	 * @return
	 */
	public static Map<String, String> parseSosDial(MspCollection parameters) {
		Map<String, String> map = null;
		if (parameters != null && !parameters.isEmpty()) {
			// LinkedHashMap keeps entries in their SOSDial order. A repeated number overwrites its
			// value but keeps its first position.
			map = new LinkedHashMap<String, String>();
			// 解析SosDial：逗号分隔的各项，每项以冒号分为两段
			String sosDial = parameters.getString("SOSDial");
			if (StringUtils.isNotEmpty(sosDial)) {
				String[] tem = StringUtils.split(sosDial, ",");
				for (String temStr : tem) {
					if (!StringUtils.isEmpty(temStr)) {
						String[] temStrArray = StringUtils.split(temStr, ":");
						// Entries that don't split into exactly two non-empty parts are skipped
						// silently.
						if (temStrArray.length == 2) {
							if (StringUtils.isNotEmpty(temStrArray[0])
									&& StringUtils.isNotEmpty(temStrArray[1])) {
								map.put(temStrArray[0], temStrArray[1]);
							}
						}
					}
				}
			}
		}
		return map;
	}

	/**
	 * 亲友信息，按在SOSDial中的位置编号
	 * 
	 * @param parameters
	 * @return
	 */
	public static SparseArray<String[]> parseSkinShipNum(MspCollection parameters) {
		SparseArray<String[]> mapS = null;
		if (parameters != null && !parameters.isEmpty()) {
			mapS = new SparseArray<String[]>();
			// 解析SosDial：逗号分隔的各项，每项以冒号分为两段
			String sosDial = parameters.getString("SOSDial");
			if (StringUtils.isNotEmpty(sosDial)) {
				String[] tem = StringUtils.split(sosDial, ",");
				for (int i = 0; i < tem.length; i++) {
					String temStr = tem[i];
					if (!StringUtils.isEmpty(temStr)) {
						String[] temStrArray = StringUtils.split(temStr, ":");
						if (temStrArray.length == 2) {
							if (StringUtils.isNotEmpty(temStrArray[0])
									&& StringUtils.isNotEmpty(temStrArray[1])) {
								String[] temp = new String[] {
										temStrArray[0],	temStrArray[1] };
								// The key is the entry's position in the comma split, so skipped
								// entries leave gaps. For example, "a:x,bad,c:y" yields keys 0 and
								// 2.
								mapS.put(i, temp);
							}
						}
					}
				}
			}
		}
		return mapS;

	}

	/**
	 * 解析亲友信息，将CH_/DH_条目合并为 {号码, 关系, DH号码}
	 * 
	 * @param parameters
	 * @return
	 */
	public static SparseArray<String[]> decodeSkinShip(MspCollection parameters, String[] mainAccounts) {
		// Slot 0 is reserved for the main account, {mainAccounts[0], mainAccounts[1], DH number},
		// so mainAccounts needs at least two elements. The other rows fill slots from 1 upward.
		SparseArray<String[]> mapS = null;
		if (parameters != null && !parameters.isEmpty()) {
			mapS = new SparseArray<String[]>();
			String sosDial = parameters.getString("SOSDial");
			// An empty SOSDial yields only the main-account row, with an empty DH number.
			if (StringUtils.isEmpty(sosDial)) {
				// 主帐号信息是必须的，其余亲友信息可以删除
				String[] temp = new String[] { mainAccounts[0], mainAccounts[1], "" };
				mapS.put(0, temp);
			} else {
				// The test is on the whole string. When DH_MAINACCOUNT is present, slot 0 is
				// filled later, when that entry is reached, with its number as the third element.
				if (!sosDial.contains("DH_MAINACCOUNT")) {
					// 如果没有主帐号信息，默认加上主帐号
					String[] temp = new String[] { mainAccounts[0], mainAccounts[1], "" };
					mapS.put(0, temp);
				}
				String[] tem = StringUtils.split(sosDial, ",");
				//计数纪录
				int index = 1;
				for (int i = 0; i < tem.length; i++) {
					String temStr = tem[i];
					if (!StringUtils.isEmpty(temStr)) {
						String[] pair = StringUtils.split(temStr, ":");
						if (pair.length == 2) {
							if (StringUtils.isNotEmpty(pair[0])
									&& StringUtils.isNotEmpty(pair[1])) {
								if (pair[1].startsWith("CH_")) {
									//格式：CH_亲友关系_2位序号，对应的DH_亲友关系_2位序号
									String relation = pair[1].substring(3, pair[1].length()-2);
									String relation_end = pair[1].substring(pair[1].length()-2);
									boolean hadDhNum = false;
									// The scan starts at the CH_ entry itself, which can't match
									// the DH_ prefix, and only looks forward. The first entry
									// whose tag starts with the DH_ key wins.
									for (int j = i; j < tem.length; j++) {
										String[] laterPair = tem[j].split("\\:");
										if (laterPair.length > 1 && laterPair[1].startsWith("DH_" + relation+relation_end)) { 
											//找对应的DH信息，根据序号来匹配
											String[] temp = new String[] {
													pair[0], 
													relation,
													laterPair[0] 
											};
											mapS.put(index, temp); index++;	
											hadDhNum = true;
											break;
										} 
									}
									// With no matching DH_ entry, the row's third element is
									// empty.
									if(!hadDhNum) {
										String[] temp = new String[] {
												pair[0], 
												relation,
												"" 
										};
										mapS.put(index, temp); index++;
									}
								} else if (pair[1].startsWith("DH_")) {
									if (pair[1].equals("DH_MAINACCOUNT")) {
										// 主帐号信息是必须的，其余亲友信息可以删除
										String[] temp = new String[] { mainAccounts[0], mainAccounts[1], pair[0] };
										mapS.put(0, temp);
									}
								} else if (pair[1].startsWith("CH_") || pair[1].startsWith("DH_")) {
									mapS.put(index, new String[]{pair[0], pair[1],""});
									index++;
								} else {
									String[] temp = new String[] {
											pair[0], 
											pair[1],
											"" 
									};
									mapS.put(index, temp); index++;
								}

							}
						}
					}
				}
			}
		}
		return mapS;
	}

	/**
	 * org holds comma-separated rows "number:relation[:dhNumber]", with row 0 as the main account.
	 * currData picks the row to change, action is "delete" or "update", and update is the
	 * replacement row. Non-main rows become numbered CH_ and DH_ entries, and the main account's
	 * DH number is appended last as DH_MAINACCOUNT.
	 */
	public static String encodeSkinShip(String org, int currData, String action, String update) {
		StringBuilder finalStrb = new StringBuilder();
		String[] orgArray = org.split("\\,");
		String mainaccountDH = null;
		List<String[]> list = new ArrayList<String[]>();
		int index = 0;
		for (int i = 0; i < orgArray.length; i++) {
			String[] data = orgArray[i].split("\\:");
			if (data != null) {
				// Row 0 never becomes a CH_ entry; only its third part is kept. When currData is
				// 0, a non-empty update replaces it.
				if(i == 0) {//处理主号码
					if(!TextUtils.isEmpty(update) && currData == 0) {
						data = update.split("\\:");
					}
					if(data.length == 3 && StringUtils.isNotEmpty(data[2])) {
						mainaccountDH = data[2];
					}
				} else {//处理其他
					if(i == currData) {
						// A deleted row doesn't advance index, so later rows are renumbered
						// without gaps. For example, deleting row 2 of rows 1 to 3 gives CH_…_0
						// for row 1 and CH_…_1 for row 3.
						if("delete".equals(action)) {
							//跳过删除项，序号不递增
							continue;
						} else if("update".equals(action)) {
							data = update.split("\\:");
						}
					}
					// For example, "139:Mom:137" at index 0 becomes "139:CH_Mom_0" and
					// "137:DH_Mom_0", the pair decodeSkinShip matches by its suffix.
					list.add(new String[]{data[0], "CH_"+data[1]+"_" + index});
					if(data.length == 3 && StringUtils.isNotEmpty(data[2])) {
						list.add(new String[]{data[2], "DH_"+data[1]+"_" + index});
					}
					index++;
				}
			}
		}
		// cont counts the entries written so that the comma goes only between entries, never after
		// the last one.
		int cont = 0;
		int size = list.size();
		for(String[] te : list) {
			cont++;
			finalStrb.append(te[0]); finalStrb.append(":"); finalStrb.append(te[1]);
			if(cont < size) {
				finalStrb.append(",");
			}
		}
		// The main account appears only if its row had a non-empty DH number. Otherwise it is left
		// out, and decodeSkinShip adds it back with an empty DH number.
		if(mainaccountDH != null) {
			if(size > 0) {
				finalStrb.append(",");
			}
			finalStrb.append(mainaccountDH); finalStrb.append(":"); finalStrb.append("DH_MAINACCOUNT");
		}
		return finalStrb.toString();
	}
}
