package com.solmevia.file;

/**
 * An episode's detail: the program record and the episode's own picture,
 * pictures and check-in state.
 */
public class EpisodeDetail extends ProgramRecord {
	private String programEpisodesId = "";
	private String episodePic = "";
	private String programPicList = "";
	private String isCheckedIn = "";

	public void setProgramEpisodesId(String programEpisodesId) {
		this.programEpisodesId = programEpisodesId;
	}

	public void setEpisodePic(String episodePic) {
		this.episodePic = episodePic;
	}

	public void setProgramPicList(String programPicList) {
		this.programPicList = programPicList;
	}

	public void setIsCheckedIn(String isCheckedIn) {
		this.isCheckedIn = isCheckedIn;
	}
}
