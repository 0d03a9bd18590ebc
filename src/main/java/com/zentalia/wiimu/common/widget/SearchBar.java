/*
 * Provides a search input bar: the base constructor inflates the layout, bindViews finds the
 * container, logo, input and delete icon, and bindListeners wires clear-on-delete and the keyboard
 * action. A caller registers a TextWatcher through addInputChangedListener and every edit is
 * forwarded to it; search, send, next or done on the keyboard re-delivers afterTextChanged with
 * the current text and hides the keyboard, acting as a submit.
 */
package com.zentalia.wiimu.common.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zentalia.wiimu.common.LayoutIds;
import com.galsaza.utils.StringUtils;
import com.zentalia.wiimu.common.ViewIds;
import com.zentalia.wiimu.common.utils.KeyboardUtils;

public class SearchBar extends CustomView$ByFindView {

    private RelativeLayout mRootContainer;
    private ImageView mLogoIv;
    private EditText mInputEt;
    private ImageView mDeleteIv;
    /**
     * Read at call time by the wrappers and doAfterTextChanged, so it always refers to the watcher
     * passed last.
     */
    private TextWatcher mTextWatcher;

    public SearchBar(Context context) {
        super(context);
    }

    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SearchBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setBackground(Drawable background) {
        // Applied to the inner root container, so the bar's own background stays unchanged. A
        // background set by the base View constructor (the layout's attribute) comes before
        // bindViews has found the container, and goes to the bar itself.
        if (mRootContainer != null) {
            mRootContainer.setBackground(background);
        } else {
            super.setBackground(background);
        }
    }

    public SearchBar setInputHint(String hint) {
        mInputEt.setHint(hint);
        return this;
    }

    public SearchBar hideLogo() {
        mLogoIv.setVisibility(GONE);
        return this;
    }

    public SearchBar requestFocusOfInput() {
        mInputEt.requestFocus();
        return this;
    }

    public SearchBar addInputChangedListener(TextWatcher textWatcher) {
        this.mTextWatcher = textWatcher;
        mInputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                mTextWatcher.beforeTextChanged(s, start, count, after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mTextWatcher.onTextChanged(s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {
                mTextWatcher.afterTextChanged(s);
                // INVISIBLE keeps the icon's space so the input width does not shift; before the
                // first edit the icon keeps its layout visibility.
                mDeleteIv.setVisibility(StringUtils.isEmpty(s.toString()) ? View.INVISIBLE : View.VISIBLE);
            }
        });
        return this;
    }

    private void doAfterTextChanged() {
        // Guards the case where a keyboard action arrives before any watcher was registered.
        if (mTextWatcher != null) {
            mTextWatcher.afterTextChanged(mInputEt.getEditableText());
        }
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.searchBar;
    }

    @Override
    protected void bindViews() {
        mRootContainer = findViewById(ViewIds.rootContainer);
        mLogoIv = findViewById(ViewIds.logo);
        mInputEt = findViewById(ViewIds.input);
        mDeleteIv = findViewById(ViewIds.delete);
    }

    @Override
    protected void bindListeners() {
        mDeleteIv.setOnClickListener(v -> {
            // Clearing goes through the registered wrapper, so the caller sees the empty text and
            // the delete icon hides.
            mInputEt.setText("");
            mInputEt.requestFocus();
            KeyboardUtils.showSoftInput();
        });
        mInputEt.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                    actionId == EditorInfo.IME_ACTION_SEND ||
                    actionId == EditorInfo.IME_ACTION_NEXT ||
                    actionId == EditorInfo.IME_ACTION_DONE) {
                // Re-sends the current text even when it did not change, letting the caller treat
                // the key as a submit.
                doAfterTextChanged();
                KeyboardUtils.hideSoftInput(mInputEt);
                handled = true;
            }
            // Returning false for other actions leaves them to the default editor handling.
            return handled;
        });
    }


    public String getInputText() {
        return mInputEt.getText().toString();
    }
}
