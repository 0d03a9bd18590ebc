package com.galsaza.action.prime.bean;

/** The rating part of a Prime Music station track's definition (JSON): where to rate it and its current thumb rating. */
public class StationsTrackDefintion {
    private TrackDefinitions trackDefinitions;

    public TrackDefinitions getTrackDefinitions() {
        return trackDefinitions;
    }

    public static class TrackDefinitions {
        private TrackDef track_def_0;

        public TrackDef getTrack_def_0() {
            return track_def_0;
        }
    }

    public static class TrackDef {
        private TrackRating trackRating;

        public TrackRating getTrackRating() {
            return trackRating;
        }
    }

    public static class TrackRating {
        private String ratingURI = "";
        private String thumbRating = "";

        public String getRatingURI() {
            return ratingURI;
        }

        public String getThumbRating() {
            return thumbRating;
        }
    }
}
