package com.galsaza.view.iotaccountcontrol.model.callback;

/** Whether a member has a skill enabled: state "enable", "disable" or "none". */
public class IoTSkillState {
    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {
        private String state;

        public String getState() {
            return state;
        }
    }
}
