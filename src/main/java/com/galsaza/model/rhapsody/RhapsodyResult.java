package com.galsaza.model.rhapsody;

/** The speaker's answer to a Napster account action (sign-out). */
public class RhapsodyResult extends RhapsodyResponse {
}
