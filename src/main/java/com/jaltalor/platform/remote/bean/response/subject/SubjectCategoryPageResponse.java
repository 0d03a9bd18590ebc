package com.jaltalor.platform.remote.bean.response.subject;

/** A page of a subject category. */
public class SubjectCategoryPageResponse {
}
