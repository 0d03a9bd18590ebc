package com.galsaza.view.pagesdevconfig.bt_transmitter.contract;

/** The page of the Bluetooth speakers paired before, as BTDevicePresenter drives it. */
public interface BTDeviceListView {
    void initViews();

    void bindListeners();

    void applyTheme();

    /** the list of BTDeviceItem */
    void onSuccess(Object result);

    /** the item action asked for is done: apply it to the list */
    void notifyMoreClicked();

    void showConnecting();

    void showDisconnecting();

    void showPairing();

    void hideLoading();

    void showPopup();

    void handlePairingState(String adName);
}
