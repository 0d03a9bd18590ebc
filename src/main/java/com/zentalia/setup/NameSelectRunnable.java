package com.zentalia.setup;

/** A name row tapped on the rename page: it becomes the selected name and the editor's text. */
class NameSelectRunnable implements Runnable {
    private final RenameActivity activity;
    private final int position;

    NameSelectRunnable(RenameActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void run() {
        String name = (String) activity.nameAdapter.getItem(position);
        activity.nameAdapter.setSelectedName(name);
        activity.nameAdapter.notifyDataSetChanged();
        if (activity.nameEdit != null) {
            activity.nameEdit.setText(name);
        }
    }
}
