package com.galsaza.model.rhapsody;

/** A genre as a node of the genre tree (NapsterApi reads every genre as one). */
public class GenreItem extends Genre {
}
