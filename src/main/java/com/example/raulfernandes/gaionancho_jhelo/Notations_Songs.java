/*
 * Holds one song entry as three strings (notation, title and id), filled either through the
 * three-argument constructor or through the setters after the no-argument constructor.
 */
package com.example.raulfernandes.gaionancho_jhelo;

public class Notations_Songs {
    private String Notation;
    private  String Song_Title;
    private  String Id;

    public Notations_Songs(String Notations, String Song_titles,String ids) {
        this.Notation = Notations;
        this.Song_Title = Song_titles;
        this.Id = ids;
    }

    public Notations_Songs() {
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getNotation() {
        return Notation;
    }

    public void setNotation(String notation) {
        Notation = notation;
    }

    public String getSong_Title() {
        return Song_Title;
    }

    public void setSong_Title(String song_Title) {

        Song_Title = song_Title;
    }

    /**
     * Returns the notation, so string concatenation and default list rendering show that field.
     */
    public String toString(){
        return Notation;
    }


}
