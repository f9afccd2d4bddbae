/*
 * Wraps a list of RoomInfoContent rooms and a can_create_sound_room flag string inside a
 * DataWrapper held in data. data has no initializer, so getData() returns null until setData is
 * called; a new DataWrapper starts with an empty room list.
 */
package com.gardatra.content;

import java.util.ArrayList;

public class RoomListContent extends BaseContent
{
    private DataWrapper  data;

    public DataWrapper getData()
    {
        return data;
    }

    public void setData( DataWrapper data )
    {
        this.data = data;
    }
    

    public static class DataWrapper
    {

        private ArrayList<RoomInfoContent>  rooms = new ArrayList<RoomInfoContent>();
        private String can_create_sound_room = "";
        
        public DataWrapper()
        {

        }

        public String getCan_create_sound_room()
        {
            // Maps a stored null to "", so callers can compare the flag without a null check.
            return can_create_sound_room == null ? "" : can_create_sound_room;
        }

        public void setCan_create_sound_room( String can_create_sound_room )
        {
            this.can_create_sound_room = can_create_sound_room;
        }

        public ArrayList<RoomInfoContent> getRooms()
        {
            return rooms;
        }

        public void setRooms( ArrayList<RoomInfoContent> rooms )
        {
            this.rooms = rooms;
        }

    }
}
