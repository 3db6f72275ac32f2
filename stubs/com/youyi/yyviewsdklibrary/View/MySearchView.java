package com.youyi.yyviewsdklibrary.View;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Stand-in for the search box of com.youyi.yyviewsdklibrary, which no registry serves: a text box
 * whose every change calls change(text).
 */
public class MySearchView extends EditText {
    private OnTextChangeListener mListener;

    public MySearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine();
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mListener != null) mListener.change(s.toString());
            }
        });
    }

    public void setOnTextChangeListener(OnTextChangeListener listener) {
        mListener = listener;
    }

    public interface OnTextChangeListener {
        void onclick(String word);

        void change(String s);
    }
}
