/*
 * Shows a read-only list of food entries passed in the intent, with two summary texts, and lets
 * the user confirm or leave through the action bar. onCreate finds the views, then fillData reads
 * the foodList, xiangshu and dakashu extras, sets the texts and attaches a FoodSelectedAdapter.
 * When the list is absent or empty, a no-data footer is added first.
 */
package com.ralnevo.health.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnevo.health.R;
import com.ralnevo.health.adapter.FoodSelectedAdapter;
import com.ralnevo.health.utils.StringTrimUtil;

import java.util.List;

/**
 * 已摄入页面
 */
public class FoodSelectedActivity extends BaseActivity {
	
	private ListView listView;
	private View nomoredatatip;
	private TextView xiangshu_textview;
	private TextView dakashu_textview;
	
	private BaseAdapter adapter;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_food_selected);
		findView();
		fillData();
	}
	
	private void findView(){
		initActionBar("已摄入");
		xiangshu_textview = (TextView) findViewById(R.id.xiangshu);
		dakashu_textview = (TextView) findViewById(R.id.dakashu);
		listView = (ListView) findViewById(R.id.listView);
		nomoredatatip = LayoutInflater.from(getBaseContext()).inflate(R.layout.activity_nomoredata,null);
	}
	
	private void fillData(){
		List foodList = (List)getIntent().getSerializableExtra("foodList");
		// The footer is added before setAdapter, the order that older ListView versions require
		// for footers.
		if(foodList == null || foodList.size()<=0){
			listView.addFooterView(nomoredatatip);
		}
		
		// Both texts pass through StringTrimUtil before they are shown.
		String xiangshu = StringTrimUtil.stringTrimUtil(getIntent().getStringExtra("xiangshu"));
		String dakashu = StringTrimUtil.stringTrimUtil(getIntent().getStringExtra("dakashu"));
		
		xiangshu_textview.setText(xiangshu);
		dakashu_textview.setText(dakashu);
		
		if(adapter == null) {
			adapter = new FoodSelectedAdapter(getBaseContext(),foodList);
		}else{
			adapter.notifyDataSetChanged();
		}
		listView.setAdapter(adapter);
		
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.addrecordactivity_actionbar_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.home:
			finish();
			break;
		// Save reports only RESULT_OK, with no data attached, and then closes.
		case R.id.save:
			//返回结果
			setResult(RESULT_OK);
			finish();
			break;
		}
		// Both handled items still fall through to the superclass.
		return super.onOptionsItemSelected(item);
	}
}
