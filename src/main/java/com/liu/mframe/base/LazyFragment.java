/*
 * A base fragment that holds back view setup and data loading until the fragment is both shown to
 * the user and has its view. onCreate runs initData. onCreateView inflates contentLayoutID once
 * and keeps it. Both setUserVisibleHint(true) and onResume (while the hint is true) call showData,
 * which runs initViewFromXML, initListener and loadDataAndFillView a single time. Handler messages
 * go to messageHand, error actions are shown as Toasts, and pending requests are cancelled in
 * onDestroy.
 */
package com.liu.mframe.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.liu.mframe.common.ViewActionHandle;
import com.liu.mframe.common.ViewInit;
import com.liu.mframe.helps.VolleyErrorHelper;
import com.liu.mframe.net.ProviderClient;

public abstract class LazyFragment extends Fragment implements ViewInit,ViewActionHandle{
    /**
     * The subclass's simple name is part of the tag, so log lines show which concrete fragment
     * wrote them.
     */
    private String tag="LazyFragment----------"+this.getClass().getSimpleName();
    protected int contentLayoutID;
    protected Activity mActivity;
    protected View mFragmentView;
    protected boolean isInit=false;
    protected boolean viewIsCreated;
    /**
     * Created with no Looper argument, so it binds to the looper of the thread that constructs the
     * fragment; each message is passed on to the messageHand hook.
     */
    protected Handler handler = new Handler(){
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            messageHand(msg);
        }
    };

    /**
     * Returns the cached layout instead of the framework's view. The field is never set back to
     * null here, so it stays non-null after onDestroyView.
     */
    @Override
    public View getView(){
        return mFragmentView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
        Log.i(tag, "onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs once per instance, before any view exists. A subclass can call setContent from
        // initData, because onCreate comes before onCreateView.
        super.onCreate(savedInstanceState);
        this.initData();
        Log.i(tag, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i(tag, "onCreateView");
        // The layout is inflated only the first time; when the view is recreated, the same tree is
        // returned, so widget state survives and showData is not repeated.
        if(mFragmentView==null){
            mFragmentView=inflater.inflate(contentLayoutID, container,false);
            viewIsCreated=true;
        }
        return mFragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i(tag, "onActivityCreated");

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.i(tag, "setUserVisibleHint" + isVisibleToUser);
        if (isVisibleToUser) {
            showData();
        }

    }

    public void showData(){
        Log.i(tag, "showData");
        // Both conditions must hold: the view exists, and setup has not run yet. The order
        // matters: views are looked up, then listeners are attached, then data is loaded into
        // those views.
        if (!isInit && viewIsCreated) {
            isInit=true;
            initViewFromXML();
            initListener();
            loadDataAndFillView();
        }
    }

    @TargetApi(15)
    @Override
    public void onResume() {
        Log.i(tag, "onResume");
        super.onResume();
        if (getUserVisibleHint()) {
            this.showData();
        }
    }

    /**
     * Must be called before onCreateView, or inflation uses layout ID 0.
     */
    public void setContent(int LayoutId){
        this.contentLayoutID=LayoutId;
    }

    @Override
    public void onDestroyView() {
        Log.i(tag, "onDestroyView");
        // Removes the cached view from its old parent, so onCreateView can hand it back to a new
        // container; ViewGroup.addView rejects a child that still has a parent.
        if(mFragmentView != null) {
            ((ViewGroup)mFragmentView.getParent()).removeView(mFragmentView);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Log.i(tag, "onDestroy");
        super.onDestroy();
        cancleAllRequest();
    }

    /**
     * Builds a ProviderClient from the activity, this fragment and an empty string, then calls its
     * cancleAllRequest. Any exception is ignored, so onDestroy always completes.
     */
    public void cancleAllRequest(){
        try{
            ProviderClient mclient=new ProviderClient(mActivity, this, "");
            mclient.cancleAllRequest();
        }catch (Exception e){

        }
    }

	/**
	 * Left empty on purpose; subclasses override the action callbacks they need.
	 */
	@Override
	public void handleActionStart(String actionName, Object object) {

	}

	@Override
	public void handleActionFinish(String actionName, Object object) {

	}

	@Override
	public void handleActionError(String actionName, Object object) {
		// For "serverError" and "exception" the payload must be a String message; for
		// "volleyError" it must be a VolleyError. Any other action name is ignored. Example: a
		// 6-character message uses LENGTH_SHORT.
		if(actionName.equals("serverError")||actionName.equals("exception")){
			String errorMessage=(String)object;
			// Messages of 10 or more characters use LENGTH_LONG.
			int showTime=Toast.LENGTH_SHORT;
			if(errorMessage!=null){
				if(errorMessage.length()>=10){
					showTime=Toast.LENGTH_LONG;
				}
			}
			Toast.makeText(mActivity, errorMessage, showTime).show();
			// A server message containing the re-login phrase also sends a broadcast with a fixed
			// relogin action for registered receivers.
			if(errorMessage!=null&&errorMessage.contains("重新登录")){
                mActivity.sendBroadcast(new Intent("com.zenvimex.fbw.action.relogin"));
			}
		}else if(actionName.equals("volleyError")){
			VolleyError volleyError=(VolleyError)object;
			String errorMessage=VolleyErrorHelper.getMessage(volleyError);
			int showTime=Toast.LENGTH_SHORT;
			if(errorMessage!=null){
				if(errorMessage.length()>=10){
					showTime=Toast.LENGTH_LONG;
				}
			}
			// A null result from the helper is replaced with a generic network error text.
			if(errorMessage==null)
				errorMessage="网络错误，请稍后再试！";
			Toast.makeText(mActivity, errorMessage,showTime).show();
		}
	}

	@Override
	public void handleActionSuccess(String actionName, Object object) {

	}

    /**
     * Called for every Handler message; it does nothing unless a subclass overrides it.
     */
    protected void messageHand(Message msg){}
}
