/*
 * Holds the app's shared in-memory state as static fields that activities read and write directly,
 * and fills two fixed lookup tables. initCitys and initProfessions rebuild cityList and
 * professionList from hard-coded data, and each clears its list first so repeated calls never
 * duplicate entries. queryCity, getProfessions and findPs then search those lists by id. clear
 * resets only the friend, binding and message lists, so account, site, class and lookup data
 * outlive it.
 */
package com.zr.zzl.cus;

import com.zr.zzl.entity.Account;
import com.zr.zzl.entity.Cert;
import com.zr.zzl.entity.City;
import com.zr.zzl.entity.Classes;
import com.zr.zzl.entity.F_Group;
import com.zr.zzl.entity.Item;
import com.zr.zzl.entity.Msg;
import com.zr.zzl.entity.Obj;
import com.zr.zzl.entity.OrgSite;
import com.zr.zzl.entity.Profession;
import com.zr.zzl.entity.UserInfo;
import com.zr.zzl.weiboband.BindingAccount;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用所需要的数据，请勿随意调用
 * 
 */
public class ApplicationData {

	public static Account currentAccount;// 当前登录用户
	public static String curSite = null; // 当前机构ID
	public static List<Item> itemList = new ArrayList<Item>(); // 通知公告列表
	public static ArrayList<City> cityList = new ArrayList<City>(); // 城市列表
	public static List<ArrayList<UserInfo>> friendList = new ArrayList<ArrayList<UserInfo>>(); // 好友列表
	public static ArrayList<F_Group> fgList = new ArrayList<F_Group>(); // 好友分组列表
	public static List<BindingAccount> bindingUserList = new ArrayList<BindingAccount>(); // 当前用户的绑定账号列表
	public static List<OrgSite> orgSite = new ArrayList<OrgSite>(); // 当前机构下的所有联系地点信息
	public static List<Msg> sysMsgList = new ArrayList<Msg>(); // 系统消息列表
	public static List<Msg> requestMsgList = new ArrayList<Msg>(); // 加好友请求消息列表
	public static List<Msg> msgList = new ArrayList<Msg>(); // 会话消息列表
	public static List<Classes> classesList = new ArrayList<Classes>(); // 班级列表
	public static ArrayList<Profession> professionList = new ArrayList<Profession>(); // 职业列表


	/**
	 * 初始化国内各省、市数据
	 */
	public static void initCitys() {
		// Clearing first makes the call repeatable: ids "1" to "35" appear exactly once however
		// often it runs.
		cityList.clear();
		cityList.add(new City("1", "北京"));
		cityList.add(new City("2", "上海"));
		cityList.add(new City("3", "天津"));
		cityList.add(new City("4", "重庆"));
		cityList.add(new City("5", "山东"));
		cityList.add(new City("6", "江苏"));
		cityList.add(new City("7", "安徽"));
		cityList.add(new City("8", "浙江"));
		cityList.add(new City("9", "福建"));
		cityList.add(new City("10", "广东"));
		cityList.add(new City("11", "广西"));
		cityList.add(new City("12", "海南"));
		cityList.add(new City("13", "湖北"));
		cityList.add(new City("14", "湖南"));
		cityList.add(new City("15", "河南"));
		cityList.add(new City("16", "江西"));
		cityList.add(new City("17", "河北"));
		cityList.add(new City("18", "山西"));
		cityList.add(new City("19", "内蒙古"));
		cityList.add(new City("20", "宁夏"));
		cityList.add(new City("21", "新疆"));
		cityList.add(new City("22", "青海"));
		cityList.add(new City("23", "陕西"));
		cityList.add(new City("24", "甘肃"));
		cityList.add(new City("25", "四川"));
		cityList.add(new City("26", "云南"));
		cityList.add(new City("27", "贵州"));
		cityList.add(new City("28", "西藏"));
		cityList.add(new City("29", "辽宁"));
		cityList.add(new City("30", "吉林"));
		cityList.add(new City("31", "黑龙江"));
		cityList.add(new City("32", "香港"));
		cityList.add(new City("33", "澳门"));
		cityList.add(new City("34", "台湾"));
		cityList.add(new City("35", "其他"));
	}

	/**
	 * 初始化职业及各职业的证书
	 */
	public static void initProfessions() {
		professionList.clear();
		// Element 0 of each inner array is the profession name; the remaining elements are its
		// certificates.
		String[][] ps = { { "月嫂", "初级月嫂证", "中级月嫂证", "高级月嫂证" }, { "育婴师", "初级育婴师证", "中级育婴师证" },
				{ "催乳师", "催乳师证" }, { "家政服务员", "家政服务员证" } };
		for (int i = 0; i < ps.length; i++) {
			// Profession ids are 1-based strings; i + 1 is added as numbers before "" turns it
			// into text, so row 0 gets "1".
			Profession p = new Profession(i + 1 + "", ps[i][0]);
			for (int j = 1; j < ps[i].length; j++)
				p.certs.add(new Cert(i + 1 + "" + j, ps[i][j]));
			professionList.add(p);
		}
	}
	
	
	/**
	 * Linear search by id that returns null when nothing matches; id must be non-null because
	 * equals is called on it.
	 */
	public static Profession getProfessions(String id){
		for (Obj p : professionList) {
			if (id.equals(p.id)) {
				return (Profession) p;
			}
		}
		return null;
	}
	
	/**
	 * Returns one entry per id in the same order, so unknown ids leave null slots instead of being
	 * dropped; {"2","9"} yields [育婴师, null].
	 */
	public static ArrayList<Profession> findPs(String[] ids){
		ArrayList<Profession> ps = new ArrayList<Profession>();
		for (int i = 0; i < ids.length; i++) {
			ps.add(getProfessions(ids[i]));
		}
		return ps;
	}

	/**
	 * Same lookup as getProfessions, over cityList: a null id is not allowed, and a missing id
	 * yields null.
	 */
	public static City queryCity(String id) {
		for (Obj c : cityList) {
			if (id.equals(c.id)) {
				return (City) c;
			}
		}
		return null;
	}


	/**
	 * 清空数据
	 */
	public static void clear() {
		
		friendList.clear();
		fgList.clear();
		bindingUserList.clear();
		
		sysMsgList.clear();
		requestMsgList.clear();
		msgList.clear();

	}

}
