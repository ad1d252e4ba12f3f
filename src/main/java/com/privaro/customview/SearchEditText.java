/*
 * Turns an EditText into a one-line search box. The constructor forces single-line input with a
 * search action key, then an editor-action listener hides the soft keyboard and hands the trimmed
 * text to the registered OnSearchListener. The view is also its own focus listener and forwards
 * focus changes to the same listener, so one setOnSearchListener call wires both paths.
 */
package com.privaro.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 搜索输入框：软键盘的搜索键或回车键把输入的内容交给 OnSearchListener.onSearch，
 * 焦点变化交给 OnSearchListener.onFocusChange。
 */
public class SearchEditText extends EditText implements View.OnFocusChangeListener {

    private OnSearchListener mOnSearchListener;

    public interface OnSearchListener {
        void onSearch(String text);

        void onFocusChange(View v, boolean hasFocus);
    }

    /**
     * Only the XML-inflation constructor exists. Single-line mode keeps Enter from inserting a
     * newline, so the key reaches the editor-action listener instead.
     */
    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Calling setOnFocusChangeListener from outside replaces this forwarding.
        setOnFocusChangeListener(this);
        setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean search = actionId == EditorInfo.IME_ACTION_SEARCH;
                // event is null for a pure IME action, so it is checked before the key code is
                // read.
                boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
                if (!search && !enter) {
                    return false;
                }
                // The enter key sends a down and an up event; search once, on the down.
                if (!search && event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }
                hideSoftInput();
                if (mOnSearchListener != null) {
                    // Leading and trailing spaces are dropped, so "  rice " searches for "rice";
                    // with no listener set, nothing is called but the event is still consumed.
                    mOnSearchListener.onSearch(getText().toString().trim());
                }
                return true;
            }
        });
    }

    public void setOnSearchListener(OnSearchListener listener) {
        mOnSearchListener = listener;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (mOnSearchListener != null) {
            mOnSearchListener.onFocusChange(v, hasFocus);
        }
    }

    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }
}
