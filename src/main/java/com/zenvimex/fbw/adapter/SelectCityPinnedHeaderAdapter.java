/*
 * Supplies a sectioned list of cities. Each CityGroup in dataList is one section: its header shows
 * the string at the same index of azStrings, and its rows show the group's city names. The two
 * lists are matched by index, so azStrings needs at least as many entries as dataList has groups.
 */
package com.zenvimex.fbw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvimex.fbw.R;
import com.zenvimex.fbw.model.CityGroup;
import com.zenvimex.fbw.view.SectionedBaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class SelectCityPinnedHeaderAdapter extends SectionedBaseAdapter{

	private LayoutInflater layoutInflater;
	private List<CityGroup> dataList=new ArrayList<>();
	private Context context;
	private List<String> azStrings;
	public SelectCityPinnedHeaderAdapter(Context context,List<CityGroup> datalist,List<String> azStrings) {
		this.context=context;
		this.dataList=datalist;
		this.azStrings=azStrings;
		layoutInflater=LayoutInflater.from(context);
	}
	@Override
	public Object getItem(int section, int position) {
		return dataList.get(section);
	}
	@Override
	public long getItemId(int section, int position) {
		return 0;
	}
	@Override
	public int getSectionCount() {
		return dataList.size();
	}

	/**
	 * Counts the rows before the header of the given section, in a flat listing where every
	 * section takes one header row plus its cities. With groups of 3 and 2 cities, section 2 gives
	 * 3+2+2=7.
	 */
	public int getCountSectionBefore(int section){
		int c=0;
		for(int i=0;i<section;i++){
			c+=getCountForSection(i);
		}
		return c+section;
	}

	@Override
	public int getCountForSection(int section) {
		// A group's row count is its city count, so an empty group shows a header only.
		return dataList.get(section).getCities().size();
	}

	@Override
	public View getItemView(int section, int position, View convertView, ViewGroup parent) {
		CityHoder cityHoder=null;
		// a fresh view is inflated every time; convertView is not reused
		if(true){
			cityHoder=new CityHoder();
			convertView=layoutInflater.inflate(R.layout.item_selectcity_city,null);
			cityHoder.tvCity=(TextView) convertView.findViewById(R.id.text_item_selectcity_city);
			convertView.setTag(cityHoder);
		}else {
			cityHoder=(CityHoder)convertView.getTag();
		}
		// position indexes the cities of the section's group, from 0 to
		// getCountForSection(section)-1.
		cityHoder.tvCity.setText(dataList.get(section).getCities().get(position).getCityname());
		return convertView;
	}

	@Override
	public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
		LetterHoder letterHoder=null;
		// a fresh view is inflated every time; convertView is not reused
		if(true){
			letterHoder=new LetterHoder();
			convertView=layoutInflater.inflate(R.layout.item_selectcity_letter,null);
			letterHoder.tvLetter=(TextView) convertView.findViewById(R.id.text_item_selectcity_letter);
			convertView.setTag(letterHoder);
		}else {
			letterHoder=(LetterHoder)convertView.getTag();
		}
		letterHoder.tvLetter.setText(azStrings.get(section));
		return convertView;
	}

	private class LetterHoder {
		private TextView tvLetter;
	}


	private class CityHoder{
		private TextView tvCity;
	}
}
