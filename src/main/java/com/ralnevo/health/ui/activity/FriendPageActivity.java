/*
 * Hosts two tabs for one friend, a private page and a diary, in the me_frag container, plus a chat
 * entry and a back button. The friend id and nickname come from the intent, and each fragment
 * receives the id as an argument when it is first created. Switching tabs begins one transaction
 * on mFm, hides both fragments through switchFra, then adds or shows the chosen one and commits.
 * The shared mFt field is therefore meaningful only between beginTransaction and commit. onCreate
 * opens the private tab.
 */
package com.ralnevo.health.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnevo.health.R;
import com.ralnevo.health.utils.MessageUtils;
import com.ralnevo.ui.fragment.FriendDailyFragment;
import com.ralnevo.ui.fragment.HisPageFragment;

/**
 * 进入好友的独有界面 点击好友弹出
 * 
 */
public class FriendPageActivity extends BaseActivity implements View.OnClickListener
{

    private FragmentManager mFm;
    /**
     * Current transaction. selectDiary and selectPrivate set it before switchFra and the attach
     * methods write to it.
     */
    private FragmentTransaction mFt;
    private HisPageFragment hisPageFragment;
    private FriendDailyFragment diaryFragment;

    private ImageView btn_diary;

    private ImageView btn_private;

    /**
     * 当前界面 有个独有标记正在和他聊天的入口 用于呼出聊天房间
     */
    private TextView linkhim;
    private ImageView back_btn;

    /**
     * Filled from the intent in findView; getStringExtra gives null when the extra is absent.
     */
    private String friendId = "";
    private String nickname = "";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_me);
        mFm = getSupportFragmentManager();
        // On a recreate the manager has restored both tabs; they are taken back rather than added
        // again.
        hisPageFragment = (HisPageFragment) mFm.findFragmentByTag("private");
        diaryFragment = (FriendDailyFragment) mFm.findFragmentByTag("diary");

        // findView must run before selectPrivate, which reads friendId and the tab buttons.
        findView();
        selectPrivate();
    }

    private void findView()
    {

        btn_diary = (ImageView) findViewById(R.id.btn_diary);
        btn_private = (ImageView) findViewById(R.id.btn_private);
        linkhim = (TextView) findViewById(R.id.linkhim);
        back_btn = (ImageView) findViewById(R.id.back_btn);
        btn_diary.setOnClickListener(this);
        btn_private.setOnClickListener(this);
        linkhim.setVisibility(View.VISIBLE);
        linkhim.setOnClickListener(this);
        back_btn.setVisibility(View.VISIBLE);
        back_btn.setOnClickListener(this);

        friendId = getIntent().getStringExtra("friendid");
        nickname = getIntent().getStringExtra("nickname");

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {

            case R.id.btn_private:// 点击选择独有
                selectPrivate();
                break;
            case R.id.btn_diary:// 点击选择日记
                selectDiary();

                break;

            case R.id.linkhim:
                // Without a friend id the chat screen is not opened.
                if (TextUtils.isEmpty(friendId))
                {
                    MessageUtils.showToast("请检查网络");
                    return;
                }
                // SessionActivity receives the nickname under "name", not "nickname".
                Intent intent = new Intent(this, SessionActivity.class);
                intent.putExtra("friendid", friendId);
                intent.putExtra("name", nickname);
                startActivity(intent);
                break;
            case R.id.back_btn:
                finish();
                break;
            default:
                break;
        }

    }

    /**
     * 选择日记
     */
    private void selectDiary()
    {
        btn_diary.setSelected(true);
        btn_private.setSelected(false);
        mFt = mFm.beginTransaction();
        // Hiding both fragments first leaves only the one attached next visible.
        switchFra();
        attachTabDiary();
        mFt.commit();
    }

    /**
     * 显示日记界面
     */
    private void attachTabDiary()
    {

        // Created once with the friend id. Later selections only show it, keeping its state.
        if (diaryFragment == null)
        {
            diaryFragment = new FriendDailyFragment();
            Bundle bundle = new Bundle();
            bundle.putString("friendid", friendId);
            diaryFragment.setArguments(bundle);
            // The tag must match the "diary" lookup in onCreate.
            mFt.add(R.id.me_frag, diaryFragment, "diary");
        } else
        {
            mFt.show(diaryFragment);
        }
    }

    /**
     * 选择独有栏目
     */
    private void selectPrivate()
    {

        mFt = mFm.beginTransaction();
        switchFra();
        attachTabPrivate();
        mFt.commit();
        btn_diary.setSelected(false);
        btn_private.setSelected(true);
    }

    /**
     * 切换界面的时候隐藏所有子界面
     */
    private void switchFra()
    {
        // 切换界面
       
        if (diaryFragment != null)
        {
            mFt.hide(diaryFragment);
        }
     
        if (hisPageFragment != null)
        {
            mFt.hide(hisPageFragment);
        }

    }

    /**
     * 显示独有栏目
     */
    private void attachTabPrivate()
    {
        if (hisPageFragment == null)
        {
            hisPageFragment = new HisPageFragment();
            Bundle bundle = new Bundle();
            bundle.putString("friendid", friendId);
            hisPageFragment.setArguments(bundle);
            // The tag must match the "private" lookup in onCreate.
            mFt.add(R.id.me_frag, hisPageFragment, "private");
        } else
        {
            mFt.show(hisPageFragment);
        }
    }
}
