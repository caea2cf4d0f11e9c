/*
 * Saves and restores the signed-in user's profile, saved account, home-screen order and
 * notification settings in Android SharedPreferences, using static write/read pairs that share
 * string keys. Five preference files are used: "userinfo" for the profile and user id,
 * "userinfo_flag" for one flag, "home_position" for the home order, "setting" for ringtone,
 * vibration, mute and do-not-disturb, and "userinfoaccount" for the account. Writers that check
 * for a null context skip the write, and readers that check return a fixed fallback without
 * reading. Each writer ends with commit(), so its values are stored when it returns.
 */
package com.lorvaren.xuanr_preschooledu_leader.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AccessTokenKeeper {

	/**
	 * 保存信息
	 */
	public static void writeAccessToken(Context context, Map<String,Object> map) {
		
		// Context and map must both be non-null, or nothing is written. Each profile field is read
		// from the map under the key it is stored under, and a non-String value throws
		// ClassCastException at its cast. The user id is not among these keys; writeUserId stores
		// it separately.
		if(context!=null&&map!=null){
			
			SharedPreferences pref = context.getSharedPreferences("userinfo", Context.MODE_APPEND);
			
			Editor editor = pref.edit();
			
			editor.putString("SESSION", (String) map.get("SESSION"));
			editor.putString("name", (String) map.get("name"));
			editor.putString("picture", (String) map.get("picture"));
			editor.putString("unit_type", (String) map.get("unit_type"));
			editor.putString("unit_id", (String) map.get("unit_id"));
			
			editor.putString("unit_name", (String) map.get("unit_name"));
			editor.putString("role", (String) map.get("role"));
			editor.putString("nick_name", (String) map.get("nick_name"));
			editor.putString("signup_name", (String) map.get("signup_name"));
			editor.commit();
		}
		
		
	}

	/**
	 * 保存用户ID
	 */
	public static void writeUserId(Context context, String UserId) {
		if(context!=null){
			
			SharedPreferences pref = context.getSharedPreferences("userinfo", Context.MODE_APPEND);
			
			Editor editor = pref.edit();
			
			// The id goes into the same "userinfo" file as the profile, where readUserID and
			// readAccessToken look for it and clear() removes it.
			editor.putString("USERID", UserId);
			
			editor.commit();
		}
		
		
	}

	/**
	 * 保存头像地址
	 */
	public static void writeHeadUrl(Context context, String headurl) {
		if(context!=null){
			
			SharedPreferences pref = context.getSharedPreferences("userinfo", Context.MODE_APPEND);
			
			Editor editor = pref.edit();
			
			// Uses the same "picture" key that writeAccessToken fills, so readAccessToken returns
			// whichever of the two was written last.
			editor.putString("picture", headurl);
			
			editor.commit();
		}
		
		
	}
	
	/**
	 * 保存头像
	 */

	public static void writeHeadImg(Context context, String imgStr) {
		// The context is not checked for null here, so the caller must pass one. Only
		// readAccessToken reads "headimg_str" back.
		SharedPreferences pref = context.getSharedPreferences("userinfo", Context.MODE_APPEND);

		Editor editor = pref.edit();

		editor.putString("headimg_str", imgStr);

		editor.commit();
	}


	public static String readUserID(Context context) {
		// A null context gives null, while a never-saved id gives the empty string, so callers may
		// meet either.
		if (context == null) {
			return null;
		}
		SharedPreferences pref = context.getSharedPreferences("userinfo", Context.MODE_APPEND);

		return pref.getString("USERID", "");
	}

	public static void writeFlag(Context context, boolean flag) {
		if(context!=null){
			
			// The flag has its own file, "userinfo_flag", so clear() leaves it in place.
			SharedPreferences pref = context.getSharedPreferences("userinfo_flag", Context.MODE_APPEND);
			
			Editor editor = pref.edit();
			
			editor.putBoolean("FLAG", flag);
			
			editor.commit();
		}
		
		
	}

	public static Boolean readFlag(Context context) {
		if (context == null) {
			return false;
		}
		SharedPreferences pref = context.getSharedPreferences("userinfo_flag", Context.MODE_APPEND);

		// Gives false both for a null context and when the flag was never written.
		return pref.getBoolean("FLAG", false);
	}


	/**
	 * 获取信息
	 */
	public static Map<String, Object> readAccessToken(Context context) {
		// Returns null for a null context; otherwise every listed key is present, with "" for any
		// key never written.
		if(context==null){
			return null;
		}
		Map<String,Object> map = new HashMap<String,Object>();
		SharedPreferences pref = context.getSharedPreferences("userinfo", Context.MODE_APPEND);

	
		map.put( "SESSION", pref.getString("SESSION", ""));
		map.put( "USERID", pref.getString("USERID", ""));
		map.put( "name", pref.getString("name", ""));
		map.put( "picture", pref.getString("picture", ""));
		map.put( "unit_type", pref.getString("unit_type", ""));
		map.put( "unit_id", pref.getString("unit_id", ""));
		
		map.put( "unit_name", pref.getString("unit_name", ""));
		map.put( "headimg_str", pref.getString("headimg_str", ""));
		map.put( "role", pref.getString("role", ""));
		map.put( "nick_name", pref.getString("nick_name", ""));
		map.put( "signup_name", pref.getString("signup_name", ""));
		return map;
	}
	
	/**
	 * @param context
	 * @param homePos	保存切换之后首页的顺序
	 */
	public static void writeHomeArray(Context context, ArrayList<Integer> homePos) {
		// Element i is stored under the key "i", so [3, 0, 1] becomes "0"=3, "1"=0, "2"=1. Keys
		// past the list's size from an earlier, longer write are left as they were.
		if (context != null) {

			SharedPreferences pref = context.getSharedPreferences("home_position", Context.MODE_APPEND);
			Editor editor = pref.edit();
			for (int i = 0; i < homePos.size(); i++)
				editor.putInt("" + i, homePos.get(i));

			editor.commit();
		}
	}
	
	/**
	 * @param context
	 * @return	上一次切换之后首页的顺序
	 */
	public static ArrayList<Integer> readHomeArray(Context context){
		ArrayList<Integer> homePos = new ArrayList<Integer>();
		// The context must be non-null. Exactly 12 positions are read, each defaulting to its own
		// index, so with nothing stored the result is 0..11, and a stored [3, 0, 1] reads back as
		// [3, 0, 1, 3, 4, ..., 11].
		SharedPreferences pref = context.getSharedPreferences("home_position", Context.MODE_APPEND);
		for(int i = 0; i < 12; i++)
			homePos.add(pref.getInt(""+i, i));
		return homePos;
	}
	
	
	/**
	 * 保存铃声信息
	 */
	public static void writeSound(Context context, String uri) {
		
		if(context!=null){
			
			SharedPreferences pref = context.getSharedPreferences("setting", Context.MODE_APPEND);
			
			Editor editor = pref.edit();
			
			editor.putString("uri", uri);
			
			editor.commit();
		}
		
		
	}
	
	/**
	 * 获取铃声信息
	 */
	public static String readSound(Context context){
		
		if(context==null){
			return null;
		}
		SharedPreferences pref = context.getSharedPreferences("setting", Context.MODE_APPEND);

		return pref.getString("uri","");
		
	}
	
	/**
	 * 保存震动信息
	 */
	public static void writeShake(Context context, boolean isflag) {
		
		if(context!=null){
			
			SharedPreferences pref = context.getSharedPreferences("setting", Context.MODE_APPEND);
			
			Editor editor = pref.edit();
			
			editor.putBoolean("shakeboolean", isflag);
			
			editor.commit();
		}
		
		
	}
	
	/**
	 * 获取震动信息
	 */
	public static boolean readShake(Context context){
		
		if(context!=null){
			SharedPreferences pref = context.getSharedPreferences("setting",
					Context.MODE_APPEND);

			// Vibration defaults to on: true for a null context and when the key was never
			// written.
			return pref.getBoolean("shakeboolean", true);
		}else{
			return true;
		}
		
		
	}
	
	/**
	 * 保存是否静音信息
	 */
	public static void writeMute(Context context, boolean isflag) {
		
		if(context!=null){
			
			SharedPreferences pref = context.getSharedPreferences("setting", Context.MODE_APPEND);
			
			Editor editor = pref.edit();
			
			editor.putBoolean("soundboolean", isflag);
			
			editor.commit();
		}
		
		
	}
	
	/**
	 * 获取是否静音信息
	 */
	public static boolean readMute(Context context){
		
		// A null context gives true, but a never-written mute flag gives false; readDisturb
		// follows the same pattern.
		if(context==null){
			return true;
		}
		SharedPreferences pref = context.getSharedPreferences("setting", Context.MODE_APPEND);

		return pref.getBoolean("soundboolean", false);
		
	}
	
	/**
	 * 保存消息免打扰
	 */
	public static void writeDisturb(Context context, boolean isflag) {
		
		if(context!=null){
			
			SharedPreferences pref = context.getSharedPreferences("setting", Context.MODE_APPEND);
			
			Editor editor = pref.edit();
			
			editor.putBoolean("disturbboolean", isflag);
			
			editor.commit();
		}
		
		
	}
	
	/**
	 * 获取消息免打扰信息
	 */
	public static boolean readDisturb(Context context){
		
		if(context==null){
			return true;
		}
		SharedPreferences pref = context.getSharedPreferences("setting", Context.MODE_APPEND);

		return pref.getBoolean("disturbboolean", false);
		
	}
	
	/**
	 * 保存用户帐号信息
	 */
	public static void writeAccount(Context context, Map<String,Object> map) {
		
		// The map must hold a Boolean under "FLAG"; a missing entry makes the unboxing for
		// putBoolean throw NullPointerException. readAccount returns FLAG boxed, so it can be
		// passed back here unchanged.
		if(context!=null&&map!=null){
			
			SharedPreferences pref = context.getSharedPreferences("userinfoaccount", Context.MODE_APPEND);
			
			Editor editor = pref.edit();
			
			editor.putString("USERID", (String) map.get("USERID"));
			editor.putString("PASSWORD", (String) map.get("PASSWORD"));
			editor.putBoolean("FLAG", (Boolean) map.get("FLAG"));
			
			editor.commit();
		}
	}
	
	/**
	 * 获取用户帐号信息
	 */
	public static Map<String, Object> readAccount(Context context){
		
		if(context==null){
			return null;
		}
		Map<String,Object> map = new HashMap<String,Object>();
		SharedPreferences pref = context.getSharedPreferences("userinfoaccount", Context.MODE_APPEND);

		map.put("USERID", pref.getString("USERID", ""));
		map.put("PASSWORD", pref.getString("PASSWORD", ""));
		map.put("FLAG", pref.getBoolean("FLAG", false));
		return map;
	}

	/**
	 * 清空本地设置
	 */
	public static void clear(Context context){
		// Only "userinfo" and "setting" are emptied; the flag, home-order and account files are
		// kept.
		if(context!=null){
			SharedPreferences pref = context.getSharedPreferences("userinfo", Context.MODE_APPEND);
			Editor editor = pref.edit();
			editor.clear();
			editor.commit();
			
			SharedPreferences pref2 = context.getSharedPreferences("setting", Context.MODE_APPEND);
			Editor editor2 = pref2.edit();
			editor2.clear();
			editor2.commit();
		}
	}
	
	
}
