package config.theme.blur;

/** Whether pages use the blurred album cover as their background (off: the theme colour). */
public class BlurConfig {
    public static boolean enabled;
}
