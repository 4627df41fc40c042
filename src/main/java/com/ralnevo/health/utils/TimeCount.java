/*
 * Counts down on a button: each tick disables it and shows the seconds left, and onFinish resets
 * its width and text. The three-argument constructor leaves type null, which selects the default
 * style.
 */
package com.ralnevo.health.utils;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 倒计时，期间按钮不可点击，防止重复点击
 */
public class TimeCount extends CountDownTimer {
    private Button btnGetcode;
    /**
     * "TrainTaskActivity" selects the timer style, and any other value or null selects the resend
     * style.
     */
    private String type = null;// 用于区分按钮的显示样式

    public TimeCount(long millisInFuture, long countDownInterval, Button btnGetcode, String type) {
        super(millisInFuture, countDownInterval);
        this.btnGetcode = btnGetcode;
        this.type = type;
    }

    public TimeCount(long millisInFuture, long countDownInterval, Button btnGetcode) {
        super(millisInFuture, countDownInterval);
        this.btnGetcode = btnGetcode;
    }


    @Override
    public void onTick(long millisUntilFinished) {
        if (type != null && type.equals("TrainTaskActivity")) {
            btnGetcode.setWidth(124);
            btnGetcode.setClickable(false);
            // Seconds are found by integer division, so 7,500 ms left shows 00:00:07.
            btnGetcode.setText("00:00:0" + millisUntilFinished / 1000);
        }else{
            btnGetcode.setWidth(124);
            btnGetcode.setClickable(false);
            // Default style shows the remaining seconds before the resend wording.
            btnGetcode.setText(millisUntilFinished / 1000 + "秒后重新发送");
        }
    }

    @Override
    public void onFinish() {
        // The timer style keeps the button unclickable when finished, and only the default style
        // makes it clickable again.
        if (type != null && type.equals("TrainTaskActivity")) {
            btnGetcode.setWidth(94);
            btnGetcode.setText("0s");
        }else{
            btnGetcode.setWidth(94);
            btnGetcode.setText("\ufffd\ufffd\ufffd\u00bb\ufffd\u0221\ufffd\ufffd\u05a4\ufffd\ufffd");
            btnGetcode.setClickable(true);
        }
    }

}
