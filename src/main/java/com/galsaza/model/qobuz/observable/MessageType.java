package com.galsaza.model.qobuz.observable;

/** What a Qobuz message tells the open pages. */
public enum MessageType {
    Type_Login_Status,
    Type_Add_Albums,
    Type_Delete_Albums,
    Type_Add_Artist,
    Type_Delete_Artist,
    Type_Delete_Playlist,
    Type_Edit_Playlist_Name,
    Type_MainPage_Filter_Genres,
    Type_Favorites_Filter_Genres,
    Type_Purchases_Filter_Genres
}
