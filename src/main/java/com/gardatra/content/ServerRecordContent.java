/*
 * Holds a list of ServerRecord entries. Each entry ties an item (item_id, item_title, item_pic) to
 * a program (program_id, program_name, program_pic, sub_enname), together with an id and a
 * more_info string. data starts as null, so getData() returns null until setData is called.
 * ServerRecordExtra is a separate holder for play_time and created_microtime, and neither
 * ServerRecord nor the outer class refers to it.
 */
package com.gardatra.content;

import java.util.ArrayList;

public class ServerRecordContent extends BaseContent
{
    private ArrayList<ServerRecord> data = null;

    public ArrayList<ServerRecord> getData()
    {
        return data;
    }

    public void setData( ArrayList<ServerRecord> data )
    {
        this.data = data;
    }
    

    /**
     * All nine fields start as "", and every getter returns what was stored, null included, so a
     * null from a setter reaches callers unchanged.
     */
    public static class ServerRecord
    {
        private String program_id = "";
        private String program_name = "";
        private String item_id = "";
        private String item_title = "";
        private String sub_enname = "";
        private String program_pic = "";
        private String more_info = "";
        private String id = "";
        private String item_pic = "";
        
        public ServerRecord()
        {
            
        }

        public String getProgram_id()
        {
            return program_id;
        }

        public void setProgram_id( String program_id )
        {
            this.program_id = program_id;
        }

        public String getProgram_name()
        {
            return program_name;
        }

        public void setProgram_name( String program_name )
        {
            this.program_name = program_name;
        }

        public String getItem_id()
        {
            return item_id;
        }

        public void setItem_id( String item_id )
        {
            this.item_id = item_id;
        }

        public String getItem_title()
        {
            return item_title;
        }

        public void setItem_title( String item_title )
        {
            this.item_title = item_title;
        }

        public String getSub_enname()
        {
            return sub_enname;
        }

        public void setSub_enname( String sub_enname )
        {
            this.sub_enname = sub_enname;
        }

        public String getProgram_pic()
        {
            return program_pic;
        }

        public void setProgram_pic( String program_pic )
        {
            this.program_pic = program_pic;
        }

        public String getMore_info()
        {
            return more_info;
        }

        public void setMore_info( String more_info )
        {
            this.more_info = more_info;
        }

        public String getId()
        {
            return id;
        }

        public void setId( String id )
        {
            this.id = id;
        }

        public String getItem_pic()
        {
            return item_pic;
        }

        public void setItem_pic( String item_pic )
        {
            this.item_pic = item_pic;
        }
    }
    
    public static class ServerRecordExtra
    {
        /**
         * These fields have no initializers. The constructor sets both to "", which gives the same
         * starting state as the field initializers used elsewhere in this file.
         */
        private String play_time;
        /**
         * created_microtime is kept as text, so arithmetic on it needs parsing first. Comparing it
         * as strings orders values correctly only when they have the same length, for example
         * "999" sorts after "1000".
         */
        private String created_microtime;
        
        public ServerRecordExtra()
        {
            play_time = "";
            created_microtime = "";
        }

        public String getPlay_time()
        {
            return play_time;
        }

        public void setPlay_time( String play_time )
        {
            this.play_time = play_time;
        }

        public String getCreated_microtime()
        {
            return created_microtime;
        }

        public void setCreated_microtime( String created_microtime )
        {
            this.created_microtime = created_microtime;
        }
    }
}
