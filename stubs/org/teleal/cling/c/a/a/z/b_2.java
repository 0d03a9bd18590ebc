/*
 * Replacement for the vendor UPnP library (a fork of Cling that no registry serves): only the
 * members the app calls. Devices are the speaker stand-ins (stubs/standin/speaker), reached over
 * plain HTTP on loopback instead of SSDP and SOAP.
 */
package org.teleal.cling.c.a.a.z;

/** tests on the source (TrackSource) or medium (PlayMedium) a speaker reports */
public class b_2 {
    private static boolean has(String s, String part) {
        return s != null && s.toUpperCase().contains(part.toUpperCase());
    }

    /** a voice-service remote play medium */
    public static boolean a(String medium) {
        return has(medium, "RPC");
    }

    /** Douban radio */
    public static boolean b(String source) {
        return has(source, "Douban");
    }

    /** iHeartRadio */
    public static boolean c(String source) {
        return has(source, "iHeartRadio");
    }

    /** a voice assistant's own content */
    public static boolean d(String source) {
        return has(source, "DuerOS") || has(source, "Alexa");
    }

    /** TuneIn in its new form */
    public static boolean e(String source) {
        return source != null && source.equalsIgnoreCase("newTuneIn");
    }

    /** the phone sharing its music (QPlay) */
    public static boolean f(String medium) {
        return has(medium, "QPLAY");
    }

    /** the phone's own music */
    public static boolean h(String source) {
        return has(source, a.b) || has(source, "MyFavouriteQueue");
    }

    /** a media server on the network */
    public static boolean j(String source) {
        return has(source, "UPnPServer");
    }

    /** TuneIn */
    public static boolean k(String source) {
        return has(source, "TuneIn");
    }

    /** a USB disk or memory card in the speaker */
    public static boolean l(String source) {
        return has(source, "USB") || has(source, "TFcard");
    }

    /** Qobuz */
    public static boolean m(String source) {
        return has(source, "Qobuz");
    }

    /** vTuner */
    public static boolean o(String source) {
        return has(source, "vTuner");
    }
}
