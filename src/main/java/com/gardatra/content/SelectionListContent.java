/*
 * Holds a list of SelectionWrapper entries. Each entry links a program (id, name, banner picture)
 * to a channel_enname, a large banner and an order_no. data starts as null, not as an empty list,
 * so getData() returns null until setData is called.
 */
package com.gardatra.content;

import java.util.ArrayList;

public class SelectionListContent extends BaseContent
{
    private ArrayList<SelectionWrapper> data = null;

    public SelectionListContent()
    {

    }

    public void setData( ArrayList<SelectionWrapper> data )
    {
        this.data = data;
    }

    public ArrayList<SelectionWrapper> getData()
    {
        return data;
    }

    /**
     * All seven fields start as "", but no getter turns null back into "", so a null passed to a
     * setter is returned as null.
     */
    public static class SelectionWrapper
    {
        private String id = "";
        private String channel_enname = "";
        private String large_pic_banner = "";
        /**
         * order_no is held as a String. Comparing two values as strings puts "10" before "9", so
         * any numeric ordering must parse the value first.
         */
        private String order_no = "";
        private String program_id = "";
        private String program_name = "";
        private String program_pic_banner = "";

        public String getId()
        {
            return id;
        }

        public void setId( String id )
        {
            this.id = id;
        }

        public String getChannel_enname()
        {
            return channel_enname;
        }

        public void setChannel_enname( String channel_enname )
        {
            this.channel_enname = channel_enname;
        }

        public String getLarge_pic_banner()
        {
            return large_pic_banner;
        }

        public void setLarge_pic_banner( String large_pic_banner )
        {
            this.large_pic_banner = large_pic_banner;
        }

        public String getOrder_no()
        {
            return order_no;
        }

        public void setOrder_no( String order_no )
        {
            this.order_no = order_no;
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

        public String getProgram_pic_banner()
        {
            return program_pic_banner;
        }

        public void setProgram_pic_banner( String program_pic_banner )
        {
            this.program_pic_banner = program_pic_banner;
        }

    }

}
