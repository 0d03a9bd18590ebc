/*
 * Applies shared text sizes and typefaces to views according to a named text role. A lazily
 * created singleton reads four pixel sizes from the font_18, font_16, font_14 and font_12
 * dimensions once. Each role maps to one of those sizes and to the regular or bold default
 * typeface. applyTextType covers every role, while setTitleStyle, setBodyTitleStyle and
 * setButtonStyle go through applyStyle or applyBodyStyle. Views that are not TextViews are left
 * unchanged.
 */
package com.zalsabex.font;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.app.WAApplication;

/**
 * App里面的字体进行统一管理
 */
public class LPFontUtils {

    /**
     * In applyTextType the roles map as follows: Special_Regular and Special_Bold get XL; Title,
     * Body_Title, Tab and Button get L; Body_Normal gets M; Caption and Song_Note get S. Only
     * Special_Bold and Body_Title are bold.
     */
    public enum LP_Enum_Text_Type {
        Text_Special_Regular, Text_Special_Bold, Text_Title, Text_Body_Title, Text_Tab, Text_Button, Text_Body_Normal, Text_Caption,Text_Song_Note
    }

    enum LP_Enum_Text_Size {
        Text_Size_XL, Text_Size_L, Text_Size_M, Text_Size_S
    }

    private int size18;
    private int size16;
    private int size14;
    private int size12;


    private static LPFontUtils instance;

    /**
     * The sizes are read once, when getInstance first runs, and stay fixed for the singleton's
     * lifetime.
     */
    private LPFontUtils() {
        size18 = WAApplication.resourcesHolder.getDimensionPixelSize(R.dimen.font_18);
        size16 = WAApplication.resourcesHolder.getDimensionPixelSize(R.dimen.font_16);
        size14 = WAApplication.resourcesHolder.getDimensionPixelSize(R.dimen.font_14);
        size12 = WAApplication.resourcesHolder.getDimensionPixelSize(R.dimen.font_12);

    }

    /**
     * Always sets size L. Title and Tab get the regular typeface and Body_Title gets bold; any
     * other role gets only the size and keeps its current typeface.
     */
    private void applyStyle(View view,LP_Enum_Text_Type textType){
        applyTextSize(view, LP_Enum_Text_Size.Text_Size_L);
        if (textType==LP_Enum_Text_Type.Text_Title){
            applyRegularTypeface(view);
        }else if (textType ==LP_Enum_Text_Type.Text_Tab){
            applyRegularTypeface(view);
        }else if (textType == LP_Enum_Text_Type.Text_Body_Title){
            applyBoldTypeface(view);
        }
    }

    public void setTitleStyle(View view){
        this.applyStyle(view, LP_Enum_Text_Type.Text_Title);
    }

    public void setBodyTitleStyle(View view){
        this.applyStyle(view, LP_Enum_Text_Type.Text_Body_Title);
    }

    /**
     * Sets size M, so setButtonStyle gives Button text size M, whereas applyTextType with
     * Text_Button gives size L.
     */
    private void applyBodyStyle(View view,LP_Enum_Text_Type textType){
        applyTextSize(view, LP_Enum_Text_Size.Text_Size_M);
        if (textType == LP_Enum_Text_Type.Text_Button){
            applyRegularTypeface(view);
        }else if (textType == LP_Enum_Text_Type.Text_Body_Normal){
            applyRegularTypeface(view);
        }
    }


    public void setButtonStyle(View view){
        this.applyBodyStyle(view, LP_Enum_Text_Type.Text_Button);
    }


    /**
     * Each branch sets the typeface first, then the size. A null type matches no branch and leaves
     * the view as it is.
     */
    public void applyTextType(View view, LP_Enum_Text_Type type) {
        if (type == LP_Enum_Text_Type.Text_Special_Regular) {
            applyRegularTypeface(view);
            applyTextSize(view, LP_Enum_Text_Size.Text_Size_XL);
        } else if (type == LP_Enum_Text_Type.Text_Special_Bold) {
            applyBoldTypeface(view);
            applyTextSize(view, LP_Enum_Text_Size.Text_Size_XL);
        } else if (type == LP_Enum_Text_Type.Text_Title) {
            applyRegularTypeface(view);
            applyTextSize(view, LP_Enum_Text_Size.Text_Size_L);
        } else if (type == LP_Enum_Text_Type.Text_Body_Title) {
            applyBoldTypeface(view);
            applyTextSize(view, LP_Enum_Text_Size.Text_Size_L);
        } else if (type == LP_Enum_Text_Type.Text_Tab) {
            applyRegularTypeface(view);
            applyTextSize(view, LP_Enum_Text_Size.Text_Size_L);
        } else if (type == LP_Enum_Text_Type.Text_Button) {
            applyRegularTypeface(view);
            applyTextSize(view, LP_Enum_Text_Size.Text_Size_L);
        } else if (type == LP_Enum_Text_Type.Text_Body_Normal) {
            applyRegularTypeface(view);
            applyTextSize(view, LP_Enum_Text_Size.Text_Size_M);
        } else if (type == LP_Enum_Text_Type.Text_Caption) {
            applyRegularTypeface(view);
            applyTextSize(view, LP_Enum_Text_Size.Text_Size_S);
        }else if (type == LP_Enum_Text_Type.Text_Song_Note){
            applyRegularTypeface(view);
            applyTextSize(view, LP_Enum_Text_Size.Text_Size_S);
        }
    }




    /**
     * There is no explicit null check, but instanceof is false for null, so a null view is simply
     * skipped.
     */
    private void applyBoldTypeface(View view){
        // defaultFromStyle gives the system default family in the given style, replacing any
        // custom font set on the view.
        Typeface tf = Typeface.defaultFromStyle(Typeface.BOLD);
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(tf);
        } else if (view instanceof Button) {
            ((Button) view).setTypeface(tf);
        } else if (view instanceof EditText) {
            ((EditText) view).setTypeface(tf);
        } else if (view instanceof RadioButton) {
            ((RadioButton) view).setTypeface(tf);
        }
    }

    private void applyRegularTypeface(View view){
        if (view == null)
            return;
        Typeface tf = Typeface.defaultFromStyle(Typeface.NORMAL);
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(tf);
        } else if (view instanceof Button) {
            ((Button) view).setTypeface(tf);
        } else if (view instanceof EditText) {
            ((EditText) view).setTypeface(tf);
        } else if (view instanceof RadioButton) {
            ((RadioButton) view).setTypeface(tf);
        }

    }

    /**
     * Uses the pixel unit because getDimensionPixelSize has already converted the dimension, so
     * the size is not scaled a second time.
     */
    private void applyTextSize(View view,LP_Enum_Text_Size size){
        if (view == null)
            return;
        int pixel=getTextSizePixels(size);
        if (view instanceof TextView) {
            ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, pixel);
        } else if (view instanceof Button) {
            ((Button) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, pixel);
        } else if (view instanceof EditText) {
            ((EditText) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, pixel);
        } else if (view instanceof RadioButton) {
            ((RadioButton) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, pixel);
        }
    }

    /**
     * A null size falls through to the size16 value.
     */
    private int getTextSizePixels(LP_Enum_Text_Size size) {
        if (size == LP_Enum_Text_Size.Text_Size_XL) {
            return size18;
        } else if (size == LP_Enum_Text_Size.Text_Size_L) {
            return size16;
        } else if (size == LP_Enum_Text_Size.Text_Size_M) {
            return size14;
        } else if (size == LP_Enum_Text_Size.Text_Size_S) {
            return size12;
        }
        return size16;
    }


    /**
     * The first check returns an existing instance without locking. Otherwise the check is
     * repeated under the class lock, so a thread that waited for the lock does not build a second
     * instance.
     */
    public static LPFontUtils getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (LPFontUtils.class) {
            if (instance == null) {
                instance = new LPFontUtils();
            }
        }
        return instance;
    }
}
