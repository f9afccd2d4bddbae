/*
 * Carries one ParmsContent with an id, a screen_capture_dir and a cloud_screen_capture string;
 * data stays null until setData is called.
 */
package com.gardatra.content;

public class ScreenCaptureParmsContent extends BaseContent
{
    private ParmsContent data = null;

    public ParmsContent getData()
    {
        return data;
    }

    public void setData( ParmsContent data )
    {
        this.data = data;
    }
    

    public static class ParmsContent
    {
        private String id = "";
        private String screen_capture_dir = "";
        private String cloud_screen_capture = "";

        public String getId()
        {
            // Only getId turns a stored null into ""; the other two getters return whatever the
            // setters stored, null included.
            return id == null ? "" : id;
        }

        public void setId( String id )
        {
            this.id = id;
        }

        public String getScreen_capture_dir()
        {
            return screen_capture_dir;
        }

        public void setScreen_capture_dir( String screen_capture_dir )
        {
            this.screen_capture_dir = screen_capture_dir;
        }

        public String getCloud_screen_capture()
        {
            return cloud_screen_capture;
        }

        public void setCloud_screen_capture( String cloud_screen_capture )
        {
            this.cloud_screen_capture = cloud_screen_capture;
        }
        
    }
}
