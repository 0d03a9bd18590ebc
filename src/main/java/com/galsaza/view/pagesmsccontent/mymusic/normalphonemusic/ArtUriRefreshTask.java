/*
 * Runs on the UI handler once ArtUriLoader has filled in the art URIs: it refreshes the header
 * from the updated list, then rebinds the adapter to that list with the first item selected.
 */
package com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic;

class ArtUriRefreshTask implements Runnable {
    final ArtUriLoader loader;

    ArtUriRefreshTask(ArtUriLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        loader.details.refreshHeader();
        loader.adapter.setSelectedIndex(0);
        loader.adapter.setDataList(loader.details.albumList);
        loader.adapter.notifyDataSetChanged();
    }
}
