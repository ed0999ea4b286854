/*
 * Links one song to one playlist, with pos giving the song's place in that playlist. It is a plain
 * entity written and read by JoinSongWithPlayListDao; id stays null until the row is inserted.
 */
package com.talrera.music.mp3.object.playeritem;

public class JoinSongWithPlayList {
    private Long id;
    private Long songId;
    private Long playlistId;
    /**
     * Stays 0 when the no-argument constructor is used and is always stored, because the POS
     * column is NOT NULL.
     */
    private int pos = 0;

    public JoinSongWithPlayList() {
    }

    public JoinSongWithPlayList(Long id, Long songId, Long playlistId, int pos) {
        this.id = id;
        this.songId = songId;
        this.playlistId = playlistId;
        this.pos = pos;
    }

    public Long getId() {
        return id;
    }

    public Long getPlaylistId() {
        return playlistId;
    }

    public int getPos() {
        return pos;
    }

    public Long getSongId() {
        return songId;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setPlaylistId(Long playlistId) {
        this.playlistId = playlistId;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public void setSongId(Long songId) {
        this.songId = songId;
    }

}
