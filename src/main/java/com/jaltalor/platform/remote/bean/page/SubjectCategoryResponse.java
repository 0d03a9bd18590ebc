package com.jaltalor.platform.remote.bean.page;

/** All subject categories. */
public class SubjectCategoryResponse {
}
