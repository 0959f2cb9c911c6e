/*
 * Carries an action code and an optional payload over EventBus; subscribers switch on the code to
 * decide what to refresh.
 */
package com.zenvimex.fbw.helper;

/**
 * 该类是Eventbus的消息类，通过指定一些标志性的数字来通知更新响应Fragment
 */
public class EventModify {
	public static final int EVENT_LOGIN = 0;//登陆
	public static final int EVENT_LOGOUT = 1;//退出登录
	public static final int EVENT_USERMODIFY = 2;//修改用户数据
	public static final int EVENT_CHANGECITY = 3;//选择城市
	public static final int EVENT_COMMENTCOMPLETE = 4;//评论完成

	public static final int EVENT_PAYSUCCESS = 5;//支付成功

	public static final int EVENT_CHARGESUCCESS = 6;//充值成功
	public static final int EVENT_PWDMIDFY = 7;//修改密码成功
	public static final int EVENT_USERVERIFY = 8;//验证成功
	public static final int EVENT_REFRESHUSERINFO = 9;//修改用户资料完成
	public static final int EVENT_GETUSERINFOCOMPLETE = 10;//获取用户资料完成



	/**
	 * Stays -1, which matches no constant, when the no-argument constructor is used without
	 * setEventAction.
	 */
	private int eventAction = -1;

	/**
	 * Optional payload, null unless setMessage is called.
	 */
	private Object message;

	public EventModify() {
	}

	public EventModify(int mEventAction){
		this.eventAction = mEventAction;
	}

	/**
	 * Returns this so a call can be chained, e.g. new EventModify().setEventAction(EVENT_LOGIN).
	 */
	public EventModify setEventAction(int action) {
		this.eventAction = action;
		return this;
	}

	public int getEventAciton() {
		return eventAction;
	}

	public Object getMessage() {
		return message;
	}

	public void setMessage(Object message) {
		this.message = message;
	}

}
