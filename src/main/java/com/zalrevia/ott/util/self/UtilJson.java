/*
 * Turns server JSON responses into the app's entity objects, and for some responses into shared
 * static state. Methods that return values build fresh objects on each call. parseHome,
 * parseUserInfo, parseUpdate and parseAddIntegral also write into the static fields, and
 * parseIntegral may, so those fields reflect whichever response was parsed last. Keys read with a
 * bare getString or getInt are required: a missing one throws and aborts the whole call. Keys
 * wrapped in try blocks fall back to defaults such as "-100" prices or "无" text, or keep the
 * previous value.
 */
package com.zalrevia.ott.util.self;

import android.text.TextUtils;

import com.zalrevia.ott.entity.AD;
import com.zalrevia.ott.entity.AddIntegralEntity;
import com.zalrevia.ott.entity.CategoryEntity;
import com.zalrevia.ott.entity.CommodityEntity;
import com.zalrevia.ott.entity.CourseEntity;
import com.zalrevia.ott.entity.IntegralEntity;
import com.zalrevia.ott.entity.SubtitleEntity;
import com.zalrevia.ott.entity.UnitEntity;
import com.zalrevia.ott.entity.UpdataEntity;
import com.zalrevia.ott.entity.UserEntity;
import com.zalrevia.ott.util.log.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UtilJson {
	/**
	 * Set by parseUpdate from a non-empty response and reset to null by clearUpdate; it is null
	 * until the first such parse.
	 */
	private static UpdataEntity update = null;
	public static String welcome_iconUrl = null;
	/**
	 * A single shared user record, mutated in place by parseUser, parseAddIntegral and
	 * parseIntegral, so fields absent from a later response keep their earlier values.
	 */
	public static UserEntity user = new UserEntity();
	/**
	 * Replaced with a new list on every parseHome call, so after a home response without ads it is
	 * empty rather than null.
	 */
	public static ArrayList<AD> list_ad = null;
	/**
	 * True only after parseHome saw frontFocus "1" together with a linkUrl.
	 */
	public static boolean ufoIsFocuseable = false;
	/**
	 * Left unchanged when parseHome clears ufoIsFocuseable, so it may hold an older link while
	 * that flag is false.
	 */
	public static String  webviewUrl = null;
	
	public static UpdataEntity getUpdate() {
		return update;
	}
	public static void clearUpdate(){
		update = null;
	}
	
	/**
	 * Builds each columnList entry into a CategoryEntity with its product units, but returns only
	 * the last one; an empty columnList gives null. Columns require id, code, name and number, and
	 * products require id, code and name.
	 */
	public static CategoryEntity parseCategory(String str) throws Exception {
		JSONObject obj1 = new JSONObject(str);
		JSONArray arr = obj1.getJSONArray("columnList");
		CategoryEntity last = null;
		for (int i = 0; i < arr.length(); i++) {
			CategoryEntity category = new CategoryEntity();
			JSONObject obj2 = arr.getJSONObject(i);
			category.setId(obj2.getString("id"));
			category.setCode(obj2.getString("code"));
			category.setName(obj2.getString("name"));
			category.setNumber(obj2.getString("number"));
			ArrayList<UnitEntity> unitList = new ArrayList<UnitEntity>();
			category.setUnitList(unitList);
			JSONArray array = obj2.getJSONArray("productEntityList");
			for (int j = 0; j < array.length(); j++) {
				JSONObject obj3 = array.getJSONObject(j);
				UnitEntity u = new UnitEntity();
				u.setId(obj3.getString("id"));
				u.setCode(obj3.getString("code"));
				try{
					// An absent iconUrl becomes an empty string here, whereas parseMy uses "无".
					u.setIconUrl(obj3.getString("iconUrl"));
				}catch(Exception e){
					u.setIconUrl("");
				}
				
				u.setName(obj3.getString("name"));
				try{
					// A present recWord is trimmed, so a whitespace-only value becomes an empty
					// string rather than the "无" fallback.
					u.setRec_word(obj3.getString("recWord").trim());
				}catch(Exception ex){
					u.setRec_word("无");
				}
				try {
					u.setIsOrder(obj3.getString("orderState"));
				} catch (Exception e) {
					u.setIsOrder("0");
				}
				try {
					u.setPrice(obj3.getString("price"));
				} catch (Exception e) {
					// "-100" marks a missing price, and the same marker is used for discounts in
					// every parser here.
					u.setPrice("-100");
				}
				try {
					u.setDiscount(obj3.getString("discountPrice"));
				} catch (Exception e) {
					u.setDiscount("-100");
				}
				unitList.add(u);
			}
			last = category;
		}
		return last;
	}
	
	/**
	 * Has the same shape as parseCategory, but every column gets the fixed code "5" and name "我的",
	 * only number is required on a column, and every product key has a fallback. It reads rec_word
	 * and discount where parseCategory reads recWord and discountPrice.
	 */
	public static CategoryEntity parseMy(String str) throws Exception {
		JSONObject obj1 = new JSONObject(str);
		JSONArray arr = obj1.getJSONArray("columnList");
		CategoryEntity last = null;
		for (int i = 0; i < arr.length(); i++) {
			CategoryEntity category = new CategoryEntity();
			JSONObject obj2 = arr.getJSONObject(i);
			category.setCode("5");
			category.setName("我的");
			category.setNumber(obj2.getString("number"));
			ArrayList<UnitEntity> unitList = new ArrayList<UnitEntity>();
			category.setUnitList(unitList);
			JSONArray array = obj2.getJSONArray("productEntityList");
			for (int j = 0; j < array.length(); j++) {
				JSONObject obj3 = array.getJSONObject(j);
				UnitEntity u = new UnitEntity();
				try{
					u.setId(obj3.getString("id"));
				}catch(Exception ex){
					u.setId("0");
				}
				try{
					u.setCode(obj3.getString("code"));
				}catch(Exception ex){
					u.setCode("0");
				}
				try{
					u.setIconUrl(obj3.getString("iconUrl"));
				}catch(Exception e){
					u.setIconUrl("无");
				}
				try{
					u.setName(obj3.getString("name"));
				}catch(Exception e){
					u.setName("无");
				}
				try{
					u.setRec_word(obj3.getString("rec_word").trim());
				}catch(Exception ex){
					u.setRec_word("无");
				}
				try {
					u.setPrice(obj3.getString("price"));
				} catch (Exception e) {
					u.setPrice("-100");
				}
				try {
					u.setDiscount(obj3.getString("discount"));
				} catch (Exception e) {
					u.setDiscount("-100");
				}
				unitList.add(u);
			}
			last = category;
		}
		return last;
	}
	
	/**
	 * Builds one unit from a single object: each unitList entry becomes a SubtitleEntity, and each
	 * entry of its courseList becomes a CourseEntity linked back to the unit.
	 */
	public static UnitEntity parseUnit(String str)throws Exception {
		
		JSONObject obj1 = new JSONObject(str);
		UnitEntity u = new UnitEntity();
		u.setId(obj1.getString("id"));
		u.setCode(obj1.getString("code"));
		u.setIconUrl(obj1.getString("iconUrl"));
		u.setName(obj1.getString("name"));
		u.setUnitCount(obj1.getInt("unitCount"));
		try{
			u.setYearAccode(obj1.getString("yearAccode"));
		}catch(Exception ex){
			u.setYearAccode("");
		}
		try{
			u.setRec_word(obj1.getString("recWord").trim());
		}catch(Exception ex){
			u.setRec_word("无");
		}
		try {
			u.setIsOrder(obj1.getString("orderState"));
		} catch (Exception e) {
			u.setIsOrder("0");
		}
		try {
			u.setPrice(obj1.getString("price"));
		} catch (Exception e) {
			u.setPrice("-100");
		}
		try {
			u.setDiscount(obj1.getString("discountPrice"));
		} catch (Exception e) {
			u.setDiscount("-100");
		}
		u.setSubtitle(new ArrayList<SubtitleEntity>());
		JSONArray arrQ = obj1.getJSONArray("unitList");
		for (int q = 0; q < arrQ.length(); q++) {
			JSONObject jo = arrQ.getJSONObject(q);
			SubtitleEntity se = new SubtitleEntity();
			se.setId(jo.getString("id"));
			se.setCode(jo.getString("code"));
			se.setName(jo.getString("unitName"));
			se.setList(new ArrayList<CourseEntity>());
			u.getSubtitle().add(se);
			JSONArray arr = jo.getJSONArray("courseList");
			for (int i = 0; i < arr.length(); i++) {
				JSONObject o = arr.getJSONObject(i);
				CourseEntity ce = new CourseEntity();
				// Index is the subtitle's position and position is the course's place within it,
				// so the second course of the first subtitle gets index 0 and position 1.
				ce.setIndex(q);
				ce.setPosition(i);
				ce.setParent(u);
				ce.setId(o.getString("id"));
				ce.setCode(o.getString("code"));
				ce.setIconUrl(o.getString("iconUrl"));
				ce.setName(o.getString("name"));
				try{
				ce.setVideoUrl(o.getString("videoUrlSd"));
				}catch(Exception e){
					// A course without videoUrlSd gets a fixed fallback video address instead of
					// failing the whole parse.
					ce.setVideoUrl("http://media.example:1500/video/hd/zaojiao/zhongshao/shenghuohaobangyang/hdzszs010802001.mp4");
				}
				try{
				ce.setVideoUrlLd(o.getString("videoUrlLd"));
				}catch(Exception e){
					ce.setVideoUrlLd(null);
				}
				try{
					// When the unit reports free, every course is forced to "1"; otherwise isTry
					// is used, and a missing isTry means "0".
					ce.setIsFree(o.getString("isTry"));
					if(u.isFree()){
						ce.setIsFree("1");
					}
				}catch(Exception ex){
					if(u.isFree()){
						ce.setIsFree("1");
						
					}else{
						ce.setIsFree("0");
					}
				}
					
				se.getList().add(ce);
			}
		}
		
		return u;
	}
	
	/**
	 * Unlike parseHome, a missing uid or userCode here propagates to the caller.
	 */
	public static void parseUserInfo(String str) throws Exception{
		JSONObject o = new JSONObject(str);
		parseUser(o);
	}

	/**
	 * Parses each section in its own try block, so a bad welcome URL, focus flag, user or ad list
	 * is logged or defaulted without stopping the other sections.
	 */
	public static void parseHome(String str) throws Exception {
		JSONObject o = new JSONObject(str);
		try{
		welcome_iconUrl = o.getString("welcomeUrl");
		}catch(Exception e){
			Logger.e("info-json-home-user", e);
		}
		try{
			String b = o.getString("frontFocus");
			if("1".equals(b)){
				ufoIsFocuseable = true;
				try{
					webviewUrl = o.getString("linkUrl");
				}catch(Exception m){
					ufoIsFocuseable = false;
				}
			}else{
				ufoIsFocuseable = false;
			}
		}catch(Exception m){
			ufoIsFocuseable = false;
		}
		try{
			JSONObject u = o.getJSONObject("operatorUserEntity");
			parseUser(u);
		}catch(Exception e){
			Logger.e("info-json-home-user", e);
		}		
		list_ad = new ArrayList<AD>();
		try{
			JSONArray array = o.getJSONArray("advertList");
			for (int i = 0; i < array.length(); i++) {
				JSONObject d = array.getJSONObject(i);
				AD ad = new AD();
				ad.setIconUrl(d.getString("advUrl"));
				String s = d.getString("linkUrl");
				// An ad with an empty linkUrl gets unit id "1".
				if(TextUtils.isEmpty(s)){
					ad.setUnitId("1");
				}else
					ad.setUnitId(s);
				try{
					ad.setDescription(d.getString("description"));
				}catch(Exception e){
					ad.setDescription("随便看看");
				}
				list_ad.add(ad);
			}
		}catch(Exception e){
			Logger.e("info-json-home", e);
		}
	}
	
	/**
	 * Only uid and userCode are required. Integral, phone and visitCount keep the user's earlier
	 * values when absent, while achievement, flag and loginIntegral reset to defaults.
	 */
	private static void parseUser(JSONObject o)throws JSONException {
		
		user.setUid(o.getString("uid"));
		user.setUserCode(o.getString("userCode"));
		try{
			user.setIntegral(o.getString("integral"));
		}catch(Exception e){
		}
		try{
			user.setPhone(o.getString("phone"));
		}catch(Exception e){
		}
		try{
			user.setAchievement(o.getString("achievement"));
		}catch(Exception e){
			user.setAchievement("小鱼小虾");
		}
		try{
			user.setVisitCount(o.getInt("visitCount"));
		}catch(Exception e){
		}
		try{
			user.setFlag(o.getString("flag"));
		}catch(Exception e){
			user.setFlag("0");
		}
		try{
			user.setLoginIntegral(o.getInt("loginIntegral"));
		}catch(Exception e){
			user.setLoginIntegral(0);
		}
	}
	

	/**
	 * Flattens the packageEntityList of every column into one list of packages (type 1), each
	 * holding its products (type 2).
	 */
	public static ArrayList<CommodityEntity> parseShop(String response) throws Exception{
		ArrayList<CommodityEntity> list = new ArrayList<CommodityEntity>();
		JSONObject root = new JSONObject(response);
		JSONArray columns = root.getJSONArray("columnList");
		for (int i = 0; i < columns.length(); i++) {
			JSONObject column = columns.getJSONObject(i);
			JSONArray packages = column.getJSONArray("packageEntityList");
			for (int j = 0; j < packages.length(); j++) {
				JSONObject packJson = packages.getJSONObject(j);
				CommodityEntity pack = new CommodityEntity();
				pack.setId(packJson.getString("id"));
				pack.setCode(packJson.getString("code"));
				pack.setIconUrl(packJson.getString("iconUrl"));
				pack.setName(packJson.getString("name"));
				try{
					pack.setYearAccode(packJson.getString("yearAccode"));
				}catch(Exception ex){
					pack.setYearAccode("");
				}
				pack.setType(1);
				try{
					pack.setDescribe(packJson.getString("description").trim());
				}catch(Exception e){
					pack.setDescribe("无");
				}
				try {
					pack.setPrice(packJson.getString("price"));
				} catch (Exception e) {
					pack.setPrice("-100");
				}
				try {
					pack.setDiscount(packJson.getString("discountPrice"));
				} catch (Exception e) {
					pack.setDiscount("-100");
				}
				JSONArray products = packJson.getJSONArray("productEntityList");
				// A package without products is left out of the result only after its own fields
				// were read, so a missing required key on it still throws.
				if(products.length()==0){
					continue;
				}
				list.add(pack);
				pack.setList(new ArrayList<CommodityEntity>());
				for (int k = 0; k < products.length(); k++) {
					JSONObject productJson = products.getJSONObject(k);
					CommodityEntity product = new CommodityEntity();
					product.setId(productJson.getString("id"));
					product.setCode(productJson.getString("code"));
					// Product icons come from logoUrl, whereas package icons come from iconUrl.
					product.setIconUrl(productJson.getString("logoUrl"));
					product.setName(productJson.getString("name"));
					try{
						product.setYearAccode(productJson.getString("yearAccode"));
					}catch(Exception ex){
						product.setYearAccode("");
					}
					product.setType(2);
					try{
						product.setDescribe(productJson.getString("recWord"));
						product.setDescribe(product.getDescribe().trim());
						if(TextUtils.isEmpty(product.getDescribe())){
							product.setDescribe("无");
						}
					}catch(Exception e){
						product.setDescribe("无");
					}
					try {
						product.setPrice(productJson.getString("price"));
					} catch (Exception e) {
						product.setPrice("-100");
					}
					try {
						product.setDiscount(productJson.getString("discountPrice"));
					} catch (Exception e) {
						product.setDiscount("-100");
					}
					
					pack.getList().add(product);
				}
			}
		}
		
		return list;
	}
	
	/**
	 * A null or empty response returns early and leaves any earlier update in place.
	 */
	public static void parseUpdate(String response) throws Exception{
		if(response==null||response.equals("")){
			return;
		}
		JSONObject o = new JSONObject(response);
		// The field is replaced before the required keys are read, so if one is missing the
		// exception propagates while update holds a partly filled entity.
		update = new UpdataEntity();
		update.setVersion(o.getString("versionNumber"));
		update.setDescribe(o.getString("description"));
		update.setType(o.getString("type"));
		update.setApkUrl(o.getString("path"));
		try {
			update.setFileMd5(o.getString("file"));
		} catch (Exception e) {
			update.setFileMd5(null);
		}
		
		
	}

	public static AddIntegralEntity parseAddIntegral(String response) throws Exception {
		JSONObject o = new JSONObject(response);
		AddIntegralEntity ail = new AddIntegralEntity();
		ail.setUid(o.getString("userId"));
		ail.setIntegralChange(o.getInt("integralChange"));
		try{
			ail.setCreateDate(o.getString("createDate"));
		}catch(Exception e){
		}
		ail.setShowStr(o.getString("way"));
		ail.setIntegralTotal(o.getInt("integralTotal"));
		ail.setCode(o.getString("code"));
		try{
			ail.setIntegralBefore(o.getInt("integralBefore"));
		}catch(Exception e){
		}
		
		// Copies integralTotal into the shared user, so user.getIntegral reflects the new total
		// after this call.
		user.setIntegral(String.valueOf(ail.getIntegralTotal()));
		return ail;
	}

	public static ArrayList<CourseEntity> parseWatchRecord(String str) throws Exception {
		ArrayList<CourseEntity> list_watch_record = new ArrayList<CourseEntity>();
		// The response is a top-level array, not an object.
		JSONArray arr = new JSONArray(str);
		for (int i = 0; i < arr.length(); i++) {
			JSONObject o = arr.getJSONObject(i);
			CourseEntity c = new CourseEntity();
			c.setId(o.getString("id"));
			// If courseName, playTime or videoUrlSd is missing, the name is set to "1", which the
			// check below uses to drop the record. A record whose courseName really is "1" is
			// dropped as well.
			try{
				c.setName(o.getString("courseName"));
				c.setWatchTime(o.getString("playTime"));
				c.setVideoUrl(o.getString("videoUrlSd"));
			}catch(Exception ex){
				c.setName("1");
			}
			try{
				c.setVideoUrlLd(o.getString("videoUrlLd"));
			}catch(Exception e){
				c.setVideoUrlLd(null);
			}
			try{
				c.setCode(o.getString("code"));
			}catch(Exception e){
				// Without a code, the id doubles as the code.
				c.setCode(c.getId());
			}
			if("1".equals(c.getName())){
				continue;
			}
			list_watch_record.add(c);
		}
		return list_watch_record;
	}
	
	public static ArrayList<IntegralEntity> parseIntegral(String str) throws Exception {
		ArrayList<IntegralEntity> list_integral = new ArrayList<IntegralEntity>();
		JSONArray arr = new JSONArray(str);
		for (int i = 0; i < arr.length(); i++) {
			JSONObject o = arr.getJSONObject(i);
			IntegralEntity c = new IntegralEntity();
			c.setUid(o.getString("uid"));
			try{
				c.setPhone(o.getString("phone"));
			}catch(Exception ex){
			}
			try{
				c.setMac(o.getString("userCode"));
			}catch(Exception ex){
			}
			c.setIntegral(o.getString("integral"));
			// Only the first entry is checked. When its uid matches the shared user's, its
			// visitCount is stored as the user's ranking and that entry is left out of the
			// returned list.
			if(i==0){
				if(user.getUid().equals(c.getUid())){
					try{
						user.setIntegralRanking(o.getInt("visitCount"));
					}catch(Exception e){
					}
					continue;
				}
			}
			list_integral.add(c);
		}
		return list_integral;
	}
}
