package com.zalsabex;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/** Button backgrounds of the skin: a drawable for the normal state and one for the pressed state, by name. */
public class SkinDrawables {

    private static SkinDrawables instance;

    public static SkinDrawables getInstance(Context context) {
        if (instance == null) {
            instance = new SkinDrawables();
        }
        return instance;
    }

    /** A state list of the drawables of those names in the skin's package; one missing is left out. */
    public StateListDrawable createStateList(Resources res, String skinName, String normalName, String pressedName) {
        StateListDrawable states = new StateListDrawable();
        Drawable pressed = drawable(res, skinName, pressedName);
        Drawable normal = drawable(res, skinName, normalName);
        if (pressed != null) {
            states.addState(new int[]{android.R.attr.state_pressed}, pressed);
        }
        if (normal != null) {
            states.addState(new int[]{}, normal);
        }
        return states;
    }

    private static Drawable drawable(Resources res, String skinName, String name) {
        int id = res.getIdentifier(name, "drawable", skinName);
        return id == 0 ? null : res.getDrawable(id, null);
    }
}
