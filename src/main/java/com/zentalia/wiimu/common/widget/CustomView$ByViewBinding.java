/*
 * Base for compound views backed by a generated view binding: all constructors reach the
 * four-argument one, which asks BindingInflater for a binding of the runtime subclass, attached to
 * this RelativeLayout, and keeps it for subclasses.
 */
package com.zentalia.wiimu.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;

import com.zentalia.wiimu.common.utils.BindingInflater;

public abstract class CustomView$ByViewBinding<VB extends ViewBinding> extends RelativeLayout {

    protected VB viewBinding;

    public CustomView$ByViewBinding(Context context) {
        this(context, null);
    }

    public CustomView$ByViewBinding(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomView$ByViewBinding(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public CustomView$ByViewBinding(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        LayoutInflater factory = LayoutInflater.from(context);
        // getClass() yields the concrete subclass, not this base, so the binding type is resolved
        // per subclass.
        VB vb = BindingInflater.inflate(getClass(), factory, this, true);
        this.viewBinding = vb;
    }

    protected VB viewBinding() {
        return viewBinding;
    }
}
