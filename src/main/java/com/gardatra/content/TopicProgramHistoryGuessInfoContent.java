/*
 * Carries a past guess history: a list of earlier GuessItemContent entries plus a user record with
 * level, score figures and answer counts, all stored as Strings. The only logic is three derived
 * values, level progress, next level and correct-answer rate, each parsing those Strings on demand
 * and falling back to 0 when parsing or arithmetic throws. Nothing is cached, so each call parses
 * the current field values again.
 */
package com.gardatra.content;

import java.util.ArrayList;

public class TopicProgramHistoryGuessInfoContent extends BaseContent {
	private HistoryGuessInfo data = null;

	public HistoryGuessInfo getData() {
		return data;
	}

	public void setData(HistoryGuessInfo data) {
		this.data = data;
	}

	public static class HistoryGuessInfo {
		private ArrayList<GuessItemContent> previous_votelist = new ArrayList<GuessItemContent>();
		/**
		 * Starts null, so getUser_info needs a null check before any of the derived getters can be
		 * called.
		 */
		private HistoryGuessUserInfo user_info = null;

		public ArrayList<GuessItemContent> getPrevious_votelist() {
			return previous_votelist;
		}

		public void setPrevious_votelist(
				ArrayList<GuessItemContent> previous_votelist) {
			this.previous_votelist = previous_votelist;
		}

		public HistoryGuessUserInfo getUser_info() {
			return user_info;
		}

		public void setUser_info(HistoryGuessUserInfo user_info) {
			this.user_info = user_info;
		}

		public static class HistoryGuessUserInfo {
			private String id = "";
			private String level = "";
			/**
			 * Numeric values are held as text and default to empty strings, so the derived getters
			 * below return 0 until real digits are set.
			 */
			private String socre = "";
			private String next_level_score = "";
			private String level_score = "";
			private AnswerContent votequiz_count = null;

			public String getId() {
				return id;
			}

			public void setId(String id) {
				this.id = id;
			}

			public String getLevel() {
				return level;
			}

			public void setLevel(String level) {
				this.level = level;
			}

			public String getSocre() {
				return socre;
			}

			public void setSocre(String socre) {
				this.socre = socre;
			}

			public String getNext_level_score() {
				return next_level_score;
			}

			public void setNext_level_score(String next_level_score) {
				this.next_level_score = next_level_score;
			}

			public AnswerContent getVotequiz_count() {
				return votequiz_count;
			}

			public void setVotequiz_count(AnswerContent votequiz_count) {
				this.votequiz_count = votequiz_count;
			}

			// 获得当前等级进度（百分比）
			public int getCurLevelRate() {
				// Computes (level_score - next_level_score) * 100 / level_score with integer
				// division; level_score "200" and next_level_score "50" give 150 * 100 / 200 = 75.
				// A level_score of "0" throws ArithmeticException and empty or non-numeric text
				// throws NumberFormatException; both are caught and printed, leaving 0.
				int rate = 0;
				try {
					int levelScore = Integer.parseInt(level_score);
					int nextLevelScore = Integer.parseInt(next_level_score);
					rate = ((levelScore - nextLevelScore) * 100) / levelScore;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return rate;
			}

			// 获得下一等级
			public int getNextLevel() {
				// Parses level and adds one, so "3" gives 4; a parse failure leaves 0, which a
				// level of "-1" also produces, so 0 alone does not signal an error.
				int nextLevel = 0;
				try {
					int curLevel = Integer.parseInt(level);
					nextLevel = curLevel+1;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return nextLevel;
			}

			public String getLevel_score() {
				return level_score;
			}

			public void setLevel_score(String level_score) {
				this.level_score = level_score;
			}

			public static class AnswerContent {
				private String all_count = "";
				private String right_count = "";
				/**
				 * yday_all_count plays no part in getRightRate, which uses only all_count and
				 * right_count.
				 */
				private String yday_all_count = "";

				public String getAll_count() {
					return all_count;
				}

				public void setAll_count(String all_count) {
					this.all_count = all_count;
				}

				public String getRight_count() {
					return right_count;
				}

				public void setRight_count(String right_count) {
					this.right_count = right_count;
				}

				// 获得正确率
				public int getRightRate() {
					int rightRate = 0;
					try {
						// The denominator is all_count. A zero count is
						// skipped and parse failures return 0. Example: right_count "3" and
						// all_count "4" give 75.
						int count = Integer.parseInt(all_count);
						int rightCount = Integer.parseInt(right_count);
						// Integer division truncates, so right_count "2" with all_count "3" gives
						// 66, not 67.
						if (count != 0)
							rightRate = (rightCount * 100) / count;
					} catch (Exception e) {
						e.printStackTrace();
					}
					return rightRate;
				}

				public String getYday_all_count() {
					return yday_all_count;
				}

				public void setYday_all_count(String yday_all_count) {
					this.yday_all_count = yday_all_count;
				}

			}
		}
	}
}
