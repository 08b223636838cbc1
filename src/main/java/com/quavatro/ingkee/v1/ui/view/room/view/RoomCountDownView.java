/*
 * Shows a 3-2-1 countdown by shrinking the number over one second per step. At the end of each
 * step, onAnimationEnd decrements the count, then either replays the same animation or hides the
 * view.
 */
package com.quavatro.ingkee.v1.ui.view.room.view;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.v1.ui.widget.CustomBaseViewRelative;

public class RoomCountDownView extends CustomBaseViewRelative {

    private TextView countText;
    /**
     * Starts at 3 so initViews shows "3" before startCountDown runs.
     */
    private int count = 3;

    public RoomCountDownView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.room_countdown;
    }

    @Override
    protected void initViews() {
        countText = (TextView) findViewById(R.id.txt_countdown);

        setCount(count);
    }

    public void startCountDown() {
        count = 3;
        setCount(count);

        // Scales the text from full size to 0.16 around its centre (pivot 0.5 of its own width and
        // height).
        final ScaleAnimation scaleAnimation = new ScaleAnimation(1,
                0.16f, 1, 0.16f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        // Each step lasts 1000 ms, and the same animation object is replayed for every step.
        scaleAnimation.setDuration(1000);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Trace from 3: the first end gives 2 and replays, the second gives 1 and replays,
                // and the third sets "0" and hides the view, about three seconds in total.
                count--;

                setCount(count);

                if (count > 0) {
                    playAnimation(scaleAnimation);
                } else {
                    // startCountDown resets the count but does not make the view visible again.
                    setVisibility(View.GONE);
                }
            }
        });

        playAnimation(scaleAnimation);
    }

    private void playAnimation(Animation animation) {
        countText.startAnimation(animation);
    }

    private void setCount(int count) {
        countText.setText(String.valueOf(count));
    }
}
