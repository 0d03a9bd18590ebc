package com.jaltalor.platform.remote.bean.response.column.batch;

/** Columns fetched by id. */
public class ColumnBatchResponse {
}
