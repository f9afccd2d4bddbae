/*
 * Holds one room's details as strings, plus a member list, an OtherInfo pair and lists of
 * VideoInfoContent items, and lets the object be sent through an Android Parcel. writeToParcel
 * writes twenty-two string fields and then the member list. CREATOR.createFromParcel reads them
 * back in that exact order through the setters, and fills getMembers() using Member.CREATOR.
 * Member and OtherInfo each parcel their own strings the same way. Fields outside that sequence
 * are not written, so a copy rebuilt from a Parcel keeps their initial values: empty strings,
 * empty lists, and null for other_info.
 */
package com.gardatra.content;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Every String field starts as "" rather than null, so a new instance answers "" from each getter
 * until a setter stores something else. The setters store whatever they are given, null included.
 */
public class RoomInfoContent extends BaseContent implements Parcelable
{
    private String                      id               = "";
    private String                      type             = "";
    /**
     * is_friend is declared here but written to the Parcel after created, fifteenth in the
     * sequence, so its position in writeToParcel and createFromParcel, not its place in this list,
     * fixes where it sits in the Parcel.
     */
    private String                      is_friend        = "";

    private String                      room_name        = "";
    private String                      user_id          = "";
    private String                      nickname         = "";
    private String                      avatar           = "";
    private String                      is_open          = "";
    private String                      member           = "";
    private String                      live_site        = "";
    private String                      video_url        = "";
    private String                      ios_video_url    = "";
    private String                      channel_name     = "";
    private String                      channel_id       = "";
    private String                      created          = "";
    private String                      coin             = "";
    private String                      vote_up          = "";
    private String                      vote_down        = "";
    private String                      owner_msg        = "";
    private String                      owner_is_friend  = "";
    /**
     * other_info is the only object field that starts as null, and getOther_info returns it
     * unchecked. Callers get null until setOther_info is called, and it is never parceled, so a
     * copy rebuilt from a Parcel always has null here.
     */
    private OtherInfo                   other_info       = null;
    private String                      youku_still      = "";
    private String                      channel_logo     = "";
    private String                      zhibo_type       = "";
    private String                      sub_enname       = "";
    private String                      program_id       = "";
    private String                      program_name     = "";
    private String                      pic_url          = "";
    /**
     * members starts as an empty ArrayList. createFromParcel relies on this list already existing,
     * because it reads the parceled members straight into the object returned by getMembers().
     */
    private List<Member>                members          = new ArrayList<RoomInfoContent.Member>();
    /**
     * big_screen starts empty, and its setter and getter pass the list reference through
     * unchanged; it is held only in memory and is absent from the Parcel format.
     */
    private ArrayList<VideoInfoContent.BigScreenItem>    big_screen       = new ArrayList<VideoInfoContent.BigScreenItem>();
    private String                      prev             = "";
    private String                      next             = "";
    private String                      owner_playing_time = "";
    private String                      owner_online     = "";
    private String                      pv               = "";
    private String                      latest_file_url  = "";
    private String                      latest_music_url  = "";

    public String getId()
    {
        return id;
    }

    public void setId( String id )
    {
        this.id = id;
    }

    public String getType()
    {
        // getType turns a stored null into "", for example after setType(null) or after a null
        // string is read back from a Parcel, so callers can compare it without a null check. Most
        // other getters here return the field exactly as stored.
        return   null == type ? "" : type;
    }

    public void setType( String type )
    {
        this.type = type;
    }
    
    public String getRoom_name()
    {
        return room_name;
    }

    public void setRoom_name( String room_name )
    {
        this.room_name = room_name;
    }

    public String getUser_id()
    {
        return user_id;
    }

    public void setUser_id( String user_id )
    {
        this.user_id = user_id;
    }

    public String getNickname()
    {
        return nickname;
    }

    public void setNickname( String nickname )
    {
        this.nickname = nickname;
    }

    public String getAvatar()
    {
        return avatar;
    }

    public void setAvatar( String avatar )
    {
        this.avatar = avatar;
    }

    public String getIs_open()
    {
        return is_open;
    }

    public void setIs_open( String is_open )
    {
        this.is_open = is_open;
    }

    public String getMember()
    {
        return member;
    }

    public void setMember( String member )
    {
        this.member = member;
    }

    public String getLive_site()
    {
        return live_site;
    }

    public void setLive_site( String live_site )
    {
        this.live_site = live_site;
    }

    public String getVideo_url()
    {
        return video_url;
    }

    public void setVideo_url( String video_url )
    {
        this.video_url = video_url;
    }
    
    public String getIos_video_url()
    {
        return ios_video_url;
    }

    public void setIos_video_url( String ios_video_url )
    {
        this.ios_video_url = ios_video_url;
    }

    public String getChannel_name()
    {
        return channel_name;
    }

    public void setChannel_name( String channel_name )
    {
        this.channel_name = channel_name;
    }

    public String getChannel_id()
    {
        return channel_id;
    }

    public void setChannel_id( String channel_id )
    {
        this.channel_id = channel_id;
    }

    public String getCreated()
    {
        return created;
    }

    public void setCreated( String created )
    {
        this.created = created;
    }

    /**
     * Returns 0 because nothing this class writes to the Parcel is a file descriptor.
     */
    @Override
    public int describeContents()
    {

        return 0;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags )
    {
        // These writes define the Parcel layout, and createFromParcel reads the same positions in
        // the same order. Adding, removing or moving a field therefore means changing both methods
        // together, or every later read picks up the wrong value.
        dest.writeString( id );
        dest.writeString( type );
        dest.writeString( room_name );
        dest.writeString( user_id );
        dest.writeString( nickname );
        dest.writeString( avatar );
        dest.writeString( is_open );
        dest.writeString( member );
        dest.writeString( live_site );
        dest.writeString( video_url );
        dest.writeString( ios_video_url );
        dest.writeString( channel_name );
        dest.writeString( channel_id );
        dest.writeString( created );
        dest.writeString( is_friend );
        dest.writeString( coin );
        dest.writeString( vote_up );
        dest.writeString( vote_down );
        dest.writeString( owner_msg );
        dest.writeString( owner_is_friend );
        dest.writeString( prev );
        dest.writeString( next );
        // writeTypedList stores the list size and then each Member's own writeToParcel output. It
        // comes last because readTypedList is the final read in createFromParcel.
        dest.writeTypedList( members );
    }

    /**
     * Android finds this creator by the field name CREATOR, so it must stay public, static, final
     * and named exactly this to rebuild a RoomInfoContent from a Parcel.
     */
    public static final Parcelable.Creator<RoomInfoContent> CREATOR = new Parcelable.Creator<RoomInfoContent>()
                                                                    {

        @Override
        public RoomInfoContent createFromParcel( Parcel source )
        {
            // Starts from a new instance, so every field not read below keeps its initializer
            // value.
            RoomInfoContent roomInfo = new RoomInfoContent();
            
            // Each readString takes the next string in write order. A null that writeString stored
            // comes back as null and is kept as is, except that getType later reports it as "".
            roomInfo.setId( source.readString() );
            roomInfo.setType( source.readString() );
            roomInfo.setRoom_name( source.readString() );
            roomInfo.setUser_id( source.readString() );
            roomInfo.setNickname( source.readString() );
            roomInfo.setAvatar( source.readString() );
            roomInfo.setIs_open( source.readString() );
            roomInfo.setMember( source.readString() );
            roomInfo.setLive_site( source.readString() );
            roomInfo.setVideo_url( source.readString() );
            roomInfo.setIos_video_url( source.readString() );
            roomInfo.setChannel_name( source.readString() );
            roomInfo.setChannel_id( source.readString() );
            roomInfo.setCreated( source.readString() );
            roomInfo.setIs_friend( source.readString() );
            roomInfo.setCoin( source.readString() );
            roomInfo.setVote_up( source.readString() );
            roomInfo.setVote_down( source.readString() );
            roomInfo.setOwner_msg( source.readString() );
            roomInfo.setOwner_is_friend( source.readString() );
            roomInfo.setPrev( source.readString() );
            roomInfo.setNext( source.readString() );
            // readTypedList fills the list object returned by getMembers(), which is the empty
            // list from the field initializer. The rebuilt room therefore ends up with one Member
            // for each member that was written, each built by Member.CREATOR.
            source.readTypedList(roomInfo.getMembers() , Member.CREATOR);

            return roomInfo;
        }

        @Override
        public RoomInfoContent[] newArray( int size )
        {
            // Parcelable.Creator requires this for typed arrays. It only allocates an array whose
            // slots are all null.
            return new RoomInfoContent[size];
        }

    };

    /**
     * Holds one room member's four strings and parcels them in the order user_id, avatar,
     * nickname, is_friend. Its CREATOR reads them back through the setters in that same order, and
     * RoomInfoContent passes that CREATOR to readTypedList.
     */
    public static class Member implements Parcelable
    {
        private String user_id   = "";
        private String avatar    = "";
        private String nickname  = "";
        private String is_friend = "";

        @Override
        public int describeContents()
        {

            return 0;
        }

        @Override
        public void writeToParcel( Parcel dest, int flags )
        {
            // This order must match createFromParcel below; swapping two writes would silently
            // swap those values in every rebuilt Member.
            dest.writeString( user_id );
            dest.writeString( avatar );
            dest.writeString( nickname );
            dest.writeString( is_friend );
        }

        public String getUser_id()
        {
            return user_id;
        }

        public void setUser_id( String user_id )
        {
            this.user_id = user_id;
        }

        public String getAvatar()
        {
            return avatar;
        }

        public void setAvatar( String avatar )
        {
            this.avatar = avatar;
        }

        public String getNickname()
        {
            return nickname;
        }

        public void setNickname( String nickname )
        {
            this.nickname = nickname;
        }

        /**
         * This is the creator RoomInfoContent's createFromParcel uses to rebuild each entry of the
         * members list.
         */
        public static final Parcelable.Creator<Member> CREATOR = new Parcelable.Creator<Member>()
                                                               {

            @Override
            public Member createFromParcel( Parcel source )
            {
                Member member = new Member();
                member.setUser_id( source.readString() );
                member.setAvatar( source.readString() );
                member.setNickname( source.readString() );
                member.setIs_friend( source.readString() );
                return member;
            }

            @Override
            public Member[] newArray( int size )
            {
                return new Member[size];
            }

        };

        /**
         * setIs_friend sits after CREATOR but belongs to the same four-field set that
         * writeToParcel writes last.
         */
        public void setIs_friend( String is_friend )
        {
            this.is_friend = is_friend;
        }

        public String getIs_friend()
        {
            return is_friend;
        }

    }

    public String getIs_friend()
    {
        return is_friend;
    }

    public void setIs_friend( String is_friend )
    {
        this.is_friend = is_friend;
    }

    /**
     * Returns the live list, not a copy. Adding or removing items through it changes this object
     * and what writeToParcel will write next.
     */
    public List<Member> getMembers()
    {
        return  members ;
    }

    /**
     * Replaces the list reference, so the caller's list is then shared with this object. Passing
     * null would also make createFromParcel's readTypedList target null on any instance built this
     * way.
     */
    public void setMembers( List<Member> members )
    {
        this.members = members;
    }

    public String getCoin()
    {
        return coin;
    }

    public void setCoin( String coin )
    {
        this.coin = coin;
    }

    public void setVote_down( String vote_down )
    {
        this.vote_down = vote_down;
    }

    public String getVote_down()
    {
        return vote_down;
    }

    public void setVote_up( String vote_up )
    {
        this.vote_up = vote_up;
    }

    public String getVote_up()
    {
        return vote_up;
    }

    public String getOwner_msg()
    {
        return owner_msg;
    }

    public void setOwner_msg( String owner_msg )
    {
        this.owner_msg = owner_msg;
    }

    public void setOwner_is_friend( String owner_is_friend )
    {
        this.owner_is_friend = owner_is_friend;
    }

    public String getOwner_is_friend()
    {
        return owner_is_friend;
    }

    public String getPrev()
    {
        return prev;
    }

    public void setPrev( String prev )
    {
        this.prev = prev;
    }

    public String getNext()
    {
        return next;
    }

    public void setNext( String next )
    {
        this.next = next;
    }

    public void setBig_screen( ArrayList<VideoInfoContent.BigScreenItem> big_screen )
    {
        this.big_screen = big_screen;
    }

    public ArrayList<VideoInfoContent.BigScreenItem> getBig_screen()
    {
        return big_screen;
    }
    
    /**
     * Holds a server string and an audio_port string. writeToParcel writes server then audio_port,
     * and the Parcel constructor reads them in that order, so the two methods must change
     * together.
     */
    public static class OtherInfo implements Parcelable
    {
        private String server = "";
        private String audio_port = "";
        
        /**
         * Keeps both fields at their "" initializers; it is used when an OtherInfo is built in
         * code rather than from a Parcel.
         */
        public OtherInfo()
        {
            
        }
        
        /**
         * Reads the two strings in write order; CREATOR delegates here, so this constructor is the
         * single place that defines how an OtherInfo is read.
         */
        public OtherInfo( Parcel parcel )
        {
            setServer( parcel.readString() );
            setAudio_port( parcel.readString() );
        }
        
        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel( Parcel dest, int flags )
        {
            dest.writeString( server );
            dest.writeString( audio_port );
        }

        public String getAudio_port()
        {
            return audio_port;
        }

        public void setAudio_port( String audio_port )
        {
            this.audio_port = audio_port;
        }

        public String getServer()
        {
            return server;
        }

        public void setServer( String server )
        {
            this.server = server;
        }

        /**
         * Android finds this creator by name to rebuild an OtherInfo; it simply calls the Parcel
         * constructor.
         */
        public static final Parcelable.Creator<OtherInfo> CREATOR = new Parcelable.Creator<OtherInfo>()
        {

            @Override
            public OtherInfo createFromParcel( Parcel source )
            {
                OtherInfo otherInfo = new OtherInfo(source);
                return otherInfo;
            }

            @Override
            public OtherInfo[] newArray( int size )
            {
                return new OtherInfo[size];
            }

        };
    }

    /**
     * Stores the given list reference unchanged; phone_videos is held only in memory and does not
     * go through the Parcel.
     */
    public void setPhone_videos( ArrayList<VideoInfoContent.VideoSourceItem> phone_videos )
    {
        this.phone_videos = phone_videos;
    }

    public ArrayList<VideoInfoContent.VideoSourceItem> getPhone_videos()
    {
        return phone_videos;
    }
    
    /**
     * Declared after its accessors, which Java allows. It starts as an empty list, so
     * getPhone_videos returns an empty list rather than null until a setter replaces it.
     */
    private ArrayList<VideoInfoContent.VideoSourceItem> phone_videos = new ArrayList<VideoInfoContent.VideoSourceItem>();

    public void setOwner_playing_time( String owner_playing_time )
    {
        this.owner_playing_time = owner_playing_time;
    }

    public String getOwner_playing_time()
    {
        return owner_playing_time;
    }

    /**
     * Returns null until setOther_info is called, and always returns null on a copy rebuilt from a
     * Parcel.
     */
    public OtherInfo getOther_info()
    {
        return other_info;
    }

    public String getYouku_still()
    {
        return youku_still;
    }

    public void setYouku_still( String youku_still )
    {
        this.youku_still = youku_still;
    }

    public String getChannel_logo()
    {
        return channel_logo;
    }

    public void setChannel_logo( String channel_logo )
    {
        this.channel_logo = channel_logo;
    }

    public String getZhibo_type()
    {
        return zhibo_type;
    }

    public void setZhibo_type( String zhibo_type )
    {
        this.zhibo_type = zhibo_type;
    }

    public String getSub_enname()
    {
        return sub_enname;
    }

    public void setSub_enname( String sub_enname )
    {
        this.sub_enname = sub_enname;
    }

    public void setProgram_id( String program_id )
    {
        this.program_id = program_id;
    }

    public String getProgram_id()
    {
        return program_id;
    }

    public void setProgram_name( String program_name )
    {
        this.program_name = program_name;
    }

    public String getProgram_name()
    {
        return program_name;
    }

    public void setPic_url( String pic_url )
    {
        this.pic_url = pic_url;
    }

    public String getPic_url()
    {
        return pic_url;
    }

    public void setOther_info( OtherInfo other_info )
    {
        this.other_info = other_info;
    }

    public void setOwner_online( String owner_online )
    {
        this.owner_online = owner_online;
    }

    public String getOwner_online()
    {
        // Like getType, this maps a stored null to "", so callers can compare the value without a
        // null check.
        return null == owner_online ? "" : owner_online;
    }
    
    public void setPv( String pv )
    {
        this.pv = pv;
    }

    public String getPv()
    {
        return pv;
    }
    
    public void setLatest_file_url( String latest_file_url )
    {
        this.latest_file_url = latest_file_url;
    }

    public String getLatest_file_url()
    {
        return latest_file_url;
    }
    
    public void setLatest_music_url( String latest_music_url )
    {
        this.latest_music_url = latest_music_url;
    }

    public String getLatest_music_url()
    {
        return latest_music_url;
    }

}
