/*
 * Holds one recommendation category: id, name, icon, two banner references and a type. Every field
 * is a string that starts empty and is returned exactly as stored, null included.
 */
package com.gardatra.content;

public class RecommendProgramTypeContent extends BaseContent {
    private String id = "";
    private String recommond_name  = "";
    private String icon = "";
    private String program_type_banner = "";
    /**
     * Free text here; this class does not check or limit its values.
     */
    private String type = "";
    private String recommond_banner = "";


    public String getId() {
        return id;
    }


    public void setId(String id) {
        this.id = id;
    }


    public String getRecommond_name() {
        return recommond_name;
    }


    public void setRecommond_name(String recommond_name) {
        this.recommond_name = recommond_name;
    }


    public void setIcon(String icon) {
        this.icon = icon;
    }


    public String getIcon() {
        return icon;
    }

    /**
     * program_type_banner and recommond_banner are separate fields, each read and written only
     * through its own accessor pair.
     */
    public String getProgram_type_banner() {
        return program_type_banner;
    }


    public void setProgram_type_banner(String program_type_banner) {
        this.program_type_banner = program_type_banner;
    }


    public String getType() {
        return type;
    }


    public void setType(String type) {
        this.type = type;
    }


    public void setRecommond_banner(String recommond_banner){
        this.recommond_banner = recommond_banner;
    }


    public String getRecommond_banner(){
        return recommond_banner;
    }

}
