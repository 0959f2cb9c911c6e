/*
 * Shows a two-column category picker: the left list holds top-level categories and the right list
 * holds the children of the tapped one. init builds both adapters, wires the click handlers, then
 * loads data from a file cache when the saved fetch time is within Global.CacheTime, or else
 * through ApiProvider, whose result arrives in handleActionSuccess. Both load paths end the same
 * way: replace leftDatas, refresh both lists, and reapply selectCategroy so a pick made before the
 * data arrived is highlighted. For type 1 a synthetic entry with id "0" goes first in the left
 * list and, when a parent has more than one child, first in the right list too.
 */
package com.zenvimex.fbw.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvimex.fbw.Global;
import com.zenvimex.fbw.R;
import com.zenvimex.fbw.model.Categroy;
import com.zenvimex.fbw.provider.ApiProvider;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.liu.mframe.Constants;
import com.liu.mframe.base.BaseAdapter;
import com.liu.mframe.common.MyGsonBuilder;
import com.liu.mframe.common.ViewActionHandle;
import com.liu.mframe.helps.FileHelper;
import com.liu.mframe.helps.PreferenceHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Description：分类选择器
 */
public class CategorySelectView extends RelativeLayout implements ViewActionHandle {

	private ListView leftList;
	private ListView rightList;
	private BaseAdapter<Categroy> leftAdapter;
	private BaseAdapter<Categroy> rightAdapter;
	/**
	 * The adapters are built on these same list objects, so the code only clears and refills them,
	 * never reassigns them, and each change needs notifyDataSetChanged to show.
	 */
	private List<Categroy> leftDatas = new ArrayList<>();
	private List<Categroy> rightDatas = new ArrayList<>();
	private LayoutInflater inflater;

	private ApiProvider apiProvider;

	/**
	 * Row indexes of the current pick, -1 meaning none; leftSelect is read back by the right-list
	 * click to find the parent of the synthetic row.
	 */
	private int leftSelect = -1;
	private int rightSelect = -1;
	/**
	 * Last chosen category, kept across reloads so setSelectCategroy can highlight it again once
	 * data arrives.
	 */
	private Categroy selectCategroy;
	/**
	 * Fixed at construction; it decides which request and cache key init uses and whether the
	 * synthetic "全部" rows are added.
	 */
	private int type;//1 城市分类 其他 夜店分类
	private Context context;
	public CategorySelectView(Context context,  int type) {
		
		super(context);
		// type is assigned before init because init reads it to choose the data source.
		this.type = type;
		this.context = context;
		init(context);
	}

	public CategorySelectView(Context context, AttributeSet attrs, int type) {
		super(context, attrs);
		this.context = context;
		this.type = type;
		init(context);
	}

	private void init(Context Context){
		// Inflates the two-list layout into this view itself, so the findViewById calls below find
		// the children just added.
		inflate(Context, R.layout.doublelist_layout,this);
		inflater = LayoutInflater.from(Context);
		// This view is passed as the ViewActionHandle, so request results come back through
		// handleActionSuccess.
		apiProvider = new ApiProvider(context,this);
		leftList = (ListView)findViewById(R.id.list_doublelist_layout_left);
		rightList = (ListView)findViewById(R.id.list_doublelist_layout_right);
		leftAdapter = new BaseAdapter<>(leftDatas);
		rightAdapter = new BaseAdapter<>(rightDatas);
		leftAdapter.setAdapterView(new BaseAdapter.AdapterGetView() {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				SimpleViewHodler viewHodler;
				if(convertView == null){
					viewHodler = new SimpleViewHodler();
					convertView = inflater.inflate(R.layout.item_doublelist, null);
					viewHodler.tvName = (TextView)convertView.findViewById(R.id.text_item_doublelist);
					convertView.setTag(viewHodler);
				}else{
					viewHodler = (SimpleViewHodler)convertView.getTag();
				}
				// The selected left row gets primary text on white and the others gray text on the
				// stroke color, so the chosen parent stands out in its column.
				if(leftAdapter.getSelectIndex() == position){
					viewHodler.tvName.setTextColor(getResources().getColor(R.color.colorPrimary));
					viewHodler.tvName.setBackgroundResource(R.color.colorWhite);
				}else{
					viewHodler.tvName.setTextColor(getResources().getColor(R.color.colorTextGray));
					viewHodler.tvName.setBackgroundResource(R.color.colorStorke);
				}
				viewHodler.tvName.setText(leftDatas.get(position).getName());
				return convertView;
			}
		});
		rightAdapter.setAdapterView(new BaseAdapter.AdapterGetView() {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				SimpleViewHodler viewHodler;
				if(convertView == null){
					viewHodler = new SimpleViewHodler();
					convertView = inflater.inflate(R.layout.item_doublelist, null);
					viewHodler.tvName = (TextView)convertView.findViewById(R.id.text_item_doublelist);
					convertView.setTag(viewHodler);
				}else{
					viewHodler = (SimpleViewHodler)convertView.getTag();
				}
				// Only the text color marks the selection in the right column; the background is
				// never set here.
				if(rightAdapter.getSelectIndex() == position){
					viewHodler.tvName.setTextColor(getResources().getColor(R.color.colorPrimary));
				}else{
					viewHodler.tvName.setTextColor(getResources().getColor(R.color.colorTextGray));
				}
				viewHodler.tvName.setText(rightDatas.get(position).getName());
				return convertView;
			}
		});
		
		leftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
									long id) {
				//点击左边列表添加右边数据
				if(leftDatas.get(position).getChildlists()==null||leftDatas.get(position).getChildlists().isEmpty()){
					//如果选中的对象  无子项 则调用回调 返回选择项
					rightDatas.clear();
					// A parent with no children is a final choice: the right column is emptied,
					// its highlight reset, and the parent reported at once.
					rightAdapter.notifyDataSetChanged();
					rightAdapter.setSelectIndex(-1);
					selectCategroy = leftDatas.get(position);
					mListener.onGategorySelected(selectCategroy);
				}else{
					rightDatas.clear();
					// 如果选中的为一级标签且子项超过1项  则子项先添加一个全部标签
					if(leftDatas.get(position).getChildlists().size()>1 && type ==1){
						// Example for type 1: a parent named X with three children gives right
						// rows [全部X, c1, c2, c3]; with a single child no extra row is added.
						Categroy categroy = new Categroy();
						categroy.setName("全部"+leftDatas.get(position).getName());
						categroy.setId("0");
						rightDatas.add(0, categroy);
					}
					rightDatas.addAll(leftDatas.get(position).getChildlists());
					rightAdapter.notifyDataSetChanged();
					// Tapping a parent that has children reports nothing; the choice is then made
					// in the right column.
					rightAdapter.setSelectIndex(-1);
				}
				// Stored so the right-column click can look this parent up later.
				leftSelect = position;
				leftAdapter.setSelectIndex(position);
				leftAdapter.notifyDataSetChanged();
				
			}
		});

		rightList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
									long id) {
				//如果在这一项之前 还有全部子项  只有在选中全部子项才会调用回调返回当前选中一级标签
				//如果只是选中子项 则直接返回选中选择子项
				rightAdapter.setSelectIndex(position);
				rightAdapter.notifyDataSetChanged();
				// The synthetic row is only added when a parent has at least two children, so the
				// list then has at least three rows; for type 1, size > 2 with position 0
				// therefore means that row was tapped, and the parent at leftSelect is reported
				// instead of the synthetic entry.
				if(rightDatas.size()>2 && position==0&& type ==1){
					selectCategroy = leftDatas.get(leftSelect);
					mListener.onGategorySelected(selectCategroy);
				}else{
					rightSelect = position;
					selectCategroy = rightDatas.get(position);
					mListener.onGategorySelected(selectCategroy);
				}
			}
		});
		leftList.setAdapter(leftAdapter);
		rightList.setAdapter(rightAdapter);
		Log.i("---type---", "------type------"+type);
		// Both branches follow one pattern with different cache keys: fetch from the network when
		// the saved time is stale, otherwise parse the cached JSON file, falling back to the
		// network when the file read returns null.
		if(type ==1){
			//城市分类 开始加载
			long tokentime= PreferenceHelper.getLong("CacheTime_getCategory",0);
			// The stored time defaults to 0, so the first run always fetches from the network.
			if(System.currentTimeMillis()-tokentime>=Global.CacheTime){
				//判断是不是在缓存时间内
				apiProvider.getCategoryByCity();
			}else{
				String result = FileHelper.getStringFromFile(Constants.ViewDataCachePath, "getCategoryByCity");
				Log.i("----------", "-----" + result);
				if(result==null){
					apiProvider.getCategoryByCity();
				}else{
					Gson gson = new MyGsonBuilder().createGson();
		            Type listType = new TypeToken< List<Categroy>>(){}.getType();
		            List<Categroy> categroys = gson.fromJson(result, listType);
		            // A null parse result leaves both lists as they are.
		            if(categroys!=null){
	            		// The leading "全部" entry has id "0" and an empty child list, so tapping it
	            		// takes the childless path and is reported as a final choice.
	            		Categroy categroy = new Categroy();
	        			categroy.setName("全部");
	        			categroy.setId("0");
	    				categroy.setChildlists(new ArrayList<Categroy>());
	        			categroys.add(0, categroy);
						setData(categroys);
	            		leftAdapter.notifyDataSetChanged();
	        			rightAdapter.notifyDataSetChanged();
	        			setSelectCategroy(selectCategroy);
		            }
				}
			}
		}else{
			//夜店筛选 开始加载
			long tokentime= PreferenceHelper.getLong("CacheTime_getNightCategory",0);
			if(System.currentTimeMillis()-tokentime>=Global.CacheTime){
				apiProvider.getNightCateGory();
			}else{
				// Same flow as the city branch, but the cached list is used as is, with no
				// synthetic entry.
				String result = FileHelper.getStringFromFile(Constants.ViewDataCachePath, "getNightCateGory");
				Log.i("----------", "-----" + result);
				if(result==null){
					apiProvider.getNightCateGory();
				}else{
					Gson gson = new MyGsonBuilder().createGson();
		            Type listType = new TypeToken< List<Categroy>>(){}.getType();
		            List<Categroy> categroys = gson.fromJson(result, listType);
		            if(categroys!=null){
		        		setData(categroys);
	            		leftAdapter.notifyDataSetChanged();
	        			rightAdapter.notifyDataSetChanged();
	        			setSelectCategroy(selectCategroy);
		            }
				}
			}
		}
	}
	
	/**
	 * 
	 * Description（设置当前选择的分类）
	 */
	public void setSelectCategroy(Categroy categroy){
		// Highlights a category in both columns by id without calling the listener; null is
		// ignored. A category with getIsfirstclass() == 1 is matched against the left rows; any
		// other is searched among every parent's children, and the right column is rebuilt from
		// the parent that holds it.
		if(categroy!=null){
			selectCategroy = categroy;
			if(categroy.getIsfirstclass() == 1){
				for(int i=0;i<leftDatas.size();i++){
					// The argument's getId() must not be null, since equals is called on it.
					if(categroy.getId().equals(leftDatas.get(i).getId())){
						leftSelect = i;
						leftAdapter.setSelectIndex(i);
						rightDatas.clear();
						// For type 1 a parent with two or more children gets the synthetic row,
						// preselected because the whole parent was chosen; in every other case the
						// right column is left empty.
						if(leftDatas.get(i).getChildlists()!=null && leftDatas.get(i).getChildlists().size()>1 && type ==1){
							Categroy categroy1 = new Categroy();
							categroy1.setName("全部"+leftDatas.get(i).getName());
							categroy1.setId("0");
							rightDatas.add(0, categroy1);
							rightSelect = 0;
							rightAdapter.setSelectIndex(0);
							rightDatas.addAll(leftDatas.get(i).getChildlists());
						}
						leftAdapter.notifyDataSetChanged();
						rightAdapter.notifyDataSetChanged();
					}
				}
			}else{
				// Every child of every parent is scanned; if one id appears under several parents,
				// the last match wins because each match rebuilds the right column.
				for(int i=0;i<leftDatas.size();i++){
					if(leftDatas.get(i).getChildlists()!=null && !leftDatas.get(i).getChildlists().isEmpty()){
						for(int j=0;j<leftDatas.get(i).getChildlists().size();j++){
							if(categroy.getId().equals(leftDatas.get(i).getChildlists().get(j).getId())){
								rightDatas.clear();
								// In city categories the synthetic row goes before the children, so j is moved
								// by one to keep pointing at the same child. A child at j=2
								// becomes right row 3.
								if(leftDatas.get(i).getChildlists().size()>1 && type ==1){
									Categroy categroy1 = new Categroy();
									categroy1.setName("全部"+leftDatas.get(i).getName());
									categroy1.setId("0");
									rightDatas.add(0, categroy1);
									j++;
								}
								rightDatas.addAll(leftDatas.get(i).getChildlists());
								leftSelect = i;
								rightSelect = j;
								leftAdapter.setSelectIndex(i);
								rightAdapter.setSelectIndex(j);
								leftAdapter.notifyDataSetChanged();
								rightAdapter.notifyDataSetChanged();
							}
						}
					}
				}
			}
		}	
	}

	/**
	 * Replaces only the left items; the callers shown then notify both adapters and reapply the
	 * selection.
	 */
	public void setData(List<Categroy> categroys){
		leftDatas.clear();
		leftDatas.addAll(categroys);
	}
	
	/**
	 * Called by both click handlers without a null check, so it must be set before the first tap.
	 */
	private CategorySelectListener mListener;
	
	public void setCategorySelectListener(CategorySelectListener mListener){
		this.mListener = mListener;
	}
	
	public interface CategorySelectListener{
		void onGategorySelected(Categroy categroy);
	}

	/**
	 * Only the success callback does work; start, finish and error are left empty.
	 */
	@Override
	public void handleActionStart(String action, Object datas) {

	}

	@Override
	public void handleActionFinish(String action, Object datas) {

	}

	@Override
	public void handleActionError(String action, Object datas) {

	}

	@Override
	public void handleActionSuccess(String action, Object datas) {

		// Action names match the ApiProvider calls made in init, and datas is cast unchecked to
		// List<Categroy>.
		if(action.equals("getCategoryByCity")){
			List<Categroy> categroys = (List<Categroy>)datas;
			if(categroys!=null){
				Categroy categroy = new Categroy();
				categroy.setName("全部");
				categroy.setId("0");
				categroy.setChildlists(new ArrayList<Categroy>());
				// Same leading "全部" entry as the cache path, inserted into the received list
				// itself.
				categroys.add(0, categroy);
				setData(categroys);
				leftAdapter.notifyDataSetChanged();
				rightAdapter.notifyDataSetChanged();
				// Reapplies a pick set through setSelectCategroy while the request was pending.
				setSelectCategroy(selectCategroy);
			}
		}else if(action.equals("getNightCateGory")){
			List<Categroy> categroys = (List<Categroy>)datas;
			if(categroys!=null){
				setData(categroys);
				leftAdapter.notifyDataSetChanged();
				rightAdapter.notifyDataSetChanged();
				setSelectCategroy(selectCategroy);
			}
		}
	}
	
	/**
	 * Holds the row's text view in the item's tag so a recycled row needs no new lookup.
	 */
	private class SimpleViewHodler{
		private TextView tvName;
	}

}
