package com.jaltalor.platform.remote.bean.response.subject;

/** A page of subjects of a tag. */
public class SubjectsResponse {
}
