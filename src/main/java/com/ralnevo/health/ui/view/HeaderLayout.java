/*
 * Builds a title bar in code inside its one constructor: a centred title and a right-hand text
 * button that stays hidden until showRightTextButton fills it in. Its single constructor takes
 * attributes, as used when the view is inflated from layout XML.
 */
package com.ralnevo.health.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnevo.health.R;

/**
 * A page's title bar: the title in the middle and an optional text button on the right.
 */
public class HeaderLayout extends RelativeLayout {

    private final TextView title;
    private final TextView rightButton;

    public HeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        title = new TextView(context);
        title.setTextSize(18);
        LayoutParams center = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        center.addRule(CENTER_IN_PARENT);
        addView(title, center);
        rightButton = new TextView(context);
        // The fixed id R.id.textBtn lets other code find the button with findViewById.
        rightButton.setId(R.id.textBtn);
        rightButton.setGravity(Gravity.CENTER);
        // GONE means the hidden button takes no space, so the title is centred alone.
        rightButton.setVisibility(GONE);
        LayoutParams right = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        right.addRule(ALIGN_PARENT_RIGHT);
        // The 12dp right margin is converted to pixels; for example, density 2 gives 24px.
        right.rightMargin = (int) (12 * getResources().getDisplayMetrics().density);
        addView(rightButton, right);
    }

    public void showTitle(int titleRes) {
        title.setText(titleRes);
    }

    /**
     * Colour and text are resource ids resolved here; the call also makes the button visible.
     */
    public void showRightTextButton(int colorRes, int textRes, View.OnClickListener listener) {
        rightButton.setTextColor(getResources().getColor(colorRes));
        rightButton.setText(textRes);
        rightButton.setOnClickListener(listener);
        rightButton.setVisibility(VISIBLE);
    }
}
