/*
 * Pairs an int array with constants that give the position of each named entry in that array.
 */
package me.grantland.widget;

public final class b {

    public static final class a {

        public static final int AutofitTextView_minTextSize;

        public static final int AutofitTextView_precision;

        public static final int AutofitTextView_sizeToFit;

        public static final int[] AutofitTextView;

        static {
            // Indexes 0, 1 and 2 select the first, second and third values of the array below.
            AutofitTextView_minTextSize = 0;
            AutofitTextView_precision = 1;
            AutofitTextView_sizeToFit = 2;
            AutofitTextView = new int[]{2130969234, 2130969266, 2130969383};
        }
    }

}
