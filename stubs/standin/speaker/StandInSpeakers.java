/*
 * Stand-in for speaker devices (not real devices): starts several StandInSpeaker servers on
 * loopback, one port each, and keeps them running.
 *
 *   java -cp <classes> standin.speaker.StandInSpeakers [name:uuid:port ...]
 *
 * With no arguments two speakers start, on 59152 and 59153. The app finds them through the
 * system property upnp.search.hosts (see org.teleal.cling.android.AndroidUpnpServiceImpl), whose
 * default, 127.0.0.1:59152-59161, covers these ports.
 */
package standin.speaker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class StandInSpeakers {
    private StandInSpeakers() {
    }

    /** starts one speaker per "name:uuid:port" spec; port 0 takes a free one (see getAddress) */
    public static List<StandInSpeaker> start(String... specs) throws IOException {
        List<StandInSpeaker> list = new ArrayList<>();
        for (String spec : specs) {
            String[] p = spec.split(":");
            if (p.length != 3) throw new IllegalArgumentException("name:uuid:port expected, got " + spec);
            StandInSpeaker s = new StandInSpeaker(p[0], p[1], Integer.parseInt(p[2]));
            s.start();
            list.add(s);
        }
        return list;
    }

    /** the speakers' addresses, as the search setting upnp.search.hosts takes them */
    public static String hosts(List<StandInSpeaker> speakers) {
        StringBuilder sb = new StringBuilder();
        for (StandInSpeaker s : speakers) sb.append(sb.length() > 0 ? "," : "").append(s.getAddress());
        return sb.toString();
    }

    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            args = new String[]{"Kitchen:FF31F09E-0000-4000-8000-000000059152:59152",
                    "Living Room:FF31F09E-0000-4000-8000-000000059153:59153"};
        }
        for (StandInSpeaker s : start(args)) {
            System.out.println("stand-in speaker \"" + s.getName() + "\" uuid " + s.getUuid() + " at http://" + s.getAddress());
        }
        Thread.currentThread().join();
    }
}
