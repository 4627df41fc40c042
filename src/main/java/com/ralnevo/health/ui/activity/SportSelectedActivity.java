/*
 * Read-only summary of the chosen sports: it lists the sportList extra through
 * SportsSelectedAdapter and shows the xiangshu and dakashu texts it was given. Save finishes with
 * RESULT_OK and no data, which the calling screen treats as a signal to return its own result,
 * while home just finishes.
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
import com.ralnevo.health.adapter.SportsSelectedAdapter;
import com.ralnevo.health.utils.StringTrimUtil;

import java.util.List;

public class SportSelectedActivity extends BaseActivity {

    private TextView xiangshu_textview,dakashu_textview;
    private ListView listView;
    private View nomoredatatip;
    private BaseAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sport_selected);
        findView();
        fillData();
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
            case R.id.save:
                // No extras are attached; the caller builds the result from its own state.
                setResult(RESULT_OK);
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void findView() {
        initActionBar("已消耗");
        xiangshu_textview = (TextView) findViewById(R.id.xiangshu);
        dakashu_textview = (TextView) findViewById(R.id.dakashu);
        listView = (ListView) findViewById(R.id.listView);
        nomoredatatip = LayoutInflater.from(getBaseContext()).inflate(
                R.layout.activity_nomoredata, null);
    }

    private void fillData() {
        List sportList = (List) getIntent().getSerializableExtra("sportList");
        if (sportList == null || sportList.size() <= 0) {
            // The footer is added before setAdapter, which older ListView versions require for
            // footers to show.
            listView.addFooterView(nomoredatatip);
        }

        String xiangshu = StringTrimUtil.stringTrimUtil(getIntent().getStringExtra("xiangshu"));
        String dakashu = StringTrimUtil.stringTrimUtil(getIntent().getStringExtra("dakashu"));
        xiangshu_textview.setText(xiangshu);
        // The labels show the caller's texts as passed, trimmed, with nothing recomputed from the
        // list.
        dakashu_textview.setText(dakashu);

        if (adapter == null) {
            adapter = new SportsSelectedAdapter(getBaseContext(), sportList);
        } else {
            adapter.notifyDataSetChanged();
        }

        listView.setAdapter(adapter);
    }
}
