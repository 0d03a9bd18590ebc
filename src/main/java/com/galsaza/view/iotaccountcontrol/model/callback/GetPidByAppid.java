package com.galsaza.view.iotaccountcontrol.model.callback;

import java.util.List;

/** The cloud's answer to which speaker projects an app serves: each project's name and id. */
public class GetPidByAppid {
    private List<Project> result;

    public List<Project> getResult() {
        return result;
    }

    public static class Project {
        private String projectName;
        private String projectId;

        public String getProjectName() {
            return projectName;
        }

        public String getProjectId() {
            return projectId;
        }
    }
}
