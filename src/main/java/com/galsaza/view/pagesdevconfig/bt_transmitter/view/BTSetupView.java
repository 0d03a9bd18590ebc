package com.galsaza.view.pagesdevconfig.bt_transmitter.view;

/** The page that finds and pairs a new Bluetooth speaker, as BTSetupPresenter drives it. */
public interface BTSetupView {
    void initViews();

    void bindListeners();

    void onAfterViews();

    /** a BTDiscoveryResultItem */
    void onSuccess(Object object);

    void showLoading();

    void hideLoading();

    void showSearchingText();

    void hideSearchingText();

    void setClickEnabled(boolean flag);

    void setProgressVisible(boolean visible);

    void showStartingConnection();

    void showPairingOn();

    void hidePairingProgress();

    void showPairingError(String error);

    void showErrorLayout();

    void showBTDeviceInfo();
}
