/*
 * Holds a parsed browse answer as plain objects: a list of sections, each with a guide id, a title
 * and child entries, and each entry with its texts plus nested action, behavior, context and
 * presentation objects. Field names keep the answer's capitalized keys, so a mapper that fills
 * fields by name reads them unchanged, while a renamed field would stay null. Keys absent from the
 * answer leave objects and strings null and booleans false, so readers must check each level
 * before going deeper. Only the entries and their nested objects have setters; the root and the
 * sections are read-only.
 */
package com.zentalia.tuneIn.bean.callback;

import java.util.List;

/** A TuneIn browse answer: sections (items), each with its entries (children). */
public class BrowseRootCallBack {
    /**
     * Null, not an empty list, when the answer has no Items key.
     */
    private List<ItemsBean> Items;

    public List<ItemsBean> getItems() { return Items; }

    /**
     * One section of the answer.
     */
    public static class ItemsBean {
        private String GuideId, Title;
        /**
         * The section's entries; null when the key is absent, like any other field.
         */
        private List<ChildrenBean> Children;

        public String getGuideId() { return GuideId; }
        public String getTitle() { return Title; }
        public List<ChildrenBean> getChildren() { return Children; }

        /**
         * One entry of a section. Its setters let code build or change entries after parsing as
         * well.
         */
        public static class ChildrenBean {
            /**
             * Type and ContainerType are kept as raw strings; no values are checked here.
             */
            private String GuideId, Title, Subtitle, Description, Image, Type, ContainerType;
            /**
             * False both when the key says false and when it is absent.
             */
            private boolean ShowMore;
            /**
             * What the entry allows; any of its four parts can be null.
             */
            private ActionsBean Actions;
            private BehaviorsBean Behaviors;
            private ContextBean Context;
            /**
             * Holds only a layout string, described below.
             */
            private PresentationBeanX Presentation;

            public String getGuideId() { return GuideId; }
            public void setGuideId(String v) { GuideId = v; }
            public String getTitle() { return Title; }
            public void setTitle(String v) { Title = v; }
            public String getSubtitle() { return Subtitle; }
            public void setSubtitle(String v) { Subtitle = v; }
            public String getDescription() { return Description; }
            public void setDescription(String v) { Description = v; }
            public String getImage() { return Image; }
            public void setImage(String v) { Image = v; }
            public String getType() { return Type; }
            public void setType(String v) { Type = v; }
            public String getContainerType() { return ContainerType; }
            public void setContainerType(String v) { ContainerType = v; }
            public boolean isShowMore() { return ShowMore; }
            public void setShowMore(boolean v) { ShowMore = v; }
            public ActionsBean getActions() { return Actions; }
            public void setActions(ActionsBean v) { Actions = v; }
            public BehaviorsBean getBehaviors() { return Behaviors; }
            public void setBehaviors(BehaviorsBean v) { Behaviors = v; }
            public ContextBean getContext() { return Context; }
            public void setContext(ContextBean v) { Context = v; }
            public PresentationBeanX getPresentation() { return Presentation; }
            public void setPresentation(PresentationBeanX v) { Presentation = v; }

            /**
             * Groups the four actions; each part carries its own flag next to its data.
             */
            public static class ActionsBean {
                private BrowseBean Browse;
                private PlayBean Play;
                private ProfileBean Profile;
                private ShareBean Share;

                public BrowseBean getBrowse() { return Browse; }
                public void setBrowse(BrowseBean v) { Browse = v; }
                public PlayBean getPlay() { return Play; }
                public void setPlay(PlayBean v) { Play = v; }
                public ProfileBean getProfile() { return Profile; }
                public void setProfile(ProfileBean v) { Profile = v; }
                public ShareBean getShare() { return Share; }
                public void setShare(ShareBean v) { Share = v; }

                /**
                 * A browse action: a flag and a Url, read separately, with nothing here tying the
                 * two together.
                 */
                public static class BrowseBean {
                    private boolean CanBrowse;
                    private String Url;

                    public boolean isCanBrowse() { return CanBrowse; }
                    public void setCanBrowse(boolean v) { CanBrowse = v; }
                    public String getUrl() { return Url; }
                    public void setUrl(String v) { Url = v; }
                }

                /**
                 * Stream, PublishTime and StartTime are kept as raw strings; no time parsing
                 * happens here.
                 */
                public static class PlayBean {
                    /**
                     * IsLive and Live are separate keys held in separate fields, each with its own
                     * getter (isIsLive and isLive), and setting one does not set the other.
                     */
                    private boolean CanCast, CanPlay, IsLive, Live, SubscriptionRequired;
                    private String GuideId, Stream, PublishTime, StartTime;

                    public boolean isCanCast() { return CanCast; }
                    public void setCanCast(boolean v) { CanCast = v; }
                    public boolean isCanPlay() { return CanPlay; }
                    public void setCanPlay(boolean v) { CanPlay = v; }
                    public boolean isIsLive() { return IsLive; }
                    public void setIsLive(boolean v) { IsLive = v; }
                    /**
                     * Reads Live, not IsLive; the two getters differ only by the doubled prefix.
                     */
                    public boolean isLive() { return Live; }
                    public void setLive(boolean v) { Live = v; }
                    public boolean isSubscriptionRequired() { return SubscriptionRequired; }
                    public void setSubscriptionRequired(boolean v) { SubscriptionRequired = v; }
                    public String getGuideId() { return GuideId; }
                    public void setGuideId(String v) { GuideId = v; }
                    public String getStream() { return Stream; }
                    public void setStream(String v) { Stream = v; }
                    public String getPublishTime() { return PublishTime; }
                    public void setPublishTime(String v) { PublishTime = v; }
                    public String getStartTime() { return StartTime; }
                    public void setStartTime(String v) { StartTime = v; }
                }

                /**
                 * Same shape as the browse action: a flag and a Url.
                 */
                public static class ProfileBean {
                    private boolean CanViewProfile;
                    private String Url;

                    public boolean isCanViewProfile() { return CanViewProfile; }
                    public void setCanViewProfile(boolean v) { CanViewProfile = v; }
                    public String getUrl() { return Url; }
                    public void setUrl(String v) { Url = v; }
                }

                /**
                 * Share texts and flags, all of which may be absent.
                 */
                public static class ShareBean {
                    private boolean CanShare, CanShareOnFacebook, CanShareOnTwitter;
                    private String ShareText, ShareUrl;

                    public boolean isCanShare() { return CanShare; }
                    public void setCanShare(boolean v) { CanShare = v; }
                    public boolean isCanShareOnFacebook() { return CanShareOnFacebook; }
                    public void setCanShareOnFacebook(boolean v) { CanShareOnFacebook = v; }
                    public boolean isCanShareOnTwitter() { return CanShareOnTwitter; }
                    public void setCanShareOnTwitter(boolean v) { CanShareOnTwitter = v; }
                    public String getShareText() { return ShareText; }
                    public void setShareText(String v) { ShareText = v; }
                    public String getShareUrl() { return ShareUrl; }
                    public void setShareUrl(String v) { ShareUrl = v; }
                }
            }

            /**
             * Behaviors.Default.ActionName holds the entry's default action name as a raw string.
             */
            public static class BehaviorsBean {
                private DefaultBean Default;

                public DefaultBean getDefault() { return Default; }
                public void setDefault(DefaultBean v) { Default = v; }

                public static class DefaultBean {
                    private String ActionName;

                    public String getActionName() { return ActionName; }
                    public void setActionName(String v) { ActionName = v; }
                }
            }

            /**
             * The Token as given in the answer, kept without interpretation.
             */
            public static class ContextBean {
                private String Token;

                public String getToken() { return Token; }
                public void setToken(String v) { Token = v; }
            }

            /**
             * Holds only the Layout string, unparsed.
             */
            public static class PresentationBeanX {
                private String Layout;

                public String getLayout() { return Layout; }
                public void setLayout(String v) { Layout = v; }
            }
        }
    }
}
