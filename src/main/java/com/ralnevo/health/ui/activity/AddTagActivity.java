/*
 * Lets the user place up to five text tags on a picture drawn as a square whose side is the screen
 * width, then hands their positions back as the result. A tap on empty space opens
 * TagTypeActivity, and the text it returns is added as a tag at the saved tap point and appended
 * to textList, so textList order must stay in step with the layout's child order. Touches on an
 * existing tag either drag it through moveView or, if the finger moves less than CLICKRANGE
 * pixels, switch it to edit state, using static fields shared with PictureTagLayout. The save menu
 * item turns each child's position into a fraction of the screen width and returns the TagBean
 * list.
 */
package com.ralnevo.health.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ralnevo.health.R;
import com.ralnevo.health.entity.TagBean;
import com.ralnevo.health.ui.view.PictureTagLayout;
import com.ralnevo.health.ui.view.PictureTagView;
import com.ralnevo.health.utils.MessageUtils;

import java.io.File;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class AddTagActivity extends BaseActivity implements View.OnTouchListener {
    private PictureTagLayout layout;
    private ImageView img;
    //点击事件
    static int startX = 0;
    static  int startY = 0;
    /**
     * A down/up pair whose x and y each differ by less than 5 pixels counts as a click rather than
     * a drag.
     */
    private static final int CLICKRANGE = 5;
    /**
     * Display width in pixels, used as both the layout's width and height and as the divisor for
     * saved coordinates.
     */
    static int screenWidth;
    public int REQUEST_TAG_TYPE = 1000;
    /**
     * Holds tag texts where index i belongs to layout child i; saveTagBean depends on this
     * pairing.
     */
    private List textList;
    private List<TagBean> tagBeans = new ArrayList<TagBean>();


    public AddTagActivity() {
        textList = new ArrayList();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_tag);
        initActionBar("");
        WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        //屏幕的宽度
        Display display = manager.getDefaultDisplay();
        screenWidth = display.getWidth();
        img = (ImageView) findViewById(R.id.img);
        layout = (PictureTagLayout) findViewById(R.id.layout);
        //设置图片的width与height
        ViewGroup.LayoutParams paras = layout.getLayoutParams();
        // Both sides are set to the screen width so the image and the tag area are the same
        // square.
        paras.width = screenWidth;
        paras.height = screenWidth;
        layout.setLayoutParams(paras);
        img.setLayoutParams(paras);
        layout.setOnTouchListener(this);
        fillData();


    }




    private void fillData() {
        // Without a "file" extra the ImageView stays empty, but tags can still be added.
        File file = (File) getIntent().getSerializableExtra("file");
        if(file !=null){
            Uri uri = Uri.fromFile(file);
            img.setImageURI(uri);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // A cancelled TagTypeActivity adds nothing, so textList and the layout children stay equal
        // in count.
        if(requestCode == REQUEST_TAG_TYPE && resultCode == Activity.RESULT_OK){
            String tagText = data.getStringExtra("tagText");
            // Places the tag at the down point saved before TagTypeActivity was started.
            layout.addItem(startX, startY,tagText );
            textList.add(tagText);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.addrecordactivity_actionbar_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            //保存标签
            case R.id.save:
                 saveTagBean();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void saveTagBean() {

        for(int i=0; i<layout.getChildCount(); i++){
            PictureTagView view = (PictureTagView)layout.getChildAt(i);
            TagBean tagBean = new TagBean();
            tagBean.setTagText((String) textList.get(i));
            // Example: a tag at x=540 on a 1080-pixel screen gives 0.5; y is also divided by the
            // width because the area is square.
            double  x = (double)view.getX() / screenWidth;
            double   y = (double) view.getY() / screenWidth;
            // Rounds half up to two decimals, so 0.4567 becomes 0.46.
            x = new BigDecimal(x).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            y = new BigDecimal(y).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            tagBean.setTagX(String.valueOf(x));
            tagBean.setTagY(String.valueOf(y));
            tagBeans.add(tagBean);
        }
        Intent intent = new Intent();
        intent.putExtra("listTagBean",(Serializable) tagBeans);
        setResult(Activity.RESULT_OK,intent);
        finish();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Cleared first so a tag from an earlier gesture is not dragged or clicked by this
                // one.
                PictureTagLayout.touchView = null;

                // 如果有处于编辑状态的标签，取消编辑状态（红框框取消）
                if (PictureTagLayout.clickView != null) {
                    ((PictureTagView) PictureTagLayout.clickView)
                            .setStatus(PictureTagView.Status.Normal);
                    PictureTagLayout.clickView = null;
                }

                startX = (int) event.getX();
                startY = (int) event.getY();
                // 判断有没有点中item
                if (layout.hasView(startX, startY)) {
                    PictureTagLayout.startTouchViewLeft = PictureTagLayout.touchView
                            .getLeft();
                    PictureTagLayout.startTouchViewTop = PictureTagLayout.touchView
                            .getTop();

                } else {
                    // Counts layout children, so with five tags a tap on empty space only shows a
                    // toast.
                    if(layout.getChildCount() >= 5){
                        MessageUtils.showToast("最多添加五个标签哦");
                        break;
                    }

                    Intent intent = new Intent(this,TagTypeActivity.class);
                    startActivityForResult(intent,REQUEST_TAG_TYPE);
                }

                break;
            case MotionEvent.ACTION_UP:

                int endX = (int) event.getX();
                int endY = (int) event.getY();

                // Example: down at (100,100) and up at (103,98) differ by 3 and 2, so the tag
                // switches to Edit and becomes clickView; up at (110,100) is a drag and leaves it
                // Normal.
                if (PictureTagLayout.touchView != null
                        && Math.abs(endX - startX) < CLICKRANGE
                        && Math.abs(endY - startY) < CLICKRANGE) {

                    ((PictureTagView) PictureTagLayout.touchView)
                            .setStatus(PictureTagView.Status.Edit);

                    PictureTagLayout.clickView = PictureTagLayout.touchView;
                }

                PictureTagLayout.touchView = null;
                break;
            case MotionEvent.ACTION_MOVE:

                // The drag origin is handed to PictureTagLayout before every move.
                PictureTagLayout.setStartX(startX);
                PictureTagLayout.setStartY(startY);
                layout.moveView((int) event.getX(), (int) event.getY());
                break;

            default:
                break;
        }

        // Returning true consumes the gesture, so MOVE and UP events keep arriving.
        return true;
    }
}
