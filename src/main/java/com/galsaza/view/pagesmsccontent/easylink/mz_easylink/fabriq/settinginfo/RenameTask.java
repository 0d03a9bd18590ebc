/*
 * Applies a picked name on the handler's thread. It sets the page title, writes the name into the
 * row's content, stores the row back at its index and refreshes the list adapter.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.settinginfo;

class RenameTask
    implements Runnable
{

    final RenameCallback callback;
    final String name;

    RenameTask(RenameCallback renamecallback, String s)
    {
        callback = renamecallback;
        name = s;
    }

    public void run()
    {
        callback.owner.titleText.setText(name);
        int i = callback.owner.settingItems.indexOf(callback.item);
        callback.item.strContent = name;
        callback.owner.settingItems.set(i, callback.item);
        callback.owner.adapter.notifyDataSetChanged();
    }
}
