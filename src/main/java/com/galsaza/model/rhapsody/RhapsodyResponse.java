package com.galsaza.model.rhapsody;

/** An answer of the speaker to a Napster account action. */
public class RhapsodyResponse {
}
