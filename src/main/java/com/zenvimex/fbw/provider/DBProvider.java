/*
 * Keeps the app's local SQLite data (search keywords, viewed shops, visited cities, user profiles
 * and start pages) and maps rows to and from the model objects. getinstance must run first: it
 * sets up the shared DatabaseManager that every other method uses to open and close the database.
 * Each add method first queries by a key column, then inserts a new row or updates the existing
 * one. The history tables store the current time in milliseconds, and their readers sort by it so
 * the most recent entry comes first.
 */
package com.zenvimex.fbw.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zenvimex.fbw.helper.SQLiteDBHelper;
import com.zenvimex.fbw.model.City;
import com.zenvimex.fbw.model.Shop;
import com.zenvimex.fbw.model.StartPage;
import com.zenvimex.fbw.model.User;
import com.liu.mframe.helps.DatabaseManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据存取解析类
 */
public class DBProvider {

	/**
	 * Static and assigned only inside getinstance, so calling any other method before getinstance
	 * would dereference null and throw a NullPointerException.
	 */
	private static DatabaseManager dbManager;
	/**
	 * Holds the single instance, created on the first call to getinstance.
	 */
	private static DBProvider dbProvider = null;
	
	/**
	 * Private so that getinstance is the only way to get an instance.
	 */
	private DBProvider(){
		
	}
	/**
	 * 单例获取对象
	 * @param context 上下文
	 * @return DBProvider
	 */
	public static DBProvider getinstance(Context context){
		// Only the first call does any setup, so the context passed on later calls is ignored.
		if(dbProvider==null){
			dbProvider =  new DBProvider();
			// The manager has to be initialized with the helper before getInstance is read on the
			// next line.
			DatabaseManager.initializeInstance(new SQLiteDBHelper(context));
			dbManager = DatabaseManager.getInstance();
		}
		return dbProvider;
	
	}
	
	/**
	 * 添加搜索记录
	 * @param keyword 关键字词汇
	 */
	public  void addSearchHistory(String keyword){
		// Set to true when at least one row already has this keyword; it decides between insert
		// and update.
		boolean isexit =false;
		SQLiteDatabase db = dbManager.openDatabase();
		Cursor cursor = db.rawQuery("select * from searchhistory where keyword=?", new  String[]{keyword});
		// The loop only checks whether any row exists; no column values are read.
		while(cursor.moveToNext()){
			isexit = true;
		}
		cursor.close();
		// The update branch calls updateSearch, which opens and closes by itself, and then closes
		// this method's open.
		if(!isexit){
			// The time in milliseconds is the sort key that getAllSearchhis uses for its
			// descending order.
			db.execSQL("insert into searchhistory(keyword,time) values(?,?) ", new Object[]{keyword,System.currentTimeMillis()});
			dbManager.closeDatabase();
		}else{//如果存在跟新搜索记录
			updateSearch(keyword);
			dbManager.closeDatabase();
		}
		
	
	}
	
	/**
	 * 更新搜索记录
	 * @param keyword 更新哪一条
	 */
	public void updateSearch(String keyword){
		SQLiteDatabase db = dbManager.openDatabase();
		db.execSQL("update searchhistory set time=? where keyword=?", new Object[]{System.currentTimeMillis(),keyword});
		dbManager.closeDatabase();
	}
	/**
	 * 获取所有搜索记录
	 * @return List<String> 所有搜索历史记录
	 */
	public List<String> getAllSearchhis(){
		List<String> searchList = new ArrayList<String>();
		SQLiteDatabase db = dbManager.openDatabase();
		// Newest first: searching "a", then "b", then "a" again updates the time of "a" instead of
		// adding a row, so the list comes back as [a, b].
		Cursor cursor = db.rawQuery("select * from searchhistory order by time DESC", null);
		while(cursor.moveToNext()){
			String keyword = cursor.getString(cursor.getColumnIndex("keyword"));
			searchList.add(keyword);
		}
		cursor.close();
		dbManager.closeDatabase();
		
		return searchList;
	}
	/**
	 * 删除所有搜索记录
	 */
	public void deleteAllSearch(){
		SQLiteDatabase db = dbManager.openDatabase();
		// No where clause, so every keyword row is removed.
		db.execSQL("delete from searchhistory");
		dbManager.closeDatabase();
	}
	
	
	/**
	 * 添加浏览记录
	 * @param shop 浏览的商家
	 */
	public  void addBrowseHistory(Shop shop){
		boolean isexit =false;
		SQLiteDatabase db = dbManager.openDatabase();
		// The shop id is the key that decides between insert and update.
		Cursor cursor = db.rawQuery("select * from shophistory where shopid=?", new  String[]{shop.getShopid()});
		while(cursor.moveToNext()){
			isexit = true;
		}
		cursor.close();
		if(!isexit){
			String lable = null;
			// Builds the stored label from the second class name and the label, e.g. "Hotpot" and
			// "Spicy" give "Hotpot/Spicy"; a null or empty label stores "Hotpot" alone.
			if(shop.getLabel()==null||shop.getLabel().equals("")){
				lable =shop.getSecondclassname();
			}else{
				lable =shop.getSecondclassname()+"/"+shop.getLabel();
			}
			
			Log.i("--------","---------"+shop.getShopid()+shop.getName()+lable+shop.getBusinessareaname()+shop.getLogo()+shop.getDistrictname()+System.currentTimeMillis());
			// The seven values line up by position with the seven columns named in the statement.
			db.execSQL("insert into shophistory(shopid,name,lable,area,logo,district,time) values(?,?,?,?,?,?,?) ", 
					new Object[]{shop.getShopid(),shop.getName(),lable,shop.getBusinessareaname(),shop.getLogo(),shop.getDistrictname(),System.currentTimeMillis()});
			dbManager.closeDatabase();
		}else{//存在更新浏览时间
			// An existing row only gets a new time; its name, logo, area and district keep the
			// values from the first visit.
			updateBrowseHistory(shop.getShopid());
			dbManager.closeDatabase();
		}
	}
	
	/**
	 * 更新浏览记录
	 * @param shopid 更新哪一条
	 */
	public void updateBrowseHistory(String shopid){
		SQLiteDatabase db = dbManager.openDatabase();
		db.execSQL("update shophistory set time=? where shopid=?", new Object[]{System.currentTimeMillis(),shopid});
		dbManager.closeDatabase();
	}
	/**
	 * 删除指定浏览记录
	 * @param shopid 要删除的商家id
	 */
	public void deleBrowseHistory(String shopid){
		SQLiteDatabase db = dbManager.openDatabase();
		db.execSQL("delete from shophistory where shopid=?",new Object[]{shopid});
		dbManager.closeDatabase();
		
	}
	/**
	 * 获取所有浏览记录
	 * @return List<Shop> 所有浏览记录
	 */
	public List<Shop> getAllBrowsehis(){
		List<Shop> shopList = new ArrayList<Shop>();
		SQLiteDatabase db = dbManager.openDatabase();
		// Rows come back newest first, ordered by the time column that addBrowseHistory and
		// updateBrowseHistory write.
		Cursor cursor = db.rawQuery("select * from shophistory order by time DESC", null);
		while(cursor.moveToNext()){
			Shop shop = new Shop();
			shop.setShopid(cursor.getString(cursor.getColumnIndex("shopid")));
			shop.setName(cursor.getString(cursor.getColumnIndex("name")));
			// The "lable" column holds the combined "class/label" string, so the Shop's label is
			// that joined text, not the original label; fields not stored in this table are left
			// unset.
			shop.setLabel(cursor.getString(cursor.getColumnIndex("lable")));
			shop.setBusinessareaname(cursor.getString(cursor.getColumnIndex("area")));
			shop.setLogo(cursor.getString(cursor.getColumnIndex("logo")));
			shop.setDistrictname(cursor.getString(cursor.getColumnIndex("district")));
			shopList.add(shop);
			
		}
		cursor.close();
		dbManager.closeDatabase();
		return shopList;
	}
	/**
	 * 删除所有浏览记录
	 */
	public void deleteAllBroseHis(){
		SQLiteDatabase db = dbManager.openDatabase();
		db.execSQL("delete from shophistory");
		dbManager.closeDatabase();
	}
	
	
	/**
	 * 添加用户及更新用户
	 * @param user 用户
	 */
	public  void addUser(User user){
		boolean isexit =false;
		SQLiteDatabase db = dbManager.openDatabase();
		// The mobile number is the key that decides between insert and update.
		Cursor cursor = db.rawQuery("select * from user where mobile=?", new  String[]{user.getMobile()});
		while(cursor.moveToNext()){
			isexit = true;
		}
		cursor.close();
		if(!isexit){
			// Fifteen columns with fifteen positional placeholders; the array has to keep the same
			// order as the column list.
			db.execSQL("insert into user(mobile,nickname,avatar,sex,birthday,city,realname,identitycard,point,sumredenvelopes,paypassword,rechargecount,balance,rechargefee,waitcommentorder) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ", new Object[]{user.getMobile(),user.getNickname(),user.getAvatar(),user.getSex(),user.getBirthday(),user.getCity(),user.getRealname(),user.getIdentitycard(),user.getPoint(),user.getSumredenvelopes(),user.getPaypassword(),user.getRechargecount(),user.getBalance(),user.getRechargefee(),user.getWaitcommentorder()});
			dbManager.closeDatabase();
		}else{
			// For an existing mobile, updateUser overwrites every stored field except mobile with
			// the values in this User.
			updateUser(user);
			dbManager.closeDatabase();
		}
		
	
	}
	
	/**
	 * 获取指定用户信息
	 * @param mobile 指定的用户手机号
	 * @return 用户信息，不存在时为null
	 */
	public User getUser(String mobile){
		User user = null;
		SQLiteDatabase db = dbManager.openDatabase();
		Cursor cursor = db.rawQuery("select * from user where mobile=?", new  String[]{mobile});
		// With no matching row the method returns null; if several rows match, each pass builds a
		// new User and the last row wins.
		while(cursor.moveToNext()){
			user = new User();
			// The mobile comes from the argument rather than the cursor; the query's where clause
			// makes the two equal.
			user.setMobile(mobile);
			user.setBirthday(cursor.getString(cursor.getColumnIndex("birthday")));
			user.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
			user.setSex(cursor.getString(cursor.getColumnIndex("sex")));
			user.setCity(cursor.getString(cursor.getColumnIndex("city")));
			user.setRealname(cursor.getString(cursor.getColumnIndex("realname")));
			user.setIdentitycard(cursor.getString(cursor.getColumnIndex("identitycard")));
			user.setPoint(cursor.getString(cursor.getColumnIndex("point")));
			// Counts and flags are read with getInt and money amounts with getDouble, so these
			// columns come back as numbers, unlike the text fields.
			user.setSumredenvelopes(cursor.getInt(cursor.getColumnIndex("sumredenvelopes")));
			user.setPaypassword(cursor.getInt(cursor.getColumnIndex("paypassword")));
			user.setRechargecount(cursor.getInt(cursor.getColumnIndex("rechargecount")));
			user.setBalance(cursor.getDouble(cursor.getColumnIndex("balance")));
			user.setRechargefee(cursor.getDouble(cursor.getColumnIndex("rechargefee")));
			user.setWaitcommentorder(cursor.getInt(cursor.getColumnIndex("waitcommentorder")));
			user.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
			
		}
		cursor.close();
		dbManager.closeDatabase();
		return user;
		
	
	}
	
	
	/**
	 * 更新用户
	 * @param user  选中的用户
	 */
	public void updateUser(User user){
		SQLiteDatabase db = dbManager.openDatabase();
		// The fourteen set values come first and the mobile comes last for the where clause, so
		// the array order has to match the placeholders exactly.
		db.execSQL("update user set nickname=? ,sex=?,birthday=? ,city=?,realname=?,identitycard=?,point=?,sumredenvelopes=?,paypassword=?,rechargecount=?,balance=?,rechargefee=?,waitcommentorder=?,avatar=? where mobile=?", new Object[]{
				user.getNickname(),user.getSex(),user.getBirthday(),user.getCity(),user.getRealname(),user.getIdentitycard(),user.getPoint(),user.getSumredenvelopes(),user.getPaypassword(),user.getRechargecount(),user.getBalance(),user.getRechargefee(),user.getWaitcommentorder(),user.getAvatar(),user.getMobile()
		});
		dbManager.closeDatabase();
	}
	/**
	 * 删除用户
	 * @param mobile 指定移动电话
	 */
	public void deleUser(String mobile){
		SQLiteDatabase db = dbManager.openDatabase();
		db.execSQL("delete from user where mobile=?", new Object[]{mobile});
		dbManager.closeDatabase();
	}
	
	/**
	 * 删除所有用户
	 */
	public void deleteAllUser(){
		SQLiteDatabase db = dbManager.openDatabase();
		db.execSQL("delete from user");
		dbManager.closeDatabase();
	}
	
	/**
	 * 添加启动页，已存在时更新
	 * @param startPage 启动页
	 */
	public  void addStartPage(StartPage startPage){
		boolean isexit =false;
		SQLiteDatabase db = dbManager.openDatabase();
		// launchtime is the key that decides between insert and update.
		Cursor cursor = db.rawQuery("select * from startpage where launchtime=?", new  String[]{startPage.getLaunchtime()});
		while(cursor.moveToNext()){
			isexit = true;
		}
		cursor.close();
		if(!isexit){
			db.execSQL("insert into startpage(launchtime,content,type,picurl,name) values(?,?,?,?,?) ", new Object[]{startPage.getLaunchtime(),startPage.getContent(),startPage.getType(),startPage.getPicurl(),startPage.getName()});
			
		}else{
			// The update rewrites picurl, content and type only; the name from the first insert is
			// kept.
			db.execSQL("update startpage set picurl=?,content=?,type=? where launchtime=?",  new Object[]{startPage.getPicurl(),startPage.getContent(),startPage.getType(),startPage.getLaunchtime()});
		}
		// Neither branch calls a helper that opens the database, so one close at the end balances
		// the single open.
		dbManager.closeDatabase();
	
	}
	
	/**
	 * 添加启动页集合
	 * @param startPages 启动页集合
	 */
	public  void addStartPages(List<StartPage> startPages){
		boolean isexit =false;
		// A single open serves the whole list, and the one close after the loop balances it; an
		// empty list just opens and closes.
		SQLiteDatabase db = dbManager.openDatabase();
		for (int i = 0; i < startPages.size(); i++) {
			StartPage startPage = startPages.get(i);
			// Reset for each item; otherwise one existing match would turn every later item into
			// an update.
			isexit = false;
			// Each item looks up its own launchtime, so duplicates inside the list become an
			// insert followed by updates.
			Cursor cursor = db.rawQuery("select * from startpage where launchtime=?", new  String[]{startPage.getLaunchtime()});
			while(cursor.moveToNext()){
				isexit = true;
			}
			cursor.close();
			if(!isexit){
				db.execSQL("insert into startpage(launchtime,content,type,picurl,name) values(?,?,?,?,?) ", new Object[]{startPage.getLaunchtime(),startPage.getContent(),startPage.getType(),startPage.getPicurl(),startPage.getName()});
				
			}else{
				db.execSQL("update startpage set picurl=?,content=?,type=? where launchtime=?",  new Object[]{startPage.getPicurl(),startPage.getContent(),startPage.getType(),startPage.getLaunchtime()});
			}
		}
		
		dbManager.closeDatabase();
	
	}
	
	/**
	 * 获取指定启动页信息
	 * @param lanchdate 启动日期
	 * @return 启动页信息，不存在时为null
	 */
	public StartPage getStartPage(String lanchdate){
		StartPage startPage = null;
		SQLiteDatabase db = dbManager.openDatabase();
		Cursor cursor = db.rawQuery("select * from startpage where launchtime=?", new  String[]{lanchdate});
		Log.i("------startpage-------", "------------"+lanchdate);
		// When several rows share a launchtime the last one wins; with none the method returns
		// null.
		while(cursor.moveToNext()){
			 startPage = new StartPage();
			startPage.setContent(cursor.getString(cursor.getColumnIndex("content")));
			startPage.setLaunchtime(cursor.getString(cursor.getColumnIndex("launchtime")));
			startPage.setName(cursor.getString(cursor.getColumnIndex("name")));
			startPage.setPicurl(cursor.getString(cursor.getColumnIndex("picurl")));
			startPage.setType(cursor.getString(cursor.getColumnIndex("type")));
			
		}
		cursor.close();
		dbManager.closeDatabase();
		return startPage;
		
	
	}
	
	

	/**
	 * 添加城市搜索记录
	 * @param city 搜索的城市
	 */
	public  void addCityHistory(City city){
		boolean isexit =false;
		SQLiteDatabase db = dbManager.openDatabase();
		// The city id is the key that decides between insert and update.
		Cursor cursor = db.rawQuery("select * from cityhistory where cityid=?", new  String[]{city.getCityid()});
		while(cursor.moveToNext()){
			isexit = true;
		}
		cursor.close();
		if(!isexit){
			// The time stored here orders getAllCityhis, with the newest city first.
			db.execSQL("insert into cityhistory(cityid,cityname,time) values(?,?,?) ", new Object[]{city.getCityid(),city.getCityname(),System.currentTimeMillis()});
			dbManager.closeDatabase();
		}else{//如果存在跟新搜索记录
			// A repeated city only refreshes its time, so it moves to the top of the list without
			// duplicating its row.
			updateCityHistory(city.getCityid());
			dbManager.closeDatabase();
		}
		
	
	}
	
	/**
	 * 更新搜索城市记录
	 * @param cityid 更新哪一条
	 */
	public void updateCityHistory(String cityid){
		SQLiteDatabase db = dbManager.openDatabase();
		db.execSQL("update cityhistory set time=? where cityid=?", new Object[]{System.currentTimeMillis(),cityid});
		dbManager.closeDatabase();
	}
	/**
	 * 获取所有搜索城市记录
	 * @return List<City> 所有搜索历史记录
	 */
	public List<City> getAllCityhis(){
		List<City> cityList = new ArrayList<City>();
		SQLiteDatabase db = dbManager.openDatabase();
		// Newest first, using the time written by addCityHistory and updateCityHistory.
		Cursor cursor = db.rawQuery("select * from cityhistory order by time DESC", null);
		while(cursor.moveToNext()){
			City city = new City();
			city.setCityid(cursor.getString(cursor.getColumnIndex("cityid")));
			city.setCityname(cursor.getString(cursor.getColumnIndex("cityname")));
			
			cityList.add(city);
		}
		cursor.close();
		dbManager.closeDatabase();
		
		return cityList;
	}
	/**
	 * 删除所有城市搜索记录
	 */
	public void deleteAllCityHis(){
		SQLiteDatabase db = dbManager.openDatabase();
		// Removes every city history row; the other tables are not touched.
		db.execSQL("delete from cityhistory");
		dbManager.closeDatabase();
	}
	
}
