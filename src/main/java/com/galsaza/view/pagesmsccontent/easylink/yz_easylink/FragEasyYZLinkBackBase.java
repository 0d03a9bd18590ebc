package com.galsaza.view.pagesmsccontent.easylink.yz_easylink;

import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

/**
 * Base of the yz setup pages: the setup-flow step page, as the other setup families use it. The
 * pages call only the fragment lifecycle, so it adds nothing of its own.
 */
public class FragEasyYZLinkBackBase extends FragEasyLinkBackBase {
}
