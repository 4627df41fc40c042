/*
 * Shows one club's creator and admins in one list and its members in a pull-to-refresh list, with
 * a management popup for rows the viewer may manage. onCreate parses the club from the "item"
 * extra and calls onRefresh. onRefresh and onLoadMore set the loadMore field and the time cursor,
 * then call getData, which posts the user, token, club id and time. The response handler fills the
 * shared clubAdmin and clubMemberList lists, the clubUser record, the member count and
 * clubusertype, and then runs fillAdminData and fillMemberData to build adapters, labels and click
 * handlers. A REFRESH message from the popup drops both adapters and reloads the screen.
 */
package com.ralnevo.health.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralnevo.health.HealthApp;
import com.ralnevo.health.R;
import com.ralnevo.health.adapter.ClubAdminAdapter;
import com.ralnevo.health.adapter.ClubMemberAdapter;
import com.ralnevo.health.constvalues.ConstUtil;
import com.ralnevo.health.entity.AllClubEntity;
import com.ralnevo.health.entity.ClubMember;
import com.ralnevo.health.entity.LoginInfo;
import com.ralnevo.health.https.RequestManager;
import com.ralnevo.health.popupwindow.MemberManagerPop;
import com.ralnevo.health.refreshList.RListView;
import com.ralnevo.health.ui.view.MyListView;
import com.ralnevo.health.ui.view.RefreshListView;
import com.ralnevo.health.utils.MessageUtils;
import com.ralnevo.health.utils.StringTrimUtil;
import com.ralnevo.health.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClubMemBerListActivity extends BaseActivity implements RListView.IXListViewListener,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener {

    /**
     * Stays null when the "item" extra is empty, and then getData only shows a toast.
     */
    private AllClubEntity item;
    private MyListView adminListView;
    /**
     * Count text from the server; a refresh resets it to "" until a response supplies it.
     */
    private String member;
    /**
     * Taken from the response and written onto every admin and member row, where the click
     * handlers test it: "1" may manage admin rows, and "1" or "2" may manage member rows.
     */
    private String clubusertype;
    /**
     * Placed first in adminList; fillAdminData moves its id into clubadminuserid and clears id.
     */
    private ClubMember clubUser;
    private BaseAdapter memberAdapter;
    private BaseAdapter adminAdapter;
    private List<ClubMember> clubMemberList = new ArrayList<>();
    /**
     * Admins parsed from the latest response, in server order.
     */
    private List<ClubMember> clubAdmin = new ArrayList<>();
    /**
     * Backs adminAdapter: clubUser first, then each clubAdmin entry, so its size counts the
     * creator too.
     */
    private List<ClubMember> adminList = new ArrayList<>();
    /**
     * Mirrors getData's parameter for fillAdminData, which reads it to decide whether to clear
     * adminList.
     */
    private boolean loadMore;
    private RefreshListView list_all;
    /**
     * Paging cursor; onRefresh sets it to "", which getParams still sends because it is not null.
     */
    private String time;
    private String itemStr;
    private View nomoredatatip;
    private MemberManagerPop pop;
    /**
     * Message code the popup handlers react to; any other code is ignored.
     */
    final  int REFRESH=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_club_mem_ber_list);
        findView();
    }

    private void findView() {
        initActionBar("营成员");
        itemStr  = getIntent().getStringExtra("item");
        if(!TextUtils.isEmpty(itemStr)){
            item = JSON.parseObject(itemStr,AllClubEntity.class);
        }
        adminListView = (MyListView)findViewById(R.id.myclubListView);
        nomoredatatip = LayoutInflater.from(getBaseContext()).inflate(R.layout.activity_nomoredata, null);
        list_all = (RefreshListView) findViewById(R.id.list_all);
        list_all.setPullRefreshEnable(true);
        // Pull-to-load starts disabled, while pull-to-refresh is on.
        list_all.setPullLoadEnable(false);
        list_all.setXListViewListener(this);
        onRefresh();
    }

    private void getData(final boolean loadMore) {
        if (!HealthApp.netWorkAbleUse) {
            MessageUtils.showToast("请检查您的网络");
            list_all.stopRefresh();
            list_all.stopLoadMore();
        } else if (item == null) {
            MessageUtils.showToast("请检查网络");
            list_all.stopRefresh();
            list_all.stopLoadMore();
        } else {
            Utility.showLoadingDialog(ClubMemBerListActivity.this, "加载中...");
            RequestManager requestManager = RequestManager.getInstance(ClubMemBerListActivity.this);
            StringRequest request = new StringRequest(Request.Method.POST, ConstUtil.clubmemberlist,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // On refresh the lists and the member and type strings are reset
                            // before the body is checked, so an empty body or error state leaves
                            // them empty.
                            if(loadMore) {
                                list_all.stopLoadMore();
                            }else {
                                list_all.stopRefresh();
                                clubMemberList.clear();
                                clubAdmin.clear();
                                member="";
                                clubusertype="";
                            }
                            if (null != response && !"".equals(response)) {
                                Utility.cancelLoadingDialog();
                                Map returnData = JSONObject.parseObject(response, Map.class);
                                Integer state = (Integer) returnData.get("state");
                                if (state == 1000) {
                                    Map data = (Map)returnData.get("data");
                                    List temp_clubAdmin =(List)data.get("clubadmin");
                                    List temp_clubMemberList = (List)data.get("clubmember");
                                    // When the response has no "clubuser", the previous clubUser
                                    // is kept.
                                    if(data.get("clubuser")!=null){
                                        clubUser = JSON.parseObject(String.valueOf(data.get("clubuser")),ClubMember.class);
                                    }
                                    // Only non-empty values replace the "" set on refresh.
                                    if(!StringTrimUtil.stringTrimUtil(data.get("member")).equals("")) {
                                        member = StringTrimUtil.stringTrimUtil(data.get("member"));
                                    }
                                    if(!"".equals(StringTrimUtil.stringTrimUtil(data.get("clubusertype")))) {
                                        clubusertype = StringTrimUtil.stringTrimUtil(data.get("clubusertype"));
                                    }
                                    if(temp_clubAdmin!=null && temp_clubAdmin.size()>0){
                                        // Walking backward and inserting at index 0 keeps server
                                        // order ahead of any entries already present; for example,
                                        // [a, b] added to [x] gives [a, b, x].
                                        for(int i=temp_clubAdmin.size()-1;i>=0;i-- ){
                                            ClubMember entity = JSON.parseObject(String.valueOf(temp_clubAdmin.get(i)),ClubMember.class);
                                            clubAdmin.add(0, entity);
                                        }
                                    }
                                    if(temp_clubMemberList != null && temp_clubMemberList.size()>0){
                                        for(int i=temp_clubMemberList.size()-1;i>=0;i-- ){
                                            ClubMember entity = JSON.parseObject(String.valueOf(temp_clubMemberList.get(i)),ClubMember.class);
                                            clubMemberList.add(0, entity);
                                        }
                                    }else {
                                        // An empty member page adds the "no more data" footer
                                        // once, removing it first so it never appears twice.
                                        list_all.removeFooterView(nomoredatatip);
                                        list_all.addFooterView(nomoredatatip);
                                    }
                                    // Adapters are built only by the fill methods. A refresh runs
                                    // them again, so the admin list, the counts and the viewer's
                                    // type come from this response; a load-more just notifies them.
                                    if(adminAdapter!=null && loadMore) {
                                        adminAdapter.notifyDataSetChanged();
                                    }else {
                                        fillAdminData();
                                    }
                                    if(memberAdapter!=null && loadMore) {
                                        memberAdapter.notifyDataSetChanged();
                                    }else {
                                        fillMemberData();
                                    }
                                }else if(state==1004){
                                    MessageUtils.showToast("系统异常,稍后重试");
                                }else{
                                    MessageUtils.showToast("您无此权限");
                                }
                            }
                        }

                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure the lists and labels stay as they are.
                    Utility.cancelLoadingDialog();
                    list_all.stopRefresh();
                    list_all.stopLoadMore();
                    MessageUtils.showToast("请检查您的网络");
                }
            }) {

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("userid", LoginInfo.getInstance(getBaseContext()).getUserid());
                    params.put("usertoken", LoginInfo.getInstance(getBaseContext()).getUsertoken());
                    params.put("clubid", item.getId());
                    // Sent whenever it is not null, including the "" set by onRefresh.
                    if(time!=null){
                        params.put("time",time);
                    }
                    return params;
                }
            };
            requestManager.addToRequestQueue(request, getClass().getSimpleName());
        }
    }

    private void fillAdminData() {
        // Without clubUser only a toast is shown and the admin list is not built.
        if(clubUser == null) {
            MessageUtils.showToast("请检查网络");
        }else {
            // On refresh adminList is rebuilt from scratch; on load-more it is kept.
            if(!loadMore){
                adminList.clear();
            }
            // After the move, the click handler compares clubadminuserid with the logged-in user
            // id to decide whether to show the popup.
            String clubadminuserid = clubUser.getId();
            clubUser.setId(null);
            clubUser.setClubadminuserid(clubadminuserid);
            clubUser.setClubusertype(clubusertype);
            adminList.add(clubUser);
            // Each admin row gets the viewer's clubusertype so its click handler can check it.
            if (clubAdmin != null && clubAdmin.size() > 0) {
                for(int i = 0;i<clubAdmin.size();i++){
                    ClubMember entity = clubAdmin.get(i);
                    entity.setClubusertype(clubusertype);
                    adminList.add(entity);
                }
            }
            TextView adminText = (TextView)findViewById(R.id.adminText);
            // For example, a creator plus two admins shows 3.
            adminText.setText("创建者、管理员("+adminList.size()+"人)");
            // An existing adapter is reused over the same adminList; only the popup's REFRESH
            // nulls it, so a new one is built.
            if(adminAdapter==null) {
                adminAdapter = new ClubAdminAdapter(getBaseContext(), adminList);
            }
            adminListView.setAdapter(adminAdapter);
            adminListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                    ClubMember clubMember = adminList.get(position);
                    String clubusertype = clubMember.getClubusertype();
                    // The popup opens only when the viewer type is "1" and the tapped row is not
                    // the logged-in user.
                    if ("1".equals(clubusertype) && !clubMember.getClubadminuserid().equals(LoginInfo.getInstance(getBaseContext()).getUserid())) {
                        pop = MemberManagerPop.getInstance();
                        pop.showPopup(view, clubMember, new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                int what = msg.what;
                                switch (what) {
                                    case REFRESH:
                                        // Nulling both adapters makes the next fill build new ones
                                        // after the reload.
                                        adminAdapter = null;
                                        memberAdapter = null;
                                        onRefresh();
                                        break;
                                    default:
                                        break;
                                }
                                super.handleMessage(msg);
                            }
                        });
                    }
                }
            });
        }
    }

    private void fillMemberData() {
        if(clubMemberList!=null && clubMemberList.size()>=0){
            // member is an integer string. For example, member 12 with adminList of 3 (creator
            // plus 2 admins) shows 10. Without it (still "" after a refresh) the members loaded
            // are counted.
            Integer memberCount = TextUtils.isEmpty(member) ? clubMemberList.size() : Integer.parseInt(member)-adminList.size()+1;
            TextView memberText = (TextView)findViewById(R.id.memberText);
            memberText.setText("俱乐部成员("+memberCount+"人)");
            // Rows are stamped only for types "1" and "2"; otherwise each keeps the clubusertype
            // parsed from its own JSON.
            if(clubusertype!=null && ("1".equals(clubusertype) || "2".equals(clubusertype))){
                for(int i=0;i<clubMemberList.size();i++){
                    ClubMember entity = clubMemberList.get(i);
                    entity.setClubusertype(clubusertype);
                }
            }
            // Built once over clubMemberList, so later changes to that list only need a notify.
            if(memberAdapter==null) {
                memberAdapter = new ClubMemberAdapter(getBaseContext(),clubMemberList);
            }
            list_all.setAdapter(memberAdapter);
            list_all.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                   // The list's header and footer rows hold no member.
                   if(parent.getAdapter().getItem(position)!=null) {
                       ClubMember clubMember = (ClubMember) parent.getAdapter().getItem(position);
                       String clubusertype = clubMember.getClubusertype();
                       // The popup opens for viewer type "1" or "2", and never on the logged-in
                       // user's own row.
                       if (("1".equals(clubusertype) || "2".equals(clubusertype)) && !clubMember.getClubmemberuserid().equals(LoginInfo.getInstance(getBaseContext()).getUserid())) {
                           pop = MemberManagerPop.getInstance();
                           pop.showPopup(view, clubMember, new Handler() {
                               @Override
                               public void handleMessage(Message msg) {
                                   int what = msg.what;
                                   switch (what) {
                                       case REFRESH:
                                           adminAdapter = null;
                                           memberAdapter = null;
                                           onRefresh();
                                           break;
                                       default:
                                           break;
                                   }
                                   super.handleMessage(msg);
                               }
                           });
                       }
                   }
                }
            });
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false leaves the long press unconsumed; it does nothing.
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onRefresh() {
        // A refresh resets the cursor and sends loadMore false, so getData clears and rebuilds
        // everything.
        time="";
        loadMore = false;
        getData(false);
    }

    @Override
    public void onLoadMore() {
        // With more than one member, the last loaded member's created_time becomes the cursor;
        // otherwise the previous time is sent again.
        if(clubMemberList.size()>1){
            time = (String)((Map)clubMemberList.get(clubMemberList.size()-1)).get("created_time");
        }
        // Set before the request so fillAdminData keeps adminList and the adapters are only
        // notified.
        loadMore = true;
        getData(true);
    }
}
