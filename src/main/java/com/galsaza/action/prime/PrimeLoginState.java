package com.galsaza.action.prime;

/** Whether the speaker last answered that it is signed in to Amazon Music (PrimeAccountApi). */
public class PrimeLoginState {
    public static boolean loggedIn;
}
