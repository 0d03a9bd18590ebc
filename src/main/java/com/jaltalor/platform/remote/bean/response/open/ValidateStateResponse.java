package com.jaltalor.platform.remote.bean.response.open;

/** The SDK's validation state. */
public class ValidateStateResponse {
}
