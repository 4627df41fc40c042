// Stand-in for RongCloud IM kit's conversation ActionBar view (the SDK is not served in the API
// this app calls): a horizontal bar holding a back button (child 0) and a title (child 1);
// views the app adds go after the title, at the right end.
package io.rong.imkit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ActionBar extends LinearLayout {

    private final TextView back;
    private final TextView title;

    public ActionBar(Context context) {
        this(context, null);
    }

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                getResources().getDisplayMetrics()));

        back = new TextView(context);
        back.setText("<");
        back.setContentDescription("back");
        back.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        back.setPadding(24, 0, 24, 0);
        back.setGravity(Gravity.CENTER);
        back.setClickable(true);
        addView(back, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setSingleLine(true);
        title.setGravity(Gravity.CENTER_VERTICAL);
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    public TextView getTitleTextView() {
        return title;
    }

    public void setOnBackClick(View.OnClickListener listener) {
        back.setOnClickListener(listener);
    }
}
