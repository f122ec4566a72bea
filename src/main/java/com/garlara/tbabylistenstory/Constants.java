/*
 * Shared constants for the favorites database and the music player's playlist, browse list, play
 * order, state and play mode codes. Values repeat across groups, so 0 means something different in
 * each one and codes are only comparable within their own group.
 */
package com.garlara.tbabylistenstory;

class Constants {
    static String DBname="TiaoMusicMineDB";
    static String TableName="MyFavorite";
    /**
     * Column names of the favorites table, in the order genre, title, source and image.
     */
    static String  Columns[] ={"Genre","MusicTitle","MusicSource","MusicImage"};

    //當前這個播音機還沒有播放過音樂
    static final int first_time_play_music=0;
    //當前紀錄的是前一個音樂
    static final int before_play_music=-1;
    //目前音樂播音機音樂播放清單
    static final int playlist_myFavorite=0;
    /**
     * Genre playlists use 1 to 9, one per genre, after 0 for favorites; the BrowserList codes
     * below use the same numbers for the same lists.
     */
    static final int playlist_genre0001=1;
    static final int playlist_genre0002=2;
    static final int playlist_genre0003=3;
    static final int playlist_genre0004=4;
    static final int playlist_genre0005=5;
    static final int playlist_genre0006=6;
    static final int playlist_genre0007=7;
    static final int playlist_genre0008=8;
    static final int playlist_genre0009=9;

    //音樂的播放順序
    static final int playlist_Sequence_Normal =0;
    static final int playlist_Sequence_Random_this_genre = 1;

    //音樂瀏覽清單
    static final int BrowserList_myFavorite=0;
    static final int BrowserList_genre0001=1;
    static final int BrowserList_genre0002=2;
    static final int BrowserList_genre0003=3;
    static final int BrowserList_genre0004=4;
    static final int BrowserList_genre0005=5;
    static final int BrowserList_genre0006=6;
    static final int BrowserList_genre0007=7;
    static final int BrowserList_genre0008=8;
    static final int BrowserList_genre0009=9;

    //目前音樂播放的狀態
    static final int MusicState_Init=0;
    static final int MusicState_Playing=1;
    static final int MusicState_Pause=2;

    //將要進行的播放模式
    static final int playMode_NextMusic=1;
    /**
     * Play modes start at 1, unlike the other groups, which start at 0.
     */
    static final int playMode_PreviousMusic=2;
    static final int playMode_Random=3;
}
