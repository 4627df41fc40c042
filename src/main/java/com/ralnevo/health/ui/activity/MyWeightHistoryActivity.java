package com.ralnevo.health.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.ralnevo.health.R;
import com.ralnevo.health.adapter.MyWeightHistoryAdapter;
import com.ralnevo.health.refreshList.RListView;
import com.ralnevo.health.ui.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Weight history list with pull-to-refresh on and load more off. The refresh, load and click
 * callbacks do nothing.
 */
public class MyWeightHistoryActivity extends BaseActivity implements RListView.IXListViewListener,AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{

	 private RefreshListView listView;
	 private List list = new ArrayList();
	 private BaseAdapter adapter;
	 private View nomoredatatip;

	 @Override
	 public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_my_weight_history);
	    findView();
	 }

	 private void findView() {
	    initActionBar("历史记录");
	    listView = (RefreshListView) findViewById(R.id.listView);
	    listView.setPullRefreshEnable(true);
	    // No paging, so the load-more footer stays hidden.
	    listView.setPullLoadEnable(false);
	    nomoredatatip = LayoutInflater.from(getBaseContext()).inflate(R.layout.activity_nomoredata, null);
	  }
	 
	 
	 private void fillData(){
		// Adds the no-data footer before setAdapter, as older ListView versions reject footers
		// added after an adapter is set.
		if (list.size() <=0) {
		     listView.addFooterView(nomoredatatip);
		}
		adapter = new MyWeightHistoryAdapter(getBaseContext(), list);
		listView.setAdapter(adapter);
	    }


		@Override
		public void onRefresh() {
			
		}


		@Override
		public void onLoadMore() {
			
		}


		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
		}


		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
				long id) {
			return false;
		}
}
