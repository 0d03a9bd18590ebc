/*
 * Holds a program's profile as DetailPresenter.loadDetail receives it from TuneInHttp.fetch. The
 * data is nested as Item, then Actions.Follow for the follow state and Pivots.Contents for the
 * contents link. Nothing here has setters, and a level the reply leaves out stays null (false for
 * IsFollowing), so readers check each level before going down.
 */
package com.zentalia.tuneIn.bean.callback;

/** A program's profile: its guide id, whether it is followed, and where its contents are. */
public class ProgramDetailCallBack {
    private ItemBean Item;

    public ItemBean getItem() { return Item; }

    public static class ItemBean {
        private String GuideId, Title, Subtitle, Image;
        private ActionsBean Actions;
        private PivotsBean Pivots;

        public String getGuideId() { return GuideId; }
        public String getTitle() { return Title; }
        public String getSubtitle() { return Subtitle; }
        public String getImage() { return Image; }
        public ActionsBean getActions() { return Actions; }
        public PivotsBean getPivots() { return Pivots; }

        public static class ActionsBean {
            private FollowBean Follow;

            public FollowBean getFollow() { return Follow; }

            public static class FollowBean {
                /**
                 * A primitive, so a reply without it reads as not followed rather than null.
                 */
                private boolean IsFollowing;

                public boolean isIsFollowing() { return IsFollowing; }
            }
        }

        public static class PivotsBean {
            private ContentsBean Contents;

            public ContentsBean getContents() { return Contents; }

            public static class ContentsBean {
                private String Url;

                public String getUrl() { return Url; }
            }
        }
    }
}
