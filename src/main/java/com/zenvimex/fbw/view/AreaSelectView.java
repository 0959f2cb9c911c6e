/*
 * A two-column area picker: the left list holds the top-level areas of the city whose id is stored
 * under "selectcityid", and the right list shows the children of the tapped left entry. Data comes
 * from a cached JSON file when the "CacheTime_getArea" timestamp is recent enough, otherwise from
 * ApiProvider, whose success callback arrives in handleActionSuccess. Both paths prepend a
 * synthetic childless entry with id "0", fill leftDatas through setData and re-apply any stored
 * selection. Taps on either list set selectArea and report it through AreaSelectListener, which
 * must be set before the first tap that reports.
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
import com.zenvimex.fbw.model.Area;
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
 * 内容简述:区县选择
 */

public class AreaSelectView extends RelativeLayout implements ViewActionHandle{

    /**
     * Created with this view as its handler, so its results come back through the ViewActionHandle
     * callbacks below.
     */
    private ApiProvider apiProvider;

    private LayoutInflater inflater;
    private ListView leftList;
    private ListView rightList;
    /**
     * Backing lists are shared by reference with the adapters, so they are mutated in place and
     * followed by notifyDataSetChanged rather than replaced.
     */
    private List<Area> leftDatas = new ArrayList<>();
    private List<Area> rightDatas = new ArrayList<>();
    private BaseAdapter<Area> leftAdapter;
    private BaseAdapter<Area> rightAdapter;
    private Area selectArea;
    private AreaSelectListener mListener;

    /**
     * Index of the last tapped or restored left row; the right list's whole-parent entry reads it
     * to find which parent to report.
     */
    private int leftSelect = -1;
    private int rightSelect = -1;
    private Context context;
    public AreaSelectView(Context context) {
        super(context);
        init(context);
        this.context=context;
    }

    public AreaSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        this.context=context;
    }

    /**
     * Called from both constructors before the context field is assigned, so it relies only on its
     * parameter.
     */
    private void init(Context context){
        inflate(context, R.layout.doublelist_layout, this);
        inflater = LayoutInflater.from(context);
        apiProvider = new ApiProvider(context, this);
        leftList = (ListView) findViewById(R.id.list_doublelist_layout_left);
        rightList = (ListView) findViewById(R.id.list_doublelist_layout_right);
        leftAdapter = new BaseAdapter<>(leftDatas);
        rightAdapter = new BaseAdapter<>(rightDatas);
        leftAdapter.setAdapterView(new BaseAdapter.AdapterGetView() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                SimpleViewHodler viewHodler = null;
                if (convertView == null) {
                    viewHodler = new SimpleViewHodler();
                    convertView = inflater.inflate(R.layout.item_doublelist, null);
                    viewHodler.tvName = (TextView) convertView.findViewById(R.id.text_item_doublelist);
                    convertView.setTag(viewHodler);
                } else {
                    viewHodler = (SimpleViewHodler) convertView.getTag();
                }
                // The selected left row is drawn in the primary colour on white and the rest in
                // grey on the stroke colour, so the chosen parent visibly joins the right column.
                if (leftAdapter.getSelectIndex() == position) {
                    viewHodler.tvName.setTextColor(getResources().getColor(R.color.colorPrimary));
                    viewHodler.tvName.setBackgroundResource(R.color.colorWhite);
                } else {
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
                SimpleViewHodler viewHodler = null;
                if (convertView == null) {
                    viewHodler = new SimpleViewHodler();
                    convertView = inflater.inflate(R.layout.item_doublelist, null);
                    viewHodler.tvName = (TextView) convertView.findViewById(R.id.text_item_doublelist);
                    convertView.setTag(viewHodler);
                } else {
                    viewHodler = (SimpleViewHodler) convertView.getTag();
                }
                // Right rows change only their text colour for the selection.
                if (rightAdapter.getSelectIndex() == position) {
                    viewHodler.tvName.setTextColor(getResources().getColor(R.color.colorPrimary));
                } else {
                    viewHodler.tvName.setTextColor(getResources().getColor(R.color.colorTextGray));
                }
                viewHodler.tvName.setText(rightDatas.get(position).getName());
                return convertView;
            }

        });
        leftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A parent with children only refills the right list and reports nothing; a
                // childless entry, such as the synthetic one with id "0", is reported at once.
                if (leftDatas.get(i).getChildlists()!=null&&!leftDatas.get(i).getChildlists().isEmpty()){
                    rightDatas.clear();
                    // The extra whole-parent entry is added only when there are at least two
                    // children; with one child the right list holds just that child.
                    if (leftDatas.get(i).getChildlists().size()>1){
                        Area area=new Area();
                        area.setName("全部"+leftDatas.get(i).getName());
                        area.setId("0");
                        rightDatas.add(0,area);
                    }
                    rightDatas.addAll(leftDatas.get(i).getChildlists());

                    rightAdapter.notifyDataSetChanged();
                    // Resetting to -1 leaves no right row highlighted after switching parents.
                    rightAdapter.setSelectIndex(-1);
                }else {
                    rightDatas.clear();
                    rightAdapter.notifyDataSetChanged();
                    rightAdapter.setSelectIndex(-1);
                    selectArea=leftDatas.get(i);
                    mListener.onAreaSelected(selectArea);
                }
                leftSelect=i;
                leftAdapter.setSelectIndex(i);
                leftAdapter.notifyDataSetChanged();
            }
        });
        rightList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                rightAdapter.setSelectIndex(i);
                rightAdapter.notifyDataSetChanged();
                // the first entry stands for the whole parent area
                if (rightDatas.size()>2&&i==0){
                    selectArea=leftDatas.get(leftSelect);
                    mListener.onAreaSelected(selectArea);
                }else {
                    rightSelect=i;
                    selectArea=rightDatas.get(i);
                    mListener.onAreaSelected(selectArea);
                }
            }
        });
        leftList.setAdapter(leftAdapter);
        rightList.setAdapter(rightAdapter);

        // reload from the server when the cached list is two hours old or missing
        long tokentime = PreferenceHelper.getLong("CacheTime_getArea",0);
        // A missing timestamp defaults to 0, so its age is always past the limit and the server
        // is asked.
        if (System.currentTimeMillis() - tokentime >= Global.CacheTime) {
            apiProvider.getAreaByCity(PreferenceHelper.getString("selectcityid",""));
        } else {
            // The cache file name is "getAreaByCity" followed by the city id, so each city keeps
            // its own cached list.
            String result = FileHelper.getStringFromFile(Constants.ViewDataCachePath, "getAreaByCity"+PreferenceHelper.getString("selectcityid",""));
            Log.i("----------", "-----" + result);
            // A missing cache file falls back to the server even though the timestamp is fresh.
            if (result == null) {
                apiProvider.getAreaByCity(PreferenceHelper.getString("selectcityid",""));
            } else {
                Gson gson = new MyGsonBuilder().createGson();
                Type type = new TypeToken<List<Area>>() {
                }.getType();
                List<Area> areas=gson.fromJson(result,type);
                if (areas!=null) {
                    Area area = new Area();
                    area.setName("全城");
                    area.setId("0");
                    // An empty, non-null child list makes this entry take the childless branch of
                    // the left click handler and report itself directly.
                    area.setChildlists(new ArrayList<Area>());
                    areas.add(0, area);
                    setData(areas);
                    leftAdapter.notifyDataSetChanged();
                    rightAdapter.notifyDataSetChanged();
                    // During construction selectArea is still null, so this call does nothing; the
                    // same step in handleActionSuccess re-applies a selection made earlier.
                    setSelectArea(selectArea);
                }
            }
        }

    }

    /**
     * Restores highlights for a given area: one with non-null children is matched by id among the
     * left rows, any other is searched for among every parent's children.
     */
    public void setSelectArea(Area selectArea) {
        if (selectArea != null) {
            this.selectArea = selectArea;
            if (selectArea.getChildlists() != null) {
                for (int i = 0; i < leftDatas.size(); i++) {
                    if (selectArea.getId().equals(leftDatas.get( i).getId())) {
                        leftSelect = i;
                        leftAdapter.setSelectIndex(i);
                        leftAdapter.notifyDataSetChanged();
                        rightAdapter.notifyDataSetChanged();
                    }
                }
            } else {
                for (int i = 0; i < leftDatas.size(); i++) {
                    if (leftDatas.get(i).getChildlists() != null&&!leftDatas.get(i).getChildlists().isEmpty()){
                        for (int j=0;j<leftDatas.get(i).getChildlists().size();j++){
                            // On a match the right list is rebuilt exactly as a left tap would
                            // build it, so the restored indices line up with what is shown.
                            if (selectArea.getId().equals(leftDatas.get( i).getChildlists().get(j).getId())) {
                                rightDatas.clear();
                                if (leftDatas.get(i).getChildlists().size()>1){
                                    Area area=new Area();
                                    area.setName("全部"+leftDatas.get(i).getName());
                                    area.setId("0");
                                    rightDatas.add(0,area);
                                    // Shifts the child index past the prepended whole-parent
                                    // entry; for example, child 1 of a three-child parent sits at
                                    // right row 2.
                                    j++;
                                }
                                rightDatas.addAll(leftDatas.get(i).getChildlists());
                                leftSelect=i;
                                rightSelect=j;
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

    private class SimpleViewHodler {
        private TextView tvName;
    }

    /**
     * Replaces the left data only; callers must notify the adapters themselves.
     */
    public void setData(List<Area> areas){
        leftDatas.clear();
        leftDatas.addAll(areas);
    }

    public void setAreaSelectListener(AreaSelectListener listener){
        this.mListener=listener;
    }

    @Override
    public void handleActionStart(String actionName, Object object) {
    }

    @Override
    public void handleActionFinish(String actionName, Object object) {
    }

    @Override
    public void handleActionError(String actionName, Object object) {
    }

    @Override
    public void handleActionSuccess(String actionName, Object object) {
        // Only the "getAreaByCity" result is handled, and the object is cast to a list of areas.
        if (actionName.equals("getAreaByCity")){
            List<Area> areas=(List<Area>) object;
            if (areas!=null){
                Area area=new Area();
                area.setName("全城");
                area.setId("0");
                area.setChildlists(new ArrayList<Area>());
                // Mirrors the cache path so both sources yield the same first left entry with id
                // "0".
                areas.add(0,area);
                setData(areas);
                leftAdapter.notifyDataSetChanged();
                rightAdapter.notifyDataSetChanged();
                setSelectArea(selectArea);
            }
        }
    }

    public interface AreaSelectListener{
        void onAreaSelected(Area area);
    }
}
