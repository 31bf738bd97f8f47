/*
 * Turns JSON text into entity objects using one shared Gson instance. parse2Obj maps a single
 * object of any class, and each parse list method returns a LinkedList of one entity type.
 * parse2String pulls one string field out of a JSON object. Gson throws on malformed text and
 * returns null for null or empty input rather than an empty list, so callers must handle null.
 */
package com.tellelin.framework.utils;

import com.tellelin.sns.entities.AccountInfo;
import com.tellelin.sns.entities.Ad;
import com.tellelin.sns.entities.BestGroupInfo;
import com.tellelin.sns.entities.Business;
import com.tellelin.sns.entities.BusinessWebInfo;
import com.tellelin.sns.entities.ByDiscountBusiness;
import com.tellelin.sns.entities.Comment;
import com.tellelin.sns.entities.Dynamic;
import com.tellelin.sns.entities.EaseUser;
import com.tellelin.sns.entities.EasemobMember;
import com.tellelin.sns.entities.Game;
import com.tellelin.sns.entities.Gift;
import com.tellelin.sns.entities.HeadImage;
import com.tellelin.sns.entities.OneMenuData;
import com.tellelin.sns.entities.Party;
import com.tellelin.sns.entities.RoundGroup;
import com.tellelin.sns.entities.SecondMenuData;
import com.tellelin.sns.entities.TaskList;
import com.tellelin.sns.entities.Theme;
import com.tellelin.sns.entities.TtqjhBundle;
import com.tellelin.sns.entities.User2;
import com.tellelin.sns.entities.User3;
import com.tellelin.sns.entities.Visitor;
import com.easemob.chat.EMGroupInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
	/**
	 * Created on the first call to getGI and then reused by every parse method. Gson keeps no
	 * per-call state, so one instance serves them all.
	 */
	private static Gson gson;

	/**
	 * The private constructor means the class is used only through its static methods.
	 */
	private JsonUtils() {

	}

	public static Gson getGI() {
		if (gson == null) {
			gson = new Gson();
		}
		return gson;
	}

	/**
	 * Maps a JSON object onto class cl. Fields Gson cannot match keep their defaults.
	 */
	public static <T> T parse2Obj(String str, Class<T> cl) {
		return getGI().fromJson(str, cl);
	}

	/**
	 * The anonymous TypeToken subclass keeps the LinkedList<Dynamic> element type at run time,
	 * which a plain class literal cannot do because of erasure. Without it, Gson would build
	 * generic maps instead of Dynamic objects. Each list method below repeats this pattern with
	 * its own entity type.
	 */
	public static LinkedList<Dynamic> parse2DynamicList(String str) {
		return getGI().fromJson(str,
				new TypeToken<LinkedList<Dynamic>>() {
				}.getType());
	}

	public static LinkedList<Comment> parse2CommentList(String str) {
		return getGI().fromJson(str,
				new TypeToken<LinkedList<Comment>>() {
				}.getType());
	}

	public static LinkedList<User2> parse2UserList(String str) {
		return getGI().fromJson(str, new TypeToken<LinkedList<User2>>() {
		}.getType());
	}

	public static LinkedList<BestGroupInfo> parseBestGroupList(String str) {
		return getGI().fromJson(str, new TypeToken<LinkedList<BestGroupInfo>>() {
		}.getType());
	}

	public static LinkedList<RoundGroup> parseRoundGroupList(String str) {
		return getGI().fromJson(str, new TypeToken<LinkedList<RoundGroup>>() {
		}.getType());
	}

	public static LinkedList<User3> parse3UserList(String str) {
		return getGI().fromJson(str, new TypeToken<LinkedList<User3>>() {
		}.getType());
	}

	public static LinkedList<BusinessWebInfo> parseBusinessWebInfoList(String str) {
		return getGI().fromJson(str,
				new TypeToken<LinkedList<BusinessWebInfo>>() {
				}.getType());
	}

	public static LinkedList<Game> parseGameList(String str) {
		return getGI().fromJson(str, new TypeToken<LinkedList<Game>>() {
		}.getType());
	}

	public static LinkedList<Ad> parseAdList(String str) {
		return getGI().fromJson(str, new TypeToken<LinkedList<Ad>>() {
		}.getType());
	}

	public static LinkedList<Party> parse2PartyList(String str) {
		return getGI().fromJson(str,
				new TypeToken<LinkedList<Party>>() {
				}.getType());
	}

	public static LinkedList<Gift> parse2GiftList(String str) {
		return getGI().fromJson(str, new TypeToken<LinkedList<Gift>>() {
		}.getType());
	}

	public static LinkedList<HeadImage> parse2HeadList(String str) {
		return getGI().fromJson(str,
				new TypeToken<LinkedList<HeadImage>>() {
				}.getType());
	}

	public static LinkedList<Visitor> parse2VisitorList(String str) {
		return getGI().fromJson(str,
				new TypeToken<LinkedList<Visitor>>() {
				}.getType());
	}

	public static LinkedList<TaskList> parseTaskList(String str) {
		return getGI().fromJson(str, new TypeToken<LinkedList<TaskList>>() {
		}.getType());
	}

	public static LinkedList<EaseUser> parse2EaseuserList(String str) {
		return getGI().fromJson(str, new TypeToken<LinkedList<EaseUser>>() {
		}.getType());
	}

	public static LinkedList<Theme> parse2ThemeList(String str) {
		return getGI().fromJson(str, new TypeToken<LinkedList<Theme>>() {
		}.getType());
	}

	public static LinkedList<EasemobMember> parse2MembersList(String str) {
		return getGI().fromJson(str,
				new TypeToken<LinkedList<EasemobMember>>() {
				}.getType());
	}

	/**
	 * Here the element type comes from the chat library, and Gson fills its fields by reflection
	 * just like the app's own entities.
	 */
	public static LinkedList<EMGroupInfo> parse2GroupInfoList(String str) {
		return getGI().fromJson(
				str,
				new TypeToken<LinkedList<EMGroupInfo>>() {
				}.getType());
	}

	/**
	 * Reads the string under key "o" from a JSON object. For example, {"o":12} yields "12",
	 * because getString converts numbers to text. Unparseable text or a missing "o" throws
	 * JSONException, which is printed and turned into "0".
	 */
	public static String parse2String(String str) {
		try {
			JSONObject jo = new JSONObject(str);
			return jo.getString("o");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "0";
	}
	
	//优惠汇 优惠商家列表
	public static LinkedList<ByDiscountBusiness> parseDiscountBusinessList(String str) {
		return getGI().fromJson(str, new TypeToken<LinkedList<ByDiscountBusiness>>() {
		}.getType());
	}
	
	//所有的商家列表 
	public static LinkedList<Business> parseBusinessList(String str) {
		return getGI().fromJson(str, new TypeToken<LinkedList<Business>>() {
		}.getType());
	}
	//优惠汇-->优惠套餐
	public static LinkedList<TtqjhBundle> parseTtqjhBundleList(String str) {
		return getGI().fromJson(str, new TypeToken<LinkedList<TtqjhBundle>>() {
		}.getType());
	}
	
	/**
	 * Uses the same TypeToken pattern for the first level of business categories.
	 */
	public static LinkedList<OneMenuData> parseOneBusinessCategoryList(String str) {
		return getGI().fromJson(str, new TypeToken<LinkedList<OneMenuData>>() {
		}.getType());
	}
	
	/**
	 * Uses the same pattern for the second level of categories.
	 */
	public static LinkedList<SecondMenuData> parseSecondBusinessCategoryList(String str) {
		return getGI().fromJson(str, new TypeToken<LinkedList<SecondMenuData>>() {
		}.getType());
	}
	
	/**
	 * Uses the same pattern for AccountInfo entries.
	 */
	public static LinkedList<AccountInfo> parseAccountList(String str) {
		return getGI().fromJson(str, new TypeToken<LinkedList<AccountInfo>>() {
		}.getType());
	}

}
