package com.ralnevo.health.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ralnevo.health.R;
import com.ralnevo.health.utils.DebugUtils;
import com.ralnevo.health.utils.MessageUtils;

import io.rong.imkit.RongIM;
import io.rong.imkit.utils.Util;
import io.rong.imkit.view.ActionBar;
import io.rong.imlib.RongIMClient;

public class SessionActivity extends  BaseActivity {

	private final String TAG=SessionActivity.class.getSimpleName();
	
	ActionBar mActionBar;
	private String title;
	private String friendid;
	private TextView black;
	private boolean isBlack;//用户是否被拉黑了
	private Context context;
	
	/**
	 * Created on the main thread with no Looper argument, so handleMessage runs there. The
	 * blacklist callbacks send messages here instead of touching the views themselves.
	 */
	private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // what 1 comes from a successful add: it confirms with a dialog and switches the
                // label to the unblock action ("取消拉黑").
                case 1:
                    showSuccessDialog("拉黑", "拉黑成功");
                    black.setText("取消拉黑");
                    isBlack=true;
                    break;
                // what 2 comes from a successful removal. Only the label and the flag change, and
                // no dialog is shown.
                case 2:
                    black.setText("拉黑");
                    isBlack=false;
                    break;
                default:
                    break;
            }
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent=getIntent();
        title = intent.getStringExtra("name");
        friendid = intent.getStringExtra("friendid");
        context=this;
        
        // The path gets "conversation" and the lowercased PRIVATE type name, and the query carries
        // targetId and title. This is done before setContentView inflates the layout.
        getIntent().setData(Uri.parse("rong://io.rong.imkit.demo").buildUpon()
            .appendPath("conversation").appendPath(RongIMClient.ConversationType.PRIVATE.getName().toLowerCase())
            .appendQueryParameter("targetId", friendid).appendQueryParameter("title", title).build());
        
        
        setContentView(R.layout.activity_session_fragment);
        
        mActionBar =(ActionBar) findViewById(R.id.rc_actionbar);
        mActionBar.getTitleTextView().setText(title);
        mActionBar.setOnBackClick(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated against the action bar so it gets that parent's layout params, but not attached
        // (false). It is added at the end of onCreate, after its click listener is set.
        black = (TextView) inflater.inflate(R.layout.ui_action_text, mActionBar, false);
        
        // The status arrives asynchronously. Until it does, isBlack is false, so a click in the
        // meantime offers to blacklist.
        initData();
        black.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes the current flag so the dialog offers the opposite action.
				showDialog(isBlack);
			}
			
		});
        
        mActionBar.addView(black);
          
    }
    
    private void showSuccessDialog(String title,String content) {
    	MessageUtils.showDialog(context, title, content, cancelListener, null);
	}

    /**
     * The parameter shadows the field. True opens the unblock confirmation; false opens the block
     * confirmation, which warns that messages from this user will no longer be received.
     */
    private void showDialog(boolean isBlack) {
    	if(isBlack){
    		MessageUtils.showDialog(context, "确定取消拉黑吗", "", removeBlackListener, cancelListener);
    	}else{
    		MessageUtils.showDialog(context, "确认拉黑吗", "拉黑后不能收到此用户消息", addBlackListener, cancelListener);
    	}
	}

	/**
     * 初始化界面显示数据。
     */
    private void initData() {
        // The query runs only when the RongIM instance exists and the network type is not -1.
        // Otherwise only a toast is shown and the label keeps its layout text.
        if (RongIM.getInstance() != null && Util.getNetWorkType(this) != -1) {
            RongIM.getInstance().getBlacklistStatus(friendid, new RongIM.GetUserBlacklistCallback(){

    			@Override
    			public void onSuccess(RongIMClient.BlacklistStatus blacklistStatus) {
    				 DebugUtils.e(TAG, "-------getBlacklistStatus onSuccess---------:" + blacklistStatus);
                     // Any other status value leaves isBlack and the label untouched.
                     if (blacklistStatus == RongIMClient.BlacklistStatus.NOT_EXIT_BLACK_LIST) {
                    	 isBlack=false;
                         black.setText("拉黑");
                     } else if (blacklistStatus == RongIMClient.BlacklistStatus.EXIT_BLACK_LIST) {
                    	 isBlack=true;
                         black.setText("取消拉黑");
                     }
    			}

    			@Override
    			public void onError(RongIM.GetUserBlacklistCallback.ErrorCode errorCode) {
    				// Failures are only logged, so the button keeps its previous label and flag.
    				DebugUtils.e(TAG, "-------getBlacklistStatus onError---------:" + errorCode.getMessage()+",:"+errorCode.getValue());

    			}
            	
            });
        } else {
            MessageUtils.showToast(R.string.network_no);
        }
        
    }
    
    /**
     * Does nothing when clicked. It fills the negative-button slot of both confirmations and the
     * single button of the success dialog.
     */
    private DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(android.content.DialogInterface dialog, int which) {
			
		}
	};
    
    private DialogInterface.OnClickListener addBlackListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Errors are only logged in onError, so the label changes only after the SDK reports
			// success.
			RongIM.getInstance().addToBlacklist(friendid, new RongIM.OperationCallback(){

				@Override
				public void onSuccess() {
					DebugUtils.e(TAG, "-------添加到黑名单--------:");
					// Message.obtain takes a pooled message, and what 1 selects the blocked branch
					// of mHandler.
					Message msg = Message.obtain();
                    msg.what = 1;
                    mHandler.sendMessage(msg);
				}

				@Override
				public void onError(RongIM.OperationCallback.ErrorCode errorcode) {
					 DebugUtils.e(TAG, "-------addToBlacklist onError----------:" + errorcode.getMessage());
					 DebugUtils.e(TAG, "-------addToBlacklist onError---------:" + errorcode.getValue());
				}
				
			});
		}
	};

	private DialogInterface.OnClickListener removeBlackListener = new DialogInterface.OnClickListener() {
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Mirrors addBlackListener: success posts what 2, and failure is only logged.
		RongIM.getInstance().removeFromBlacklist(friendid, new RongIM.OperationCallback(){
		
			@Override
			public void onSuccess() {
				DebugUtils.e(TAG, "-------移除黑名单--------:");
				Message msg = Message.obtain();
                msg.what = 2;
                mHandler.sendMessage(msg);
				}
			
			@Override
			public void onError(RongIM.OperationCallback.ErrorCode errorcode) {
				Log.e(TAG, "------- removeFromBlacklist onError-------:" + errorcode);
				}
			
			});
		}
	};
}
