package com.youyi.yyviewsdklibrary.View;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the title bar of com.youyi.yyviewsdklibrary, which no registry serves: a back
 * control and the screen's title.
 */
public class TitleBarView extends LinearLayout {
    private onItemClickListener mListener;

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        TextView back = new TextView(context);
        back.setText("← 返回");
        back.setPadding(32, 32, 32, 32);
        back.setOnClickListener(v -> {
            if (mListener != null) mListener.onBackClick(v);
        });
        TextView title = new TextView(context);
        title.setText(context instanceof Activity ? ((Activity) context).getTitle() : null);
        addView(back);
        addView(title);
    }

    public void setOnItemClickListener(onItemClickListener listener) {
        mListener = listener;
    }

    public interface onItemClickListener {
        void onBackClick(View v);

        void onMenuClick(View v);

        void onTitleClick(View v);
    }
}
