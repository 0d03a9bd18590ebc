package com.jaltalor.platform.remote.bean.response.subject;

/** One subject. */
public class SubjectResponse {
}
