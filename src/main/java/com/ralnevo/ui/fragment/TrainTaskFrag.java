/*
 * Shows one day's training sub-courses in a drawer list and lets the user pick one, then posts the
 * pick over EventBus. onCreateView inflates the layout and registers the layout's context with
 * EventBus. It then calls initFragment, which reads the task list, motionId and coursesubid from
 * the arguments bundle, binds DrawerViewUtilAdapter and installs the click listener. The motionId
 * and coursesubid fields are shared state: the click listener rewrites them, and getView reads
 * motionId to highlight a row, so each pick is followed by notifyDataSetChanged. A row can be
 * picked only if it is the first row or the row above it has flag "1".
 */
package com.ralnevo.ui.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnevo.health.R;
import com.ralnevo.health.entity.SubCourse;
import com.ralnevo.health.event.FirstEvent;

import de.greenrobot.event.EventBus;

import java.util.List;

public class TrainTaskFrag extends Fragment {
    private ListView listView;
    private List<SubCourse> currentDayTaskList;
    private DrawerViewUtilAdapter myAdapter;
    private String motionId;
    private String coursesubid;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View layout= inflater.inflate(R.layout.activity_traintask_drawer_frag, container, false);
        //注册事件
        if(!EventBus.getDefault().isRegistered(layout.getContext())) {
            EventBus.getDefault().register(layout.getContext());
        }
        // listView must be assigned before initFragment, which sets its adapter and click
        // listener.
        listView = (ListView) layout.findViewById(R.id.tasklistView);
        initFragment(layout);
        return layout;
    }
    @Override
    public void onResume(){
        super.onResume();
    }

    private void initFragment(View layout) {
        Bundle bundle = getArguments();
        if(currentDayTaskList!=null){
            currentDayTaskList = null;
        }
        // The arguments are expected to hold "currentDayTaskList" as a serializable
        // List<SubCourse>. If the key is absent the list is null, so no adapter or listener is
        // installed.
        currentDayTaskList = (List<SubCourse>) bundle.getSerializable("currentDayTaskList");
        motionId = bundle.getString("motionId");
        coursesubid = bundle.getString("coursesubid");
        if(currentDayTaskList!=null && currentDayTaskList.size()>=0){
            // An adapter that already exists is only told to redraw, and it keeps the list it was
            // first created with.
            if(myAdapter==null) {
                myAdapter = new DrawerViewUtilAdapter(layout.getContext(), currentDayTaskList);
                listView.setAdapter(myAdapter);
            }else{
                myAdapter.notifyDataSetChanged();
            }
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // 只有前一项已完成时，当前项才可选
                    if(position >0) {
                        SubCourse subCourse = currentDayTaskList.get(position - 1);
                        String coursesubflag = subCourse.getCoursesubflag();
                        if("1".equals(coursesubflag)) {
                            SubCourse picked = currentDayTaskList.get(position);
                            // The fields are updated before notifyDataSetChanged so that getView,
                            // which compares each row's motionid with motionId, highlights the
                            // newly picked row.
                            coursesubid = picked.getCoursesubid();
                            motionId = picked.getMotionid();
                            if(myAdapter!=null){
                                myAdapter.notifyDataSetChanged();
                            }
                            //触发事件
                            EventBus.getDefault().post(new FirstEvent(coursesubid,picked.getMotionid()));
                        }
                    }else if(position == 0){
                        SubCourse subCourse = currentDayTaskList.get(position);
                        coursesubid = subCourse.getCoursesubid();
                        motionId = subCourse.getMotionid();
                        if(myAdapter!=null){
                            myAdapter.notifyDataSetChanged();
                        }
                        //触发事件
                        EventBus.getDefault().post(new FirstEvent(coursesubid,subCourse.getMotionid()));
                    }
                }
            });
        }
    }

    /**
     * Binds SubCourse rows to activity_traintask_drawer_item views, reusing recycled views through
     * ViewHolder tags. It reads the enclosing fragment's motionId for the highlight colour.
     */
    class DrawerViewUtilAdapter extends BaseAdapter {
        private List dataSourceArray;// 数据源集合
        private Context activityContext;// 上下文


        public DrawerViewUtilAdapter(Context activityContext, List dataSourceArray) {
            super();
            this.activityContext = activityContext;
            this.dataSourceArray = dataSourceArray;
        }

        @Override
        public int getCount() {
            return this.dataSourceArray.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the SubCourse; getView reads the list
            // directly instead of calling this method.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row view is inflated and its children cached in a ViewHolder tag only when no
            // recycled view is offered. Otherwise the holder stored on the recycled view is
            // reused.
            if (convertView == null) {
                convertView = LayoutInflater.from(activityContext).inflate(
                        R.layout.activity_traintask_drawer_item, null);
                holder = new ViewHolder();
                holder.itemR = (RelativeLayout) convertView.findViewById(R.id.itemR);
                holder.taskintro = (TextView) convertView.findViewById(R.id.taskintro);
                holder.taskname = (TextView) convertView.findViewById(R.id.taskname);
                holder.taskstate = (ImageView) convertView.findViewById(R.id.taskstate);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            SubCourse subCourse = (SubCourse) this.dataSourceArray.get(position);

            // 背景色设置
            if( subCourse.getMotionid()!=null && subCourse.getMotionid().equals(motionId)){
                holder.itemR.setBackgroundColor(activityContext.getResources().getColor(R.color.bg_under_line));
            }else{
                holder.itemR.setBackgroundColor(activityContext.getResources().getColor(R.color.bg_title));
            }
            if(!TextUtils.isEmpty(subCourse.getCoursesubmotiontitle())){
                holder.taskname.setText(subCourse.getCoursesubmotiontitle());
            }
            if(!TextUtils.isEmpty(subCourse.getCoursesubintroduce())){
                holder.taskintro.setText(subCourse.getCoursesubintroduce());
            }
            // Flag "1" shows the finished icon. Flag "0" shows lockoff when the row is first or
            // the previous row's flag is "1", and lock otherwise, which matches the click rule in
            // initFragment. An empty flag or any other value leaves the icon as it was.
            if(!TextUtils.isEmpty(subCourse.getCoursesubflag())) {
                if("1".equals(subCourse.getCoursesubflag())) {
                    holder.taskstate.setImageResource(R.drawable.mycoursedetail_traintask_over);
                }else if("0".equals(subCourse.getCoursesubflag())){
                    if(position>0){
                        SubCourse previous = (SubCourse) this.dataSourceArray.get(position-1);
                        String coursesubstate = previous.getCoursesubflag();
                        if("1".equals(coursesubstate)) {
                            holder.taskstate.setImageResource(R.drawable.mycoursedetail_traintask_lockoff);
                        }else{
                            holder.taskstate.setImageResource(R.drawable.mycoursedetail_traintask_lock);
                        }
                    }else{
                        holder.taskstate.setImageResource(R.drawable.mycoursedetail_traintask_lockoff);
                    }

                }
            }

            return convertView;
        }

        /**
         * Caches the four child views so findViewById runs only once per inflated row.
         */
        class ViewHolder {
            RelativeLayout itemR;
            TextView taskintro;
            TextView taskname;
            ImageView taskstate;
        }
    }
}
