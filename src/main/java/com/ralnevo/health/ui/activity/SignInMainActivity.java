/*
 * Offers two routes from one menu. Taking a photo leads on to ReleaseActivity with the photo file,
 * URL and tags; the other route opens SignInActivity. When either child finishes with RESULT_OK,
 * this screen finishes with RESULT_OK and a "type" extra of "1" for a photo release or "3" for a
 * sign-in. Cancel finishes without setting a result. A first-run overlay is controlled by its own
 * "IS_FIRST_SIGNINMAINACTIVITY" flag in "LEAD_DATA".
 */
package com.ralnevo.health.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnevo.health.R;
import com.ralnevo.health.entity.TagBean;

import java.io.File;
import java.io.Serializable;
import java.util.List;

/**
 * 签到、拍照记录界面
 * 
 */
public class SignInMainActivity extends BaseActivity implements OnClickListener {
    private TextView signin, takephoto;
    private ImageView cancel;
    private RelativeLayout layout_pop;
    private File tempfile;
    /**
     * Request codes for routing in onActivityResult(); a photo result then starts the release
     * request.
     */
    public int CODE_TAKEPHOTO = 1000, CODE_RELEASE = 2000, CODE_SIGNIN = 3000;
    private String takePhotoUrl = "";
    SharedPreferences sp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature() has to run before setContentView(), or the no-title request
        // fails.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_signin_main);
        findView();
    }

    private void findView() {

        signin = (TextView)findViewById(R.id.signin);
        signin.setOnClickListener(this);
        takephoto = (TextView)findViewById(R.id.takephoto);
        takephoto.setOnClickListener(this);
        cancel = (ImageView)findViewById(R.id.cancel);
        cancel.setOnClickListener(this);
        layout_pop = (RelativeLayout)findViewById(R.id.layout_pop);
        layout_pop.setOnClickListener(this);

        sp = getSharedPreferences("LEAD_DATA", Context.MODE_PRIVATE);
        // 首次进入弹出蒙板
        if (sp.getString("IS_FIRST_SIGNINMAINACTIVITY", "true").equals("true")) {
            layout_pop.setVisibility(View.VISIBLE);
        } else {
            layout_pop.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.layout_pop:
            layout_pop.setVisibility(View.GONE);
            // commit() saves "false" at once, so onResume() keeps the overlay hidden afterwards.
            sp.edit().putString("IS_FIRST_SIGNINMAINACTIVITY", "false").commit();
            break;
        case R.id.cancel:
            finish();
            break;
        case R.id.takephoto:
            Intent intent = new Intent(this, ChangeHeadDialogActivity.class);
            startActivityForResult(intent, CODE_TAKEPHOTO);
            break;

        case R.id.signin:
            Intent intent_signin = new Intent(this, SignInActivity.class);
            startActivityForResult(intent_signin, CODE_SIGNIN);
            break;
        default:
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (CODE_TAKEPHOTO == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                // The file and URL come from static fields of ChangeHeadDialogActivity and the
                // tags come from the intent; all three go to ReleaseActivity in one Bundle.
                tempfile = ChangeHeadDialogActivity.tempfile;
                takePhotoUrl = ChangeHeadDialogActivity.picUrl;
                List<TagBean> listTagBean = (List<TagBean>)data.getSerializableExtra("listTagBean");
                Intent intent = new Intent(this, ReleaseActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("tempfile", tempfile);
                bundle.putString("takePhotoUrl", takePhotoUrl);
                bundle.putSerializable("listTagBean", (Serializable)listTagBean);
                intent.putExtras(bundle);
                // If the release screen is cancelled, this menu stays open with no result set.
                startActivityForResult(intent, CODE_RELEASE);

            }
        } else if (CODE_RELEASE == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                Intent intent = new Intent();
                // "type" "1" marks a photo release; the sign-in route below sends "3".
                intent.putExtra("type", "1");
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        } else if (CODE_SIGNIN == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                Intent intent = new Intent();
                intent.putExtra("type", "3");
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The preferences are fetched again and the flag re-checked each time the screen resumes.
        sp = getSharedPreferences("LEAD_DATA", Context.MODE_PRIVATE);
        // 首次进入弹出蒙板
        if (sp.getString("IS_FIRST_SIGNINMAINACTIVITY", "true").equals("true")) {
            layout_pop.setVisibility(View.VISIBLE);
        } else {
            layout_pop.setVisibility(View.GONE);
        }
    }
}
