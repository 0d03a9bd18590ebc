package com.galsaza.utils.http;

/** A speaker's (or server's) reply to one HTTP request: its status code, its text and its bytes. */
public class ResponseData {

    public int status;
    public String body = "";
    public byte[] bytes = new byte[0];

    public ResponseData(int status, byte[] bytes, String body) {
        this.status = status;
        this.bytes = bytes;
        this.body = body;
    }

    @Override
    public String toString() {
        return body;
    }
}
