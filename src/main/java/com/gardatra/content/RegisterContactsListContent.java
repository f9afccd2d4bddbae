/*
 * Holds a list of contact entries, each pairing relationship values with a nested contact record.
 * is_friend, is_member, is_contact and whoapply are strings, while is_invited and the
 * done-operation mark are booleans that start false. The list starts empty and the nested contact
 * starts null, so readers check getContact before reading names or ids. Some getters return empty
 * text for null and others return the stored value, as noted below.
 */
package com.gardatra.content;

import java.util.ArrayList;

public class RegisterContactsListContent extends BaseContent {
    
    /**
     * Starts empty, but setData stores the given reference, so null passed there makes getData
     * return null.
     */
    private ArrayList<ContactsContentWapper> data = new ArrayList<ContactsContentWapper> ();

    public void setData(ArrayList<ContactsContentWapper> data) {
        this.data = data;
    }

    public ArrayList<ContactsContentWapper> getData() {
        return data;
    }
    /**
     * One contact entry; the bDoneOperate field is exposed as isDoneOperate and setDoneOperate
     * rather than under its field name.
     */
    public static class ContactsContentWapper {
        private String is_friend = "";
        private String is_member = "";
        private String is_contact = "";
        private String whoapply = "";
        private String channel_id = "";
        /**
         * Null until setContact runs, so getContact can return null.
         */
        private ContactsContent contact = null;
        private boolean is_invited = false;
        /**
         * Starts false and changes only through setDoneOperate; nothing here derives it from the
         * other fields.
         */
        private boolean bDoneOperate = false;
        
        public boolean isDoneOperate() {
            return bDoneOperate;
        }

        public void setDoneOperate(boolean done) {
            this.bDoneOperate = done;
        }
        /**
         * The is_friend, whoapply and channel_id getters turn null into empty text; getIs_member
         * and getIs_contact return the stored value, null included.
         */
        public String getIs_friend() {
            return is_friend == null ? "" : is_friend;
        }
        public void setIs_friend(String is_friend) {
            this.is_friend = is_friend;
        }
        public String getWhoapply() {
            return whoapply == null ? "" : whoapply;
        }
        public void setWhoapply(String whoapply) {
            this.whoapply = whoapply;
        }
        public String getChannel_id() {
            return channel_id == null ? "" : channel_id;
        }
        public void setChannel_id(String channel_id) {
            this.channel_id = channel_id;
        }
        public String getIs_member() {
            return is_member;
        }
        public void setIs_member(String is_member) {
            this.is_member = is_member;
        }
        public String getIs_contact() {
            return is_contact;
        }
        public void setIs_contact(String is_contact) {
            this.is_contact = is_contact;
        }
        public ContactsContent getContact() {
            return contact;
        }
        public void setContact(ContactsContent contact) {
            this.contact = contact;
        }
        /**
         * A primitive boolean, so it cannot be null and reads false until set.
         */
        public boolean isIs_invited() {
            return is_invited;
        }
        public void setIs_invited(boolean is_invited) {
            this.is_invited = is_invited;
        }
        /**
         * Contact record of phone number, email, user id, avatar, two nicknames, and a contact id
         * and name; only getUser_id maps null to empty text.
         */
        public static class ContactsContent{
            private String phoneno = "";
            private String email = "";
            private String user_id = "";
            private String avatar = "";
            private String nickname = "";
            private String nickname_en = "";
            private String contact_id = "";
            private String contact_name = "";
            
            public void setPhoneno(String phoneno) {
                this.phoneno = phoneno;
            }
            public String getPhoneno() {
                return phoneno;
            }
            public void setEmail(String email) {
                this.email = email;
            }
            public String getEmail() {
                return email;
            }
            public void setUser_id(String user_id) {
                this.user_id = user_id;
            }
            /**
             * Guarded, so callers can call string methods on the result without a null check even
             * after setUser_id(null).
             */
            public String getUser_id() {
                return user_id == null ? "" : user_id;
            }
            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }
            public String getAvatar() {
                return avatar;
            }
            public void setNickname(String nickname) {
                this.nickname = nickname;
            }
            public String getNickname() {
                return nickname;
            }
            public void setNickname_en(String nickname_en) {
                this.nickname_en = nickname_en;
            }
            public String getNickname_en() {
                return nickname_en;
            }
            public void setContact_id(String contact_id) {
                this.contact_id = contact_id;
            }
            public String getContact_id() {
                return contact_id;
            }
            public void setContact_name(String contact_name) {
                this.contact_name = contact_name;
            }
            public String getContact_name() {
                return contact_name;
            }
        
            
        }
        
    }

}
