package com.zentalia.wiimu.common.utils.action;

import java.io.Serializable;

/** What the user can do with an entry of a list; a browsed entry keeps one with it. */
public class UserAction implements Serializable {
}
