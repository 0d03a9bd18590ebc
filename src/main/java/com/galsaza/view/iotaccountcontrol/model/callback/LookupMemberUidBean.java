package com.galsaza.view.iotaccountcontrol.model.callback;

/** The cloud's id of the signed-in member, as the skill services know it. */
public class LookupMemberUidBean {
    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {
        private String memberUid;

        public String getMemberUid() {
            return memberUid;
        }
    }
}
