package com.galsaza.model.rhapsody;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/** A Napster source handed to the speaker to play. */
public class NapsterSourceItem extends SourceItemBase {
}
